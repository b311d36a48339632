/*
 * Covers the Curios integration: the player's "tablet" slot accepts only a tablet with a satchel
 * augment, and the B and K keys work from that worn tablet. B opens nothing once the worn tablet
 * loses its satchel or is given another owner. A maid's own Curios stacks reach ClientMaidData
 * when her backpack is opened, and are sent again on the next open after a stack changes in place.
 */
package com.bradazo.tlmmaidmanager.compat.curios;

import static com.bradazo.tlmmaidmanager.HostTestSupport.newWorld;
import static com.bradazo.tlmmaidmanager.HostTestSupport.press;
import static com.bradazo.tlmmaidmanager.HostTestSupport.rightClick;
import static com.bradazo.tlmmaidmanager.HostTestSupport.spawnMaid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradazo.tlmmaidmanager.client.data.ClientMaidData;
import com.bradazo.tlmmaidmanager.client.gui.screen.TabletDashboardScreen;
import com.bradazo.tlmmaidmanager.init.InitDataComponent;
import com.bradazo.tlmmaidmanager.init.InitItems;
import com.bradazo.tlmmaidmanager.network.message.OpenMaidBackpackPacket;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import java.util.List;
import java.util.UUID;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.GameHost;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/** Curios: the tablet worn in its own slot, and a maid's Curios items in the detail screen's data. */
class CuriosTabletTest {

    /**
     * Builds a new tablet, with the satchel augment added only when asked.
     */
    private static ItemStack tablet(boolean satchel) {
        ItemStack tablet = new ItemStack(InitItems.MAID_MANAGER.get());
        if (satchel) tablet.set(InitDataComponent.AUGMENTS, List.of(new ItemStack(InitItems.AUGMENT_SATCHEL.get())));
        return tablet;
    }

    private static ICuriosItemHandler curios(net.minecraft.world.entity.LivingEntity entity) {
        // Fails the test at once if the entity has no Curios inventory.
        return CuriosApi.getCuriosInventory(entity).orElseThrow();
    }

    /** Equipping into the "tablet" slot is refused for a bare tablet and allowed for one with a satchel. */
    @Test
    void tabletIsWornOnlyWithASatchel() {
        GameHost host = newWorld();
        // A refused equip must also leave the slot empty.
        assertFalse(curios(host.player).equip("tablet", 0, tablet(false)));
        assertTrue(curios(host.player).getCurios().get("tablet").getStacks().getStackInSlot(0).isEmpty());
        ItemStack worn = tablet(true);
        assertTrue(curios(host.player).equip("tablet", 0, worn));
        assertEquals(worn, curios(host.player).getCurios().get("tablet").getStacks().getStackInSlot(0));
    }

    /** With empty hands, B opens the dashboard from the worn tablet and K recalls the maids it records. */
    @Test
    void wornTabletWorksFromTheSlot() {
        GameHost host = newWorld();
        host.player.setItemInHand(InteractionHand.MAIN_HAND, tablet(true));
        // She stands about 30 blocks from the player, far enough that the recall check below
        // cannot pass by chance.
        EntityMaid maid = spawnMaid(host, host.overworld(), "Remi", 30.5, 64, 0.5);
        // Binds her to the tablet while it is still in hand; the worn tablet then records her.
        rightClick(host, maid, false);
        curios(host.player).equip("tablet", 0, host.player.getMainHandItem());
        host.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.tick();
        press(host, GLFW.GLFW_KEY_B);
        assertInstanceOf(TabletDashboardScreen.class, host.client.screen);
        host.client.setScreen(null);
        press(host, GLFW.GLFW_KEY_K);
        // K with the tablet only in the Curios slot must still bring her within 4 blocks.
        assertTrue(maid.distanceTo(host.player) < 4, "the maid was recalled to the player");
    }

    /** A worn tablet without its satchel, or bound to another player, opens nothing on B. */
    @Test
    void bKeyNeedsAnUsableWornTablet() {
        GameHost host = newWorld();
        ItemStack worn = tablet(true);
        curios(host.player).equip("tablet", 0, worn);
        // The satchel is stripped from the worn stack after equipping, so the slot holds a tablet
        // that B must now refuse.
        worn.set(InitDataComponent.AUGMENTS, List.of());
        host.tick();
        press(host, GLFW.GLFW_KEY_B);
        assertNull(host.client.screen);
        worn.set(InitDataComponent.AUGMENTS, List.of(new ItemStack(InitItems.AUGMENT_SATCHEL.get())));
        // With the satchel back, a random owner makes the tablet someone else's, and B must still
        // open nothing.
        worn.set(InitDataComponent.TABLET_OWNER, UUID.randomUUID());
        host.tick();
        press(host, GLFW.GLFW_KEY_B);
        assertNull(host.client.screen);
    }

    /** Opening a maid's backpack sends her Curios stacks, and a stack changed in place is sent again. */
    @Test
    void maidCuriosReachTheDetailScreen() {
        GameHost host = newWorld();
        host.player.setItemInHand(InteractionHand.MAIN_HAND, tablet(false));
        EntityMaid maid = spawnMaid(host, "Remi");
        ItemStack ring = new ItemStack(Items.APPLE);
        // The apple goes into the maid's first "ring" slot.
        curios(maid).getCurios().get("ring").getStacks().setStackInSlot(0, ring);
        PacketDistributor.sendToServer(new OpenMaidBackpackPacket(maid.getUUID()));
        host.tick(2);
        List<ItemStack> shown = ClientMaidData.getBackpackCurios();
        // The backpack view gets two Curios stacks here, with the apple first and the other slot
        // empty.
        assertEquals(2, shown.size());
        assertTrue(shown.get(0).is(Items.APPLE) && shown.get(1).isEmpty());
        // Changing the count in place, without setting the slot again, must still be sent on the
        // next open, so the client shows 3.
        ring.setCount(3);
        PacketDistributor.sendToServer(new OpenMaidBackpackPacket(maid.getUUID()));
        host.tick(2);
        assertEquals(3, ClientMaidData.getBackpackCurios().get(0).getCount());
    }
}
