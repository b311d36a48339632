// Stand-in for Minecraft's ItemEntity (plain host stand-in written from the mod's callers).
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A dropped stack: it falls while nothing is under it and can be hurt unless its item refuses. */
public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;

    public ItemEntity(EntityType<ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        item = stack;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack stack) {
        item = stack;
    }

    @Override
    public void tick() {
        super.tick();
        if (isRemoved()) return;
        // Only falling is simulated; Minecraft also applies drag, merges nearby stacks and
        // despawns the item after 6000 ticks.
        boolean supported = !level().getBlockState(net.minecraft.core.BlockPos.containing(getX(), getY() - 0.01, getZ())).isAir();
        setOnGround(supported);
        if (!supported) {
            Vec3 v = getDeltaMovement();
            setDeltaMovement(new Vec3(v.x, Math.max(v.y - 0.04, -3.9), v.z));
            setPos(getX(), getY() + getDeltaMovement().y, getZ());
        } else {
            setDeltaMovement(Vec3.ZERO);
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Any accepted hit removes the item at once; Minecraft takes health off, starting from 5,
        // and removes it only at zero.
        if (item.isEmpty() || !item.getItem().canBeHurtBy(item, source)) return false;
        discard();
        return true;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (!item.isEmpty()) tag.put("Item", item.save(registryAccess()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        item = ItemStack.parseOptional(registryAccess(), tag.getCompound("Item"));
    }
}
