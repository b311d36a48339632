package com.bradazo.tlmmaidmanager;

import static com.bradazo.tlmmaidmanager.HostTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.bradazo.tlmmaidmanager.client.data.ClientWorkBlockData;
import com.bradazo.tlmmaidmanager.client.gui.screen.MaidSelectForWorkBlockScreen;
import com.bradazo.tlmmaidmanager.client.gui.screen.WorkBlockNameScreen;
import com.bradazo.tlmmaidmanager.init.InitBlocks;
import com.bradazo.tlmmaidmanager.init.InitItems;
import com.bradazo.tlmmaidmanager.network.message.AddWorkBlockPacket;
import com.bradazo.tlmmaidmanager.network.message.TeleportMaidToWorkBlockPacket;
import com.bradazo.tlmmaidmanager.network.message.WorkBlockListPacket;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.GameHost;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Work blocks: placing and breaking them, naming them, sending maids to them, managing the list. */
class WorkBlockTest {

    /** The player places a work block from the main hand on the ground at (x, 64, z). */
    private static BlockPos place(GameHost host, int x, int z) {
        ItemStack held = host.player.getMainHandItem();
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(InitBlocks.WORK_BLOCK_ITEM.get()));
        useOn(host, new BlockPos(x, 63, z));
        host.player.setItemInHand(InteractionHand.MAIN_HAND, held);
        host.tick();
        return new BlockPos(x, 64, z);
    }

    /** The player right-clicks the top of a block with the main hand. */
    private static void useOn(GameHost host, BlockPos pos) {
        host.client.gameMode.useItemOn(host.client.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        host.tick(3);
    }

    private static void name(GameHost host, BlockPos pos, String name) {
        useOn(host, pos);
        name.chars().forEach(c -> host.client.charTyped((char) c));
        host.tick();
        press(host, GLFW.GLFW_KEY_ENTER);
    }

    private static Set<Long> chunksAround(int cx, int cz) {
        Set<Long> out = new HashSet<>();
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) out.add(ChunkPos.asLong(cx + dx, cz + dz));
        return out;
    }

    private static void clickAt(GameHost host, double x, double y) {
        host.client.screen.mouseClicked(x, y, 0);
        host.tick(3);
    }

    /** A work block named "Farm" at (20, 64, 4) and a maid on the player's tablet. */
    private static EntityMaid namedBlockAndMaid(GameHost host) {
        BlockPos pos = place(host, 20, 4);
        giveTablet(host);
        name(host, pos, "Farm");
        EntityMaid maid = spawnMaid(host, "Reimu");
        rightClick(host, maid, false);
        return maid;
    }

    /** Placing forces the 3x3 chunks, breaking releases those no other block needs and drops the item, a restart forces them again. */
    @Test
    void placedBlocksForceTheirChunksUntilBrokenAndAgainAfterARestart() {
        GameHost host = newWorld();
        ServerLevel level = host.overworld();
        BlockPos first = place(host, 8, 8);
        place(host, 40, 8);
        Set<Long> both = chunksAround(0, 0);
        both.addAll(chunksAround(2, 0));
        assertEquals(both, level.getForcedChunks());

        host.client.gameMode.destroyBlock(first);
        host.tick();
        assertTrue(level.getBlockState(first).isAir());
        assertEquals(chunksAround(2, 0), level.getForcedChunks(), "the shared column stays with the other block");
        assertEquals(List.of(InitBlocks.WORK_BLOCK_ITEM.get()), level.getEntitiesOfClass(ItemEntity.class,
                new AABB(first).inflate(1)).stream().map(e -> e.getItem().getItem()).toList());

        host.restartServer();
        assertEquals(chunksAround(2, 0), host.overworld().getForcedChunks());
    }

    /** The tablet on an unnamed block opens the name dialog; Enter names the block. */
    @Test
    void theTabletOnAnUnnamedBlockNamesIt() {
        GameHost host = newWorld();
        BlockPos pos = place(host, 4, 4);
        giveTablet(host);
        useOn(host, pos);
        assertInstanceOf(WorkBlockNameScreen.class, host.client.screen);
        assertFalse(widget(host, "Confirm").active, "blank name");

        "Farm".chars().forEach(c -> host.client.charTyped((char) c));
        host.tick();
        assertTrue(widget(host, "Confirm").active);
        press(host, GLFW.GLFW_KEY_ENTER);
        assertNull(host.client.screen);
        assertEquals(List.of("Work block Farm added"), messages(host.player));
        assertEquals(List.of(new WorkBlockListPacket.Entry("Farm", "minecraft:overworld", 4, 64, 4)),
                ClientWorkBlockData.getWorkBlocks());
    }

    /** The tablet on a named block lists the maids; clicking one sends her there with her home at the block. */
    @Test
    void theTabletOnANamedBlockSendsAPickedMaidThere() {
        GameHost host = newWorld();
        EntityMaid maid = namedBlockAndMaid(host);
        BlockPos pos = new BlockPos(20, 64, 4);

        useOn(host, pos);
        assertInstanceOf(MaidSelectForWorkBlockScreen.class, host.client.screen);
        assertTrue(render(host).contains("Reimu"));
        clickAt(host, 240, 95);
        assertEquals(pos.above(), maid.blockPosition());
        assertTrue(maid.isHomeModeEnable());
        assertEquals(pos, maid.getSchedulePos().getWorkPos());
        assertEquals("Reimu was sent to work block Farm", messages(host.player).getLast());
    }

    /** A dashboard row's Teleport opens the overlay in teleport mode; clicking a block sends that maid. */
    @Test
    void theDashboardTeleportButtonSendsThatMaidToAListedBlock() {
        GameHost host = newWorld();
        EntityMaid maid = namedBlockAndMaid(host);

        useItem(host, false);
        click(host, widget(host, "Teleport"));
        assertTrue(render(host).contains("Send to Work Block"));
        clickAt(host, 200, 110);
        assertEquals(new BlockPos(20, 65, 4), maid.blockPosition());
        assertEquals("Reimu was sent to work block Farm", messages(host.player).getLast());
    }

    /** The dashboard's work-block button lists the blocks (dashboard panel at 69, 7); a row's ✕ removes one. */
    @Test
    void theDashboardOverlayListsWorkBlocksAndRemovesThem() {
        GameHost host = newWorld();
        giveTablet(host);
        name(host, place(host, 4, 4), "Farm");
        ClientWorkBlockData.updateList(List.of()); // so the list shown is the one the overlay asks for

        useItem(host, false);
        clickAt(host, 69 + 309, 7 + 50);
        String drawn = render(host);
        assertTrue(drawn.contains("Farm") && drawn.contains("(4, 64, 4)"), drawn);
        clickAt(host, 348, 113);
        assertEquals(List.of(), ClientWorkBlockData.getWorkBlocks());
        assertTrue(render(host).contains("No work blocks"));
    }

    /** A name is used once per player, 64 blocks at most; a tablet in the off hand names blocks too. */
    @Test
    void namesAreUniqueAndLimitedTo64AndAnOffHandTabletNamesToo() {
        GameHost host = newWorld();
        BlockPos first = place(host, 4, 4);
        host.player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(InitItems.MAID_MANAGER.get()));
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(InitBlocks.WORK_BLOCK_ITEM.get()));
        host.tick();
        name(host, first, "Farm");
        assertTrue(host.overworld().getBlockState(first.above()).isAir(), "the held block is not placed");
        assertEquals("Work block Farm added", messages(host.player).getLast());
        name(host, place(host, 6, 4), "Farm");
        assertEquals("That work block name is already used", messages(host.player).getLast());

        for (int i = 1; i < 64; i++) {
            BlockPos p = new BlockPos(i, 70, 0);
            host.overworld().setBlock(p, InitBlocks.WORK_BLOCK.get().defaultBlockState(), 3);
            PacketDistributor.sendToServer(new AddWorkBlockPacket("minecraft:overworld", i, 70, 0, "b" + i));
        }
        host.tick();
        assertEquals(64, ClientWorkBlockData.getWorkBlocks().size());
        name(host, new BlockPos(6, 64, 4), "Mine");
        assertEquals("You have reached the work block limit", messages(host.player).getLast());
    }

    /** Forced chunks are counted per dimension; a maid in another dimension is sent only with crossDimension on. */
    @Test
    void blocksInAnotherDimensionForceTheirOwnChunksAndMaidsCrossOnlyWhenAllowed() {
        GameHost host = newWorld();
        giveTablet(host);
        name(host, place(host, 4, 4), "Farm");
        ServerLevel nether = host.server.getLevel(Level.NETHER);
        nether.setBlock(new BlockPos(0, 64, 3), InitBlocks.WORK_BLOCK.get().defaultBlockState(), 3);
        assertEquals(chunksAround(0, 0), nether.getForcedChunks());

        EntityMaid maid = spawnMaid(host, nether, "Sakuya", 0.5, 64, 0.5);
        var send = new TeleportMaidToWorkBlockPacket(maid.getUUID(), "minecraft:overworld", 4, 64, 4);
        PacketDistributor.sendToServer(send);
        host.tick();
        assertEquals("Maid not found", messages(host.player).getLast());
        Config.CROSS_DIMENSION.set(true);
        PacketDistributor.sendToServer(send);
        host.tick();
        EntityMaid moved = (EntityMaid) host.overworld().getEntity(maid.getUUID());
        assertEquals(new BlockPos(4, 65, 4), moved.blockPosition());
        assertTrue(moved.isHomeModeEnable());
        assertEquals(new BlockPos(4, 64, 4), moved.getSchedulePos().getWorkPos());
    }
}
