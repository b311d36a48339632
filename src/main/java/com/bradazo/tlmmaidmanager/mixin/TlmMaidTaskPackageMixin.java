/*
 * Takes over server handling of maid task packets so that the sender can switch the task of a maid
 * they own wherever it is found, across levels or in StoredMaidContainerRegistry. The chosen task
 * must pass the enable event and the task's own isEnable check. It is then set, the switch
 * advancement is triggered for non-idle tasks, an open task config menu is reopened, and a stored
 * maid is persisted. The original handler is always cancelled.
 */
package com.bradazo.tlmmaidmanager.mixin;

import com.github.tartaricacid.touhoulittlemaid.advancements.maid.MaidEventTrigger;
import com.github.tartaricacid.touhoulittlemaid.api.event.MaidTaskEnableEvent;
import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.github.tartaricacid.touhoulittlemaid.init.InitTrigger;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.task.TaskConfigContainer;
import com.github.tartaricacid.touhoulittlemaid.network.message.MaidTaskPackage;
import com.bradazo.tlmmaidmanager.util.RemoteEntityLookup;
import com.bradazo.tlmmaidmanager.world.StoredMaidContainerRegistry;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MaidTaskPackage.class)
public abstract class TlmMaidTaskPackageMixin {
    @Inject(method = "handle(Lcom/github/tartaricacid/touhoulittlemaid/network/message/MaidTaskPackage;Lnet/neoforged/neoforge/network/handling/IPayloadContext;)V",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 1)
    private static void tlmmaidmanager$remoteTask(MaidTaskPackage message, IPayloadContext context, CallbackInfo ci) {
        // Packets that are not serverbound are dropped, but the original handler is still
        // cancelled.
        if (context.flow().isServerbound()) {
            context.enqueueWork(() -> {
                Player player = context.player();
                if (player instanceof ServerPlayer sender) {
                    Entity entity = RemoteEntityLookup.findAcrossLevels(sender.getCommandSenderWorld(), message.id());
                    if (entity == null) {
                        entity = StoredMaidContainerRegistry.get(message.id());
                    }
                    if (entity instanceof EntityMaid maid && maid.isOwnedBy(sender)) {
                        // An unknown task uid falls back to the idle task instead of failing.
                        IMaidTask task = TaskManager.findTask(message.uid()).orElse(TaskManager.getIdleTask());
                        // The idle task skips the enable event; any other task is abandoned if a
                        // listener cancels MaidTaskEnableEvent.
                        if (task == TaskManager.getIdleTask() || !NeoForge.EVENT_BUS.post(new MaidTaskEnableEvent(task, maid)).isCanceled()) {
                            // A task that is not enabled for this maid is ignored without any
                            // reply.
                            if (task.isEnable(maid)) {
                                maid.setTask(task);
                                if (!TaskManager.getIdleTask().equals(task)) {
                                    LivingEntity owner = maid.getOwner();
                                    if (owner instanceof ServerPlayer serverPlayer) {
                                        ((MaidEventTrigger)InitTrigger.MAID_EVENT.get()).trigger(serverPlayer, "switch_task");
                                    }
                                }
                                // If the sender still has the task config menu open, the maid GUI
                                // is reopened with argument 1 after the change.
                                if (sender.containerMenu instanceof TaskConfigContainer) {
                                    maid.openMaidGui(sender, 1);
                                }
                                // Maids that are not in a level are persisted to the registry so
                                // the new task is kept.
                                if (!maid.isAddedToLevel()) {
                                    StoredMaidContainerRegistry.persist(maid);
                                }
                            }
                        }
                    }
                }
            });
        }
        ci.cancel();
    }
}
