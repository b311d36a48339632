// Stand-in for Sable's ServerSubLevel (plain host stand-in written from the mod's callers).
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.api.sublevel.ticket.SubLevelLoadingTicketType;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.storage.holding.GlobalSavedSubLevelPointer;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.phys.Vec3;

/** A sub-level of a server level, with its force-load tickets and where it was last saved. */
public class ServerSubLevel extends SubLevel {
    private final Set<Ticket> tickets = new LinkedHashSet<>();
    private GlobalSavedSubLevelPointer lastPointer;

    public ServerSubLevel(UUID id, BlockPos plotMin, BlockPos plotMax, Pose3d pose) {
        super(id, plotMin, plotMax, pose);
    }

    /** Where this sub-level was last written by its holding map; null until it was first unloaded. */
    public GlobalSavedSubLevelPointer getLastSerializationPointer() {
        return lastPointer;
    }

    public void setLastSerializationPointer(GlobalSavedSubLevelPointer pointer) {
        lastPointer = pointer;
    }

    /** The live set of force-load tickets (kept through unload and reload). */
    public Set<Ticket> getForceLoadTickets() {
        return tickets;
    }

    public record Ticket(SubLevelLoadingTicketType<?> type, Object value) {
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("id", getUniqueId());
        putPos(tag, "min", plotMin);
        putPos(tag, "max", plotMax);
        tag.putDouble("x", pose.pos().x);
        tag.putDouble("y", pose.pos().y);
        tag.putDouble("z", pose.pos().z);
        tag.putDouble("px", pose.pivot().x);
        tag.putDouble("py", pose.pivot().y);
        tag.putDouble("pz", pose.pivot().z);
        tag.putDouble("yaw", pose.yawDegrees());
        ListTag list = new ListTag();
        for (Ticket t : tickets) {
            CompoundTag tt = new CompoundTag();
            tt.putString("type", t.type().id().toString());
            tt.put("value", encode(t.type(), t.value()));
            list.add(tt);
        }
        tag.put("tickets", list);
        return tag;
    }

    public static ServerSubLevel load(CompoundTag tag) {
        ServerSubLevel s = new ServerSubLevel(tag.getUUID("id"), getPos(tag, "min"), getPos(tag, "max"), new Pose3d(
                new Vec3(tag.getDouble("x"), tag.getDouble("y"), tag.getDouble("z")),
                new Vec3(tag.getDouble("px"), tag.getDouble("py"), tag.getDouble("pz")), tag.getDouble("yaw")));
        ListTag list = tag.getList("tickets", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            SubLevelLoadingTicketType<?> type = SubLevelLoadingTicketType.byId(list.getCompound(i).getString("type"));
            if (type == null) continue;
            type.codec().parse(NbtOps.INSTANCE, list.getCompound(i).get("value")).result()
                    .ifPresent(v -> s.tickets.add(new Ticket(type, v)));
        }
        return s;
    }

    @SuppressWarnings("unchecked")
    private static <T> Tag encode(SubLevelLoadingTicketType<T> type, Object value) {
        return type.codec().encodeStart(NbtOps.INSTANCE, (T) value).getOrThrow();
    }

    private static void putPos(CompoundTag tag, String key, BlockPos p) {
        CompoundTag t = new CompoundTag();
        t.putInt("x", p.getX());
        t.putInt("y", p.getY());
        t.putInt("z", p.getZ());
        tag.put(key, t);
    }

    private static BlockPos getPos(CompoundTag tag, String key) {
        CompoundTag t = tag.getCompound(key);
        return new BlockPos(t.getInt("x"), t.getInt("y"), t.getInt("z"));
    }
}
