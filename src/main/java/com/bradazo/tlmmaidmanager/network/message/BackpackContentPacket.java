/*
 * Server-to-client snapshot of one maid's backpack type, favorability level and five item lists:
 * armor, hand, main inventory, bauble and curios. A hand-written codec reads the fields in exactly
 * the order it writes them, so changing one side without the other corrupts every later field. On
 * the client thread, the handler passes every field unchanged to
 * ClientMaidData.updateBackpackContents.
 */
package com.bradazo.tlmmaidmanager.network.message;

import com.bradazo.tlmmaidmanager.client.data.ClientMaidData;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

public record BackpackContentPacket(
        UUID maidUuid,
        String backpackType,
        int favorabilityLevel,
        List<ItemStack> armor,
        List<ItemStack> hand,
        List<ItemStack> maidInv,
        List<ItemStack> bauble,
        List<ItemStack> curios
) implements CustomPacketPayload {

    public static final Type<BackpackContentPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "backpack_content"));

    // Inventory slots are bounded anyway; cap stream reads so a crafted packet can't
    // force unbounded allocation.
    private static final int MAX_SLOTS = 128;

    /**
     * The optional stack codec accepts empty stacks, so empty slots stay in the list and keep
     * their positions. A list with more than 128 entries fails decoding.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, List<ItemStack>> STACK_LIST =
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list(MAX_SLOTS));

    /**
     * The order is UUID, type string, favorability as a var-int, then armor, hand, maidInv, bauble
     * and curios; decode and encode must keep this same sequence.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BackpackContentPacket> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public BackpackContentPacket decode(RegistryFriendlyByteBuf buf) {
                    UUID uuid = UUIDUtil.STREAM_CODEC.decode(buf);
                    // STRING_UTF8 uses the default maximum string length, unlike the 128-entry cap
                    // on the stack lists.
                    String type = ByteBufCodecs.STRING_UTF8.decode(buf);
                    int fav = ByteBufCodecs.VAR_INT.decode(buf);
                    List<ItemStack> armor = STACK_LIST.decode(buf);
                    List<ItemStack> hand = STACK_LIST.decode(buf);
                    List<ItemStack> maidInv = STACK_LIST.decode(buf);
                    List<ItemStack> bauble = STACK_LIST.decode(buf);
                    List<ItemStack> curios = STACK_LIST.decode(buf);
                    return new BackpackContentPacket(uuid, type, fav, armor, hand, maidInv, bauble, curios);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, BackpackContentPacket packet) {
                    UUIDUtil.STREAM_CODEC.encode(buf, packet.maidUuid);
                    ByteBufCodecs.STRING_UTF8.encode(buf, packet.backpackType);
                    ByteBufCodecs.VAR_INT.encode(buf, packet.favorabilityLevel);
                    STACK_LIST.encode(buf, packet.armor);
                    STACK_LIST.encode(buf, packet.hand);
                    STACK_LIST.encode(buf, packet.maidInv);
                    STACK_LIST.encode(buf, packet.bauble);
                    STACK_LIST.encode(buf, packet.curios);
                }
            };

    public static void handle(final BackpackContentPacket message, final IPayloadContext context) {
        // Packets arriving in the server-bound direction are ignored.
        if (context.flow().isClientbound()) {
            context.enqueueWork(() -> {
                // The call into ClientMaidData runs only on the physical client, so its
                // client-side code is never reached on a dedicated server.
                if (FMLEnvironment.dist == Dist.CLIENT) {
                    ClientMaidData.updateBackpackContents(
                            message.maidUuid(),
                            message.backpackType(),
                            message.favorabilityLevel(),
                            message.armor(),
                            message.hand(),
                            message.maidInv(),
                            message.bauble(),
                            message.curios()
                    );
                }
            });
        }
    }

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
