// Stand-in for NeoForge's PacketDistributor (plain host stand-in written from the mod's callers).
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** From the local client to the server player behind it. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... more) {
        ServerPlayer receiver = Minecraft.getInstance().getServerPlayer();
        NetworkRegistry.deliver(PacketFlow.SERVERBOUND, payload, receiver);
        for (CustomPacketPayload p : more) NetworkRegistry.deliver(PacketFlow.SERVERBOUND, p, receiver);
    }

    /** To a player's client; only the local player has one in single player. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... more) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.getServerPlayer() != player || mc.player == null) return;
        NetworkRegistry.deliver(PacketFlow.CLIENTBOUND, payload, mc.player);
        for (CustomPacketPayload p : more) NetworkRegistry.deliver(PacketFlow.CLIENTBOUND, p, mc.player);
    }
}
