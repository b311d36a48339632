// Stand-in for Sable's ServerSubLevelContainer (plain host stand-in written from the mod's callers).
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.api.sublevel.ticket.SubLevelLoadingTicketType;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import dev.ryanhcode.sable.sublevel.storage.holding.SubLevelHoldingChunkMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/** The loaded sub-levels of one server level, its observers and its holding map of unloaded ones. */
public class ServerSubLevelContainer {
    private static final Map<ServerLevel, ServerSubLevelContainer> CONTAINERS = new WeakHashMap<>();
    private final Map<UUID, ServerSubLevel> subLevels = new LinkedHashMap<>();
    private final List<SubLevelObserver> observers = new ArrayList<>();
    private final SubLevelHoldingChunkMap holdingMap;
    private int nextCell;

    private ServerSubLevelContainer(ServerLevel level) {
        holdingMap = new SubLevelHoldingChunkMap(this, level.dimension().location().toString());
    }

    public static ServerSubLevelContainer getContainer(ServerLevel level) {
        return CONTAINERS.computeIfAbsent(level, ServerSubLevelContainer::new);
    }

    public SubLevel getSubLevel(UUID id) {
        return subLevels.get(id);
    }

    /** A snapshot of the loaded sub-levels, in creation order. */
    public Iterable<SubLevel> getAllSubLevels() {
        return List.copyOf(subLevels.values());
    }

    public void addObserver(SubLevelObserver observer) {
        observers.add(observer);
    }

    public <T> void addForceLoadTicket(ServerSubLevel subLevel, SubLevelLoadingTicketType<T> type, T value) {
        subLevel.getForceLoadTickets().add(new ServerSubLevel.Ticket(type, value));
    }

    public <T> void removeForceLoadTicket(ServerSubLevel subLevel, SubLevelLoadingTicketType<T> type, T value) {
        subLevel.getForceLoadTickets().remove(new ServerSubLevel.Ticket(type, value));
    }

    public SubLevelHoldingChunkMap getHoldingChunkMap() {
        return holdingMap;
    }

    /** Creates a loaded sub-level whose blocks span plotMin..plotMax in its plot cell, shown through the pose. */
    public ServerSubLevel create(BlockPos plotMin, BlockPos plotMax, Pose3d pose) {
        nextCell = Math.max(nextCell, SubLevel.cell(plotMin.getX() - SubLevel.PLOT_GRID_X) + 1);
        ServerSubLevel subLevel = new ServerSubLevel(UUID.randomUUID(), plotMin, plotMax, pose);
        add(subLevel);
        return subLevel;
    }

    public void add(ServerSubLevel subLevel) {
        subLevels.put(subLevel.getUniqueId(), subLevel);
    }

    /** Saves the sub-level into the holding map (its pointer is set) and unloads it; its blocks stay in the plot. */
    public void unload(ServerSubLevel subLevel) {
        if (subLevels.remove(subLevel.getUniqueId()) == null) return;
        holdingMap.hold(subLevel);
        notifyRemoved(subLevel, SubLevelRemovalReason.UNLOADED);
    }

    /** Drops the sub-level for good. */
    public void remove(ServerSubLevel subLevel) {
        if (subLevels.remove(subLevel.getUniqueId()) != null) notifyRemoved(subLevel, SubLevelRemovalReason.REMOVED);
    }

    private void notifyRemoved(SubLevel subLevel, SubLevelRemovalReason reason) {
        for (SubLevelObserver o : List.copyOf(observers)) o.onSubLevelRemoved(subLevel, reason);
    }

    /**
     * Assembles the given (non-air) world blocks into a new sub-level: they move, in the same layout, into
     * the next free plot cell, and the pose shows them where they stood. Returns null when there is no block.
     */
    public static ServerSubLevel assemble(ServerLevel level, Iterable<BlockPos> blocks) {
        List<BlockPos> moved = new ArrayList<>();
        for (BlockPos p : blocks) if (!level.getBlockState(p).isAir()) moved.add(p.immutable());
        if (moved.isEmpty()) return null;
        int[] min = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE};
        int[] max = {Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        for (BlockPos p : moved) {
            int[] v = {p.getX(), p.getY(), p.getZ()};
            for (int a = 0; a < 3; a++) {
                min[a] = Math.min(min[a], v[a]);
                max[a] = Math.max(max[a], v[a]);
            }
        }
        ServerSubLevelContainer container = getContainer(level);
        int dx = SubLevel.PLOT_GRID_X + container.nextCell * SubLevel.PLOT_CELL - min[0], dz = -min[2];
        Vec3 center = new Vec3((min[0] + max[0] + 1) / 2.0, (min[1] + max[1] + 1) / 2.0, (min[2] + max[2] + 1) / 2.0);
        ServerSubLevel subLevel = container.create(new BlockPos(min[0] + dx, min[1], min[2] + dz),
                new BlockPos(max[0] + dx, max[1], max[2] + dz), new Pose3d(center, center.add(dx, 0, dz), 0));
        for (BlockPos p : moved) level.setBlock(p.offset(dx, 0, dz), level.getBlockState(p), 3);
        for (BlockPos p : moved) level.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
        return subLevel;
    }
}
