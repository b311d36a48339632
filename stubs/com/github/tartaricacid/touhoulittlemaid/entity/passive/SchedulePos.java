// Stand-in for the maid mod's SchedulePos (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.entity.passive;

import com.github.tartaricacid.touhoulittlemaid.config.subconfig.MaidConfig;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.schedule.Activity;

/** Where a maid in home mode works and idles, in which dimension. */
public class SchedulePos {
    /** How far a maid in home mode may stray from her current position. */
    private static final int HOME_RANGE = 16;
    private BlockPos workPos = BlockPos.ZERO;
    private BlockPos idlePos = BlockPos.ZERO;
    private ResourceLocation dimension = ResourceLocation.withDefaultNamespace("overworld");
    private boolean configured;

    /** Both positions at pos, in the maid's dimension. */
    public void setHomeModeEnable(EntityMaid maid, BlockPos pos) {
        workPos = pos.immutable();
        idlePos = pos.immutable();
        dimension = maid.level().dimension().location();
        configured = true;
    }

    /** In home mode the maid stays near the position of her current activity; otherwise the wide default range. */
    public void restrictTo(EntityMaid maid) {
        if (configured && maid.isHomeModeEnable()) {
            maid.restrictTo(maid.getScheduleDetail() == Activity.WORK ? workPos : idlePos, HOME_RANGE);
        } else {
            maid.restrictTo(BlockPos.ZERO, MaidConfig.MAID_NON_HOME_RANGE.get());
        }
    }

    /** The configured position closest to the maid, or null when none is set. */
    public BlockPos getNearestPos(EntityMaid maid) {
        if (!configured) return null;
        BlockPos at = maid.blockPosition();
        return workPos.distSqr(at) <= idlePos.distSqr(at) ? workPos : idlePos;
    }

    public BlockPos getWorkPos() {
        return workPos;
    }

    public ResourceLocation getDimension() {
        return dimension;
    }

    public boolean isConfigured() {
        return configured;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.put("Work", writePos(workPos));
        tag.put("Idle", writePos(idlePos));
        tag.putString("Dimension", dimension.toString());
        tag.putBoolean("Configured", configured);
        return tag;
    }

    public void load(CompoundTag tag) {
        workPos = readPos(tag.getCompound("Work"));
        idlePos = readPos(tag.getCompound("Idle"));
        dimension = ResourceLocation.parse(tag.contains("Dimension") ? tag.getString("Dimension") : "overworld");
        configured = tag.getBoolean("Configured");
    }

    public static CompoundTag writePos(BlockPos pos) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("X", pos.getX());
        tag.putInt("Y", pos.getY());
        tag.putInt("Z", pos.getZ());
        return tag;
    }

    public static BlockPos readPos(CompoundTag tag) {
        return new BlockPos(tag.getInt("X"), tag.getInt("Y"), tag.getInt("Z"));
    }
}
