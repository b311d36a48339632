package com.bradazo.tlmmaidmanager.network;

import static com.bradazo.tlmmaidmanager.HostTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.bradazo.tlmmaidmanager.Config;
import com.bradazo.tlmmaidmanager.client.gui.screen.MaidDetailScreen;
import com.bradazo.tlmmaidmanager.network.message.SummonMaidPacket;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.GameHost;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Summoning one maid and recalling all of them to the player (issue 5). */
class SummonRecallTest {


    /** The loaded maid with this UUID, in whatever level she is now. */
    private static EntityMaid find(GameHost h, UUID uuid) {
        for (ServerLevel level : h.server.getAllLevels()) {
            if (level.getEntity(uuid) instanceof EntityMaid maid) return maid;
        }
        return null;
    }

    private static void assertBesidePlayer(GameHost h, EntityMaid maid) {
        assertNotNull(maid);
        assertSame(h.player.level(), maid.level(), maid.getName().getString() + "'s level");
        assertTrue(Math.abs(maid.getX() - h.player.getX()) <= 2.5 && Math.abs(maid.getZ() - h.player.getZ()) <= 2.5
                && maid.getY() == 64, maid.getName().getString() + " beside the player, at " + maid.position());
    }

    /** The detail screen's Summon button brings the maid beside the player, glowing, with portal particles. */
    @Test
    void summonOneFromDetailScreen() {
        GameHost h = newWorld();
        giveTablet(h);
        EntityMaid maid = trackedMaid(h, "Aya", 40.5, 40.5);
        useItem(h, false);
        clickDashboardRow(h, 0);
        assertInstanceOf(MaidDetailScreen.class, h.client.screen);
        h.overworld().sentParticles.clear();

        click(h, widget(h, "Summon"));

        assertBesidePlayer(h, maid);
        assertTrue(maid.hasEffect(MobEffects.GLOWING));
        assertTrue(h.overworld().sentParticles.stream().anyMatch(p -> p.type() == ParticleTypes.PORTAL));
    }

    /** K and the dashboard's Recall All bring every tracked maid, one of them out of an unloaded chunk. */
    @Test
    void recallAllByKeyAndDashboard() {
        GameHost h = newWorld();
        giveTablet(h);
        EntityMaid near = trackedMaid(h, "Near", 30.5, 0.5);
        EntityMaid far = trackedMaid(h, "Far", 30.5, 20.5);
        far.teleportTo(400.5, 64, 400.5);
        h.overworld().getChunk(25, 25);
        h.tick(2);
        assertNull(find(h, far.getUUID()), "Far's chunk unloaded");

        press(h, GLFW.GLFW_KEY_K);
        assertBesidePlayer(h, near);
        assertBesidePlayer(h, find(h, far.getUUID()));

        near.teleportTo(30.5, 64, 0.5);
        useItem(h, false);
        click(h, widget(h, "Recall All"));
        assertBesidePlayer(h, near);
    }

    /** A maid in another dimension is refused with a message until cross-dimension is on; then she comes across. */
    @Test
    void summonAcrossDimensionsOnlyWhenAllowed() {
        GameHost h = newWorld();
        giveTablet(h);
        ServerLevel nether = h.server.getLevel(Level.NETHER);
        nether.setChunkForced(0, 0, true);
        EntityMaid maid = spawnMaid(h, nether, "Remilia", 5.5, 64, 5.5);

        PacketDistributor.sendToServer(new SummonMaidPacket(maid.getUUID()));
        h.tick(2);
        assertTrue(messages(h.player).contains("Cross-dimension summoning is disabled"));
        assertSame(nether, find(h, maid.getUUID()).level());

        Config.CROSS_DIMENSION.set(true);
        PacketDistributor.sendToServer(new SummonMaidPacket(maid.getUUID()));
        h.tick(2);
        assertBesidePlayer(h, find(h, maid.getUUID()));
        assertTrue(maid.isRemoved(), "the nether entity is gone");
    }

    /** Without a tablet in hand neither the summon packet nor K moves anyone. */
    @Test
    void nothingMovesWithoutTablet() {
        GameHost h = newWorld();
        giveTablet(h);
        EntityMaid maid = trackedMaid(h, "Sakuya", 30.5, 0.5);
        h.player.getInventory().setItem(5, h.player.getMainHandItem());
        h.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        h.tick();

        PacketDistributor.sendToServer(new SummonMaidPacket(maid.getUUID()));
        press(h, GLFW.GLFW_KEY_K);
        assertEquals(30.5, maid.getX());
    }

    /** Recall leaves untracked maids, and tracked maids of other levels until cross-dimension is on. */
    @Test
    void recallTakesOnlyTrackedMaidsOfThisLevel() {
        GameHost h = newWorld();
        giveTablet(h);
        EntityMaid untracked = spawnMaid(h, h.overworld(), "Meiling", 30.5, 64, 0.5);
        EntityMaid away = trackedMaid(h, "Patchouli", 20.5, 0.5);
        away.teleportTo(h.server.getLevel(Level.NETHER), 8.5, 64, 8.5, Set.of(), 0, 0);
        h.tick(2);
        assertNull(find(h, away.getUUID()), "her nether chunk unloaded");

        press(h, GLFW.GLFW_KEY_K);
        assertEquals(30.5, untracked.getX());
        assertNull(h.overworld().getEntity(away.getUUID()));

        Config.CROSS_DIMENSION.set(true);
        press(h, GLFW.GLFW_KEY_K);
        assertBesidePlayer(h, find(h, away.getUUID()));
    }

    /** The safe spot climbs onto blocks around the player rather than burying the maid in them, and keeps to the floor under a roof. */
    @Test
    void safeSpotStandsOnTopOfBlocks() {
        GameHost h = newWorld();
        giveTablet(h);
        EntityMaid maid = trackedMaid(h, "Cirno", 30.5, 0.5);
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                h.overworld().setBlock(new BlockPos(x, 64, z), Blocks.STONE.defaultBlockState(), 3);
                h.overworld().setBlock(new BlockPos(x, 65, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        press(h, GLFW.GLFW_KEY_K);
        assertEquals(66, maid.getY(), "on top of the blocks, at " + maid.position());

        // Under a roof at y 67 she stands on the floor beside the player, not on the roof.
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                h.overworld().setBlock(new BlockPos(x, 64, z), Blocks.AIR.defaultBlockState(), 3);
                h.overworld().setBlock(new BlockPos(x, 65, z), Blocks.AIR.defaultBlockState(), 3);
                h.overworld().setBlock(new BlockPos(x, 67, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        maid.teleportTo(30.5, 64, 0.5);
        press(h, GLFW.GLFW_KEY_K);
        assertEquals(64, maid.getY(), "on the floor, at " + maid.position());
    }
}
