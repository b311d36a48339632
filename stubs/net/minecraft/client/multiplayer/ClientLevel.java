// Stand-in for Minecraft's ClientLevel (plain host stand-in written from the mod's callers).
package net.minecraft.client.multiplayer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * The client's view of the server level the player is in: blocks and time are read from it, and the
 * entities within tracking range are copied (as the real client gets them from entity packets), each
 * client tick, through their NBT.
 */
public class ClientLevel extends Level {
    public static final double TRACKING_RANGE = 64;
    private final ServerLevel source;
    private LocalPlayer player;

    public ClientLevel(ServerLevel source) {
        super(source.dimension(), true, source.registryAccess(), new java.util.HashMap<>());
        this.source = source;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return source.getBlockState(pos);
    }

    @Override
    public long getDayTime() {
        return source.getDayTime();
    }

    @Override
    public long getGameTime() {
        return source.getGameTime();
    }

    @Override
    public List<LocalPlayer> players() {
        return player == null ? List.of() : List.of(player);
    }

    @Override
    public LevelChunk getChunk(int x, int z) {
        return new LevelChunk(this, new ChunkPos(x, z));
    }

    @Override
    public ChunkSource getChunkSource() {
        return new ChunkSource() {
            @Override
            public boolean hasChunk(int x, int z) {
                return source.getChunkSource().hasChunk(x, z);
            }
        };
    }

    /** Refreshes the copies from the server level around the server player. */
    public void sync(ServerPlayer serverPlayer, LocalPlayer localPlayer) {
        this.player = localPlayer;
        Set<Integer> seen = new HashSet<>();
        for (Entity e : List.copyOf(source.getEntities(net.minecraft.world.level.entity.EntityTypeTest.forClass(Entity.class), x -> true))) {
            boolean self = e == serverPlayer;
            if (!self && e.distanceTo(serverPlayer) > TRACKING_RANGE) continue;
            Entity copy = entitiesById.get(e.getId());
            if (copy != null && (copy.getType() != e.getType() || !copy.getUUID().equals(e.getUUID()))) {
                copy.setRemoved(Entity.RemovalReason.DISCARDED);
                copy = null;
            }
            CompoundTag tag = e.saveWithoutId(new CompoundTag());
            if (copy == null) {
                copy = self ? localPlayer : e.getType().create(this);
                if (copy == null) continue;
                copy.setId(e.getId());
                copy.load(tag);
                addEntity(copy, false);
            } else {
                copy.load(tag);
            }
            seen.add(e.getId());
        }
        for (Entity copy : List.copyOf(entitiesById.values())) {
            if (!seen.contains(copy.getId())) copy.setRemoved(Entity.RemovalReason.DISCARDED);
        }
    }
}
