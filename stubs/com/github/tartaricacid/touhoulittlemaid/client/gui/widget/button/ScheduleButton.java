// Stand-in for the maid mod's ScheduleButton (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.client.gui.widget.button;

import com.github.tartaricacid.touhoulittlemaid.client.gui.entity.maid.AbstractMaidContainerGui;
import com.github.tartaricacid.touhoulittlemaid.entity.ai.brain.MaidSchedule;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.AbstractMaidContainer;
import com.github.tartaricacid.touhoulittlemaid.network.message.MaidConfigPackage;
import java.util.List;
import java.util.Locale;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

/** The maid GUI's schedule button: each press steps the maid's schedule (day, night, all, day...) and sends it. */
public class ScheduleButton<T extends AbstractMaidContainer> extends Button {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("touhou_little_maid", "textures/gui/maid_gui_button.png");
    private MaidSchedule mode;
    private final EntityMaid maid;

    public ScheduleButton(int x, int y, AbstractMaidContainerGui<T> gui) {
        super(Button.builder(Component.empty(), b -> {}).pos(x, y).size(61, 13));
        this.maid = gui.getMaid();
        this.mode = maid.getSchedule();
    }

    @Override
    public void onPress() {
        MaidSchedule[] all = MaidSchedule.values();
        mode = all[(mode.ordinal() + 1) % all.length];
        PacketDistributor.sendToServer(new MaidConfigPackage(maid.getId(), maid.isHomeModeEnable(), maid.isPickup(), maid.isRideable(), mode));
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blit(TEXTURE, getX(), getY(), 82, 43 + 14 * mode.ordinal(), width, height, 256, 256);
    }

    public List<Component> getTooltips() {
        return List.of(Component.translatable("gui.touhou_little_maid.schedule." + mode.name().toLowerCase(Locale.ROOT)),
                Component.translatable("tooltips.touhou_little_maid.schedule.desc"));
    }
}
