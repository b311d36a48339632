/*
 * Runs the mod in a JVM that has only Touhou Little Maid, exercising the features Curios and Sable
 * would otherwise back. Each test drives a world through client input and packets, checks that the
 * plain path still works, and ends by asking the mixin agent which classes were loaded. An empty
 * list of classes from the absent mod's packages is the proof that the optional code paths never
 * touched them.
 */
package com.bradazo.tlmmaidmanager;

import static com.bradazo.tlmmaidmanager.HostTestSupport.giveTablet;
import static com.bradazo.tlmmaidmanager.HostTestSupport.messages;
import static com.bradazo.tlmmaidmanager.HostTestSupport.newWorld;
import static com.bradazo.tlmmaidmanager.HostTestSupport.send;
import static com.bradazo.tlmmaidmanager.HostTestSupport.press;
import static com.bradazo.tlmmaidmanager.HostTestSupport.rightClick;
import static com.bradazo.tlmmaidmanager.HostTestSupport.spawnMaid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradazo.tlmmaidmanager.client.data.ClientMaidData;
import com.bradazo.tlmmaidmanager.client.data.ClientWorkBlockData;
import com.bradazo.tlmmaidmanager.compat.sable.SableCompat;
import com.bradazo.tlmmaidmanager.init.InitBlocks;
import com.bradazo.tlmmaidmanager.init.InitCreativeTabs;
import com.bradazo.tlmmaidmanager.network.message.AddWorkBlockPacket;
import com.bradazo.tlmmaidmanager.network.message.OpenMaidBackpackPacket;
import com.bradazo.tlmmaidmanager.network.message.RequestWorkBlockListPacket;
import com.bradazo.tlmmaidmanager.network.message.TeleportMaidToWorkBlockPacket;
import com.bradazo.tlmmaidmanager.network.message.WorkBlockListPacket;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.GameHost;
import net.neoforged.fml.loading.mixin.MixinAgent;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The mod in a host where Curios and Sable are absent (its own JVM, so the mods present differ). */
class WithoutOptionalModsTest {
    static {
        // Set in the static initializer so the property is in place when the class is initialized,
        // before any test here builds a world.
        System.setProperty("host.mods", "touhou_little_maid");
    }

    /** Sable's entity movement extensions, which the host's entities carry whatever mods are present. */
    private static final Set<String> ENTITY_EXTENSIONS = Set.of(
            "dev.ryanhcode.sable.mixinterface.entity.entity_sublevel_collision.EntityMovementExtension",
            "dev.ryanhcode.sable.mixinterface.entity.entity_sublevel_collision.LivingEntityMovementExtension");


    /**
     * Filters the class names reported by MixinAgent.loadedClasses() to those starting with any of
     * the given prefixes. It then drops the two Sable extension interfaces, which are loaded even
     * without Sable. An empty result means nothing from those packages was loaded.
     */
    private static List<String> loaded(String... prefixes) {
        return Arrays.stream(MixinAgent.loadedClasses()).map(Class::getName)
                .filter(n -> Arrays.stream(prefixes).anyMatch(n::startsWith))
                .filter(n -> !ENTITY_EXTENSIONS.contains(n)).toList();
    }

    /** No satchel (nor in the tab), B does nothing, and keys, backpack data and maids run without a Curios class. */
    @Test
    void withoutCurios() {
        GameHost host = newWorld();
        // Without Curios the satchel item is never registered, and the main creative tab lists six
        // items.
        assertFalse(BuiltInRegistries.ITEM.containsKey(
                ResourceLocation.fromNamespaceAndPath(TouhouLittleMaidManager.MODID, "augment_satchel")));
        assertEquals(6, InitCreativeTabs.MAIN_TAB.get().getDisplayItems().size());
        giveTablet(host);
        EntityMaid maid = spawnMaid(host, "Remi");
        rightClick(host, maid, false);
        // B is pressed while the maid GUI is open, and afterwards no screen is open at all.
        press(host, GLFW.GLFW_KEY_B);
        assertNull(host.client.screen);
        // The backpack packet still records the maid's UUID on the client, but with no Curios
        // slots its list of curios stays empty.
        send(host, new OpenMaidBackpackPacket(maid.getUUID()));
        assertEquals(maid.getUUID(), ClientMaidData.getBackpackMaidUuid());
        assertTrue(ClientMaidData.getBackpackCurios().isEmpty());
        // Clearing the main hand and pressing K walks the key and backpack code once more before
        // the class check.
        host.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        press(host, GLFW.GLFW_KEY_K);
        send(host, new OpenMaidBackpackPacket(maid.getUUID()));
        // Only reached after all the Curios-dependent paths above have run, so an empty list
        // covers every one of them.
        assertEquals(List.of(), loaded("top.theillusivec4.curios."));
    }

    /** A work block is placed, named, listed, reached and broken the plain way, with no Sable class loaded. */
    @Test
    void withoutSable() {
        GameHost host = newWorld();
        host.player.setItemInHand(InteractionHand.OFF_HAND, giveTablet(host));
        // The block is placed by clicking the top face of the block below it. At x 20, z 30 it
        // sits in chunk (20 >> 4, 30 >> 4) = (1, 1), which must then be forced.
        BlockPos block = new BlockPos(20, 64, 30);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(InitBlocks.WORK_BLOCK_ITEM.get()));
        host.client.gameMode.useItemOn(host.client.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(block.below()), Direction.UP, block.below(), false));
        assertTrue(host.overworld().getForcedChunks().contains(ChunkPos.asLong(1, 1)));
        send(host, new AddWorkBlockPacket("minecraft:overworld", 20, 64, 30, "Yard"));
        send(host, new RequestWorkBlockListPacket());
        assertEquals(List.of(new WorkBlockListPacket.Entry("Yard", "minecraft:overworld", 20, 64, 30)),
                ClientWorkBlockData.getWorkBlocks());
        EntityMaid maid = spawnMaid(host, "Remi");
        send(host, new TeleportMaidToWorkBlockPacket(maid.getUUID(), "minecraft:overworld", 20, 64, 30));
        // The teleport puts the maid on the block's top face, centred: (20 + 0.5, 64 + 1, 30 +
        // 0.5).
        assertEquals(new Vec3(20.5, 65, 30.5), maid.position());
        assertEquals(block, maid.getSchedulePos().getWorkPos());
        assertTrue(messages(host.player).contains("Remi was sent to work block Yard"));
        host.tick(10);
        host.client.gameMode.destroyBlock(block);
        host.tick();
        // Breaking the only work block releases chunk (1, 1).
        assertFalse(host.overworld().getForcedChunks().contains(ChunkPos.asLong(1, 1)));
        // Neither Sable's own classes nor the mod's SableCompatImpl, found in SableCompat's
        // package, may have been loaded on the plain path.
        assertEquals(List.of(),
                loaded("dev.ryanhcode.sable.", SableCompat.class.getPackageName() + ".SableCompatImpl"));
    }
}
