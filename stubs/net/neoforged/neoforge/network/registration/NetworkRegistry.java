// Stand-in for NeoForge's NetworkRegistry (plain host stand-in written from the mod's callers).
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * The registered payloads and the in-process "connection": a payload is always encoded with its
 * StreamCodec into a buffer and decoded back before its handler sees it.
 */
public final class NetworkRegistry {
    private static final Map<ResourceLocation, Registration<?>> PAYLOADS = new LinkedHashMap<>();
    /** Ids of every payload delivered, in order, so a run can print them. */
    public static final List<ResourceLocation> DELIVERED = new ArrayList<>();

    public record Registration<T extends CustomPacketPayload>(PacketFlow flow,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String version) {
    }

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, PacketFlow flow,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String version) {
        if (PAYLOADS.putIfAbsent(type.id(), new Registration<>(flow, codec, handler, version)) != null) {
            throw new IllegalStateException("Payload registered twice: " + type.id());
        }
    }

    public static Map<ResourceLocation, Registration<?>> payloads() {
        return PAYLOADS;
    }

    /** Sends a payload in its registered direction to the receiving player (the local client's or the server's). */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void deliver(PacketFlow flow, T payload, Player receiver) {
        Registration<T> reg = (Registration<T>) PAYLOADS.get(payload.type().id());
        if (reg == null || reg.flow() != flow) {
            throw new IllegalStateException("No " + flow + " payload registered as " + payload.type().id());
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), receiver.registryAccess());
        reg.codec().encode(buf, payload);
        T received = reg.codec().decode(buf);
        if (buf.isReadable()) throw new IllegalStateException("Payload " + payload.type().id() + " left bytes unread");
        DELIVERED.add(payload.type().id());
        reg.handler().handle(received, new IPayloadContext() {
            @Override
            public PacketFlow flow() {
                return flow;
            }

            @Override
            public Player player() {
                return receiver;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                CompletableFuture<Void> done = new CompletableFuture<>();
                Runnable run = () -> {
                    task.run();
                    done.complete(null);
                };
                if (receiver instanceof ServerPlayer sp) sp.getServer().execute(run);
                else Minecraft.getInstance().execute(run);
                return done;
            }
        });
    }
}
