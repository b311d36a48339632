// Stand-in for the maid mod's MaidTaskPackage (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.network.message;

import com.github.tartaricacid.touhoulittlemaid.advancements.maid.MaidEventTrigger;
import com.github.tartaricacid.touhoulittlemaid.api.event.MaidTaskEnableEvent;
import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.github.tartaricacid.touhoulittlemaid.init.InitTrigger;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.task.TaskConfigContainer;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Sent by a maid's task list: switch her to the task with this uid. */
public record MaidTaskPackage(int id, ResourceLocation uid) implements CustomPacketPayload {
    public static final Type<MaidTaskPackage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("touhou_little_maid", "maid_task"));
    public static final StreamCodec<ByteBuf, MaidTaskPackage> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, MaidTaskPackage::id,
            ResourceLocation.STREAM_CODEC, MaidTaskPackage::uid,
            MaidTaskPackage::new);

    @Override
    public Type<MaidTaskPackage> type() {
        return TYPE;
    }

    /** On the server: an unknown uid means idle; other tasks need an uncancelled MaidTaskEnableEvent and must be enabled. */
    public static void handle(MaidTaskPackage message, IPayloadContext context) {
        if (!context.flow().isServerbound()) return;
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer sender)) return;
            if (!(sender.level().getEntity(message.id()) instanceof EntityMaid maid) || !maid.isOwnedBy(sender)) return;
            IMaidTask task = TaskManager.findTask(message.uid()).orElse(TaskManager.getIdleTask());
            boolean idle = task == TaskManager.getIdleTask();
            if (!idle && NeoForge.EVENT_BUS.post(new MaidTaskEnableEvent(task, maid)).isCanceled()) return;
            if (!task.isEnable(maid)) return;
            maid.setTask(task);
            if (!idle) ((MaidEventTrigger) InitTrigger.MAID_EVENT.get()).trigger(sender, "switch_task");
            if (sender.containerMenu instanceof TaskConfigContainer) maid.openMaidGui(sender, 1);
        });
    }
}
