/*
 * Replaces the client behaviour of the maid schedule button so that pressing it cycles through the
 * regular schedules and then into an extra precise mode, with a separate texture and tooltip while
 * that mode is active. Each injection runs at the head of the original method. The press handler
 * always cancels the original. Rendering and tooltips cancel or replace the original only when
 * PreciseScheduleData reports precise mode for the maid. Every schedule change is sent to the
 * server as a packet; the precise flag shown here is read back from the maid, not kept on the
 * button.
 */
package com.bradazo.tlmmaidmanager.mixin;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.client.gui.widget.button.ScheduleButton;
import com.github.tartaricacid.touhoulittlemaid.entity.ai.brain.MaidSchedule;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.AbstractMaidContainer;
import com.github.tartaricacid.touhoulittlemaid.network.message.MaidConfigPackage;
import com.bradazo.tlmmaidmanager.network.message.PreciseScheduleModePacket;
import com.bradazo.tlmmaidmanager.util.PreciseScheduleData;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ScheduleButton.class)
public abstract class ScheduleButtonMixin<T extends AbstractMaidContainer> {
    /**
     * Texture drawn over the whole button in precise mode; its full size is given to blit below as
     * 61 by 13.
     */
    private static final ResourceLocation PRECISE_BUTTON = ResourceLocation.fromNamespaceAndPath("tlm_maid_manager", "textures/gui/schedule_precise.png");

    /**
     * Shadowed schedule of the button; onPress reads its ordinal to pick the next schedule and
     * writes the chosen one back.
     */
    @Shadow
    private MaidSchedule mode;

    @Shadow
    @Final
    private EntityMaid maid;

    @Inject(method = "onPress", at = @At("HEAD"), cancellable = true, remap = false)
    private void tlmmaidmanager$preciseOnPress(CallbackInfo ci) {
        // The precise flag is read from the maid on each press, so the cycle position follows the
        // maid's data rather than the button.
        boolean precise = PreciseScheduleData.isPreciseMode(this.maid);
        if (precise) {
            // Leaving precise mode only resets the local field to DAY and turns the flag off; no
            // config packet is sent here, because entering precise mode already sent DAY as the
            // schedule.
            this.mode = MaidSchedule.DAY;
            PacketDistributor.sendToServer(new PreciseScheduleModePacket(this.maid.getId(), false));
        } else {
            // With a three-value schedule enum and mode at ordinal 2, index becomes 3, which is
            // not a valid ordinal, so the press enters precise mode instead of wrapping round.
            int index = this.mode.ordinal() + 1;
            int length = MaidSchedule.values().length;
            // Cycling past the last regular schedule switches into precise mode
            if (index >= length) {
                // Sends DAY while keeping the home, pickup and ride flags, then sends the precise
                // flag, in that order; the local mode field is left as it was.
                PacketDistributor.sendToServer(new MaidConfigPackage(
                        this.maid.getId(),
                        this.maid.isHomeModeEnable(),
                        this.maid.isPickup(),
                        this.maid.isRideable(),
                        MaidSchedule.DAY));
                PacketDistributor.sendToServer(new PreciseScheduleModePacket(this.maid.getId(), true));
            } else {
                this.mode = MaidSchedule.values()[index];
                PacketDistributor.sendToServer(new MaidConfigPackage(
                        this.maid.getId(),
                        this.maid.isHomeModeEnable(),
                        this.maid.isPickup(),
                        this.maid.isRideable(),
                        this.mode));
            }
        }
        // Always cancelled, so the original cycling and packet sending never run.
        ci.cancel();
    }

    @Inject(method = "renderWidget", at = @At("HEAD"), cancellable = true, remap = false)
    private void tlmmaidmanager$preciseRenderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks, CallbackInfo ci) {
        if (!PreciseScheduleData.isPreciseMode(this.maid)) {
            return;
        }
        RenderSystem.enableDepthTest();
        Button self = (Button)(Object)this;
        // Stretches the texture region starting at 0,0 over the button's current position and
        // size.
        graphics.blit(PRECISE_BUTTON, self.getX(), self.getY(), 0.0F, 0.0F, self.getWidth(), self.getHeight(), 61, 13);
        ci.cancel();
    }

    @Inject(method = "getTooltips", at = @At("HEAD"), cancellable = true, remap = false)
    private void tlmmaidmanager$preciseTooltips(CallbackInfoReturnable<List<Component>> cir) {
        if (!PreciseScheduleData.isPreciseMode(this.maid)) {
            return;
        }
        // Modulo keeps multi-day times within one day, for example dayTime 13500 gives gameHour
        // 13, shown hour (13+6)%24 = 19 and minute 500*60/1000 = 30, that is 19:30.
        int time = (int)(this.maid.level().getDayTime() % 24000L);
        int gameHour = time / 1000;
        // Game tick 0 corresponds to 06:00
        int hour = (gameHour + 6) % 24;
        int minute = time % 1000 * 60 / 1000;
        // Task and slot are looked up by game hour, where 0 is 06:00, not by the displayed clock
        // hour.
        IMaidTask task = PreciseScheduleData.taskForHour(this.maid, gameHour);
        PreciseScheduleData.PreciseSlot slot = PreciseScheduleData.slotForHour(this.maid, gameHour);

        List<Component> out = new ArrayList<>();
        out.add(Component.literal(String.format("§n%s§7 %02d:%02d", I18n.get("gui.tlm_maid_manager.schedule.precise"), hour, minute)));
        // With no slot for this hour only the task name is shown, without a time range.
        if (slot != null) {
            String range = PreciseScheduleData.displayHour(slot.start()) + ":00-" + PreciseScheduleData.displayHour(slot.end()) + ":00";
            out.add(Component.literal(String.format("§a█ %s %s", range, task.getName().getString())));
        } else {
            out.add(Component.literal(String.format("§a█ %s", task.getName().getString())));
        }
        out.add(Component.translatable("tooltips.tlm_maid_manager.precise.desc"));
        out.add(Component.translatable("tooltips.touhou_little_maid.schedule.desc"));
        // Setting the return value replaces the original tooltip list entirely in precise mode.
        cir.setReturnValue(out);
    }
}
