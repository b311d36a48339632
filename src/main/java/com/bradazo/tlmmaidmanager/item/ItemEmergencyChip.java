/*
 * Binds this single-stack tablet augment to one of the player's own maids when the player
 * right-clicks her. The maid's UUID and display name are stored in the BOUND_MAID data component.
 * The client only predicts the outcome, while the server writes the component and sends a
 * confirmation message. The tooltip shows a description, a quote and, once bound, the maid's name.
 * BoundMaidData provides both the saved and the network encoding of that component.
 */
package com.bradazo.tlmmaidmanager.item;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.bradazo.tlmmaidmanager.init.InitDataComponent;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class ItemEmergencyChip extends ItemTabletAugment {
    public ItemEmergencyChip() {
        super(new Properties().stacksTo(1));
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // Nothing is stored on the client. Answering SUCCESS for an owned maid plays the hand
        // swing and ends interaction handling, matching what the server will decide.
        if (player.level().isClientSide) {
            if (target instanceof EntityMaid maid && maid.isOwnedBy(player)) {
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.PASS;
        }

        if (target instanceof EntityMaid maid && maid.isOwnedBy(player)) {
            // Binding again overwrites the earlier binding. The name is kept as a plain string
            // taken at binding time.
            stack.set(InitDataComponent.BOUND_MAID, new BoundMaidData(maid.getUUID(), maid.getDisplayName().getString()));
            player.sendSystemMessage(Component.translatable("message.tlm_maid_manager.chip_bound", maid.getDisplayName()));
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.tlm_maid_manager.augment_emergency_chip")
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.tlm_maid_manager.augment_emergency_chip.quote")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        BoundMaidData bound = stack.get(InitDataComponent.BOUND_MAID);
        // Only the stored name is shown; the live maid is not looked up.
        if (bound != null) {
            tooltip.add(Component.translatable("tooltip.tlm_maid_manager.augment_emergency_chip.bound", bound.name())
                    .withStyle(ChatFormatting.AQUA));
        }
    }

    /**
     * CODEC is the keyed form with fields "uuid" and "name", and STREAM_CODEC is the packed form
     * that writes uuid then name. A new field has to be added to both.
     */
    public record BoundMaidData(UUID uuid, String name) {
        public static final Codec<BoundMaidData> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                UUIDUtil.CODEC.fieldOf("uuid").forGetter(BoundMaidData::uuid),
                Codec.STRING.fieldOf("name").forGetter(BoundMaidData::name)
        ).apply(inst, BoundMaidData::new));

        public static final StreamCodec<ByteBuf, BoundMaidData> STREAM_CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC, BoundMaidData::uuid,
                ByteBufCodecs.STRING_UTF8, BoundMaidData::name,
                BoundMaidData::new
        );
    }
}
