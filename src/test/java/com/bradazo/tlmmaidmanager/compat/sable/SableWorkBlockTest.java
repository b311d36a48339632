package com.bradazo.tlmmaidmanager.compat.sable;

import static com.bradazo.tlmmaidmanager.HostTestSupport.messages;
import static com.bradazo.tlmmaidmanager.HostTestSupport.newWorld;
import static com.bradazo.tlmmaidmanager.HostTestSupport.send;
import static com.bradazo.tlmmaidmanager.HostTestSupport.spawnMaid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradazo.tlmmaidmanager.client.data.ClientWorkBlockData;
import com.bradazo.tlmmaidmanager.init.InitBlocks;
import com.bradazo.tlmmaidmanager.init.InitItems;
import com.bradazo.tlmmaidmanager.network.message.AddWorkBlockPacket;
import com.bradazo.tlmmaidmanager.network.message.RequestWorkBlockListPacket;
import com.bradazo.tlmmaidmanager.network.message.SummonMaidPacket;
import com.bradazo.tlmmaidmanager.network.message.TeleportMaidToWorkBlockPacket;
import com.bradazo.tlmmaidmanager.network.message.WorkBlockListPacket;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.mixinterface.entity.entity_sublevel_collision.EntityMovementExtension;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.GameHost;
import org.junit.jupiter.api.Test;

/** Sable: work blocks on sub-levels, maids sent onto them, homes that follow them, assembly. */
class SableWorkBlockTest {
    private static final String OVERWORLD = "minecraft:overworld";
    /** The plot ground of the deck under its work block; the work block sits on it. */
    private static final BlockPos FLOOR = new BlockPos(10_000_002, 63, 2);
    private static final BlockPos PLOT = FLOOR.above();
    private static final String PLOT_KEY = OVERWORLD + "|10000002,64,2";

    /** The deck's pose: its work block is shown at block (x, 70, 30). */
    private static Pose3d pose(double x) {
        return new Pose3d(new Vec3(x + 0.5, 70, 30.5), new Vec3(10_000_002.5, 64, 2.5), 0);
    }

    /** A world with a tablet in the off hand and a deck sub-level shown at x = 20. */
    private static ServerSubLevel deck(GameHost host) {
        host.player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(InitItems.MAID_MANAGER.get()));
        return ServerSubLevelContainer.getContainer(host.overworld())
                .create(new BlockPos(10_000_000, 63, 0), new BlockPos(10_000_004, 64, 4), pose(20));
    }

    /** The player places a work block on top of {@code on} and names it. */
    private static void placeWorkBlock(GameHost host, BlockPos on, String name) {
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(InitBlocks.WORK_BLOCK_ITEM.get()));
        host.client.gameMode.useItemOn(host.client.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(on), Direction.UP, on, false));
        send(host, new AddWorkBlockPacket(OVERWORLD, on.getX(), on.getY() + 1, on.getZ(), name));
    }


    /** Where the dashboard's list shows the first work block. */
    private static BlockPos listed(GameHost host) {
        send(host, new RequestWorkBlockListPacket());
        WorkBlockListPacket.Entry e = ClientWorkBlockData.getWorkBlocks().getFirst();
        return new BlockPos(e.x(), e.y(), e.z());
    }

    /** Sends the maid to the deck's work block, as its work-block screen does (with the clicked position). */
    private static void sendTo(GameHost host, EntityMaid maid) {
        send(host, new TeleportMaidToWorkBlockPacket(maid.getUUID(), OVERWORLD, PLOT.getX(), PLOT.getY(), PLOT.getZ()));
    }

    private static ServerSubLevel tracked(EntityMaid maid) {
        return (ServerSubLevel) ((EntityMovementExtension) maid).sable$getTrackingSubLevel();
    }

    /** A work block placed on a sub-level is tracked at its plot key with a ticket; breaking it drops both. */
    @Test
    void workBlockOnSubLevelIsTracked() {
        GameHost host = newWorld();
        ServerSubLevel deck = deck(host);
        placeWorkBlock(host, FLOOR, "Deck");
        assertEquals(deck.getUniqueId(), WorkBlockSableData.get(host.overworld()).get(PLOT_KEY).subLevelId());
        assertEquals(List.of(PLOT_KEY), deck.getForceLoadTickets().stream().map(ServerSubLevel.Ticket::value).toList());
        assertTrue(host.overworld().getForcedChunks().contains(ChunkPos.asLong(1, 1)), "chunks where it is shown");
        host.client.gameMode.destroyBlock(PLOT);
        host.tick();
        assertNull(WorkBlockSableData.get(host.overworld()).get(PLOT_KEY));
        assertTrue(deck.getForceLoadTickets().isEmpty());
    }

    /** A maid sent to the work block stands on it in plot space, seen on the deck, tracking it. */
    @Test
    void maidSentToSubLevelWorkBlockEntersIt() {
        GameHost host = newWorld();
        ServerSubLevel deck = deck(host);
        placeWorkBlock(host, FLOOR, "Deck");
        EntityMaid maid = spawnMaid(host, "Remi");
        sendTo(host, maid);
        assertEquals(new Vec3(20.5, 71, 30.5), maid.position());
        assertSame(deck, tracked(maid));
        assertEquals(new BlockPos(20, 70, 30), maid.getSchedulePos().getWorkPos());
        assertTrue(maid.isHomeModeEnable());
        assertTrue(messages(host.player).contains("Remi was sent to work block Deck"));
    }

    /** When the deck moves, the maid's home and the list follow its work block. */
    @Test
    void homeAndListFollowTheMovingBlock() {
        GameHost host = newWorld();
        ServerSubLevel deck = deck(host);
        placeWorkBlock(host, FLOOR, "Deck");
        EntityMaid maid = spawnMaid(host, "Remi");
        sendTo(host, maid);
        deck.setPose(pose(25));
        host.tick(6);
        assertEquals(new BlockPos(25, 70, 30), maid.getSchedulePos().getWorkPos());
        assertEquals(new BlockPos(25, 70, 30), listed(host));
    }

    /** A named work block assembled into a sub-level moves with it in the list; broken there, it leaves no chunk forced. */
    @Test
    void assembledWorkBlockFollowsItsSubLevel() {
        GameHost host = newWorld();
        host.player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(InitItems.MAID_MANAGER.get()));
        BlockPos spot = new BlockPos(40, 64, 40);
        placeWorkBlock(host, spot.below(), "Raft");
        ServerSubLevel raft = ServerSubLevelContainer.assemble(host.overworld(), List.of(spot.below(), spot));
        assertNotNull(raft);
        assertEquals(spot, listed(host));
        Pose3d at = (Pose3d) raft.logicalPose();
        raft.setPose(new Pose3d(at.pos().add(5, 0, 0), at.pivot(), 0));
        assertEquals(spot.offset(5, 0, 0), listed(host));
        assertEquals(1, raft.getForceLoadTickets().size());

        host.client.gameMode.destroyBlock(BlockPos.containing(raft.logicalPose().transformPositionInverse(Vec3.atCenterOf(spot.offset(5, 0, 0)))));
        host.tick();
        assertTrue(host.overworld().getForcedChunks().isEmpty());
        host.restartServer();
        assertTrue(host.overworld().getForcedChunks().isEmpty(), "none forced again after a restart");
    }

    /** Teleport branches: an unloaded deck is loaded back, a removed one answers sable_plot_unresolved;
     *  a summon enters the deck the player stands on, and leaves it when the player is off it. */
    @Test
    void teleportBranches() {
        GameHost host = newWorld();
        ServerSubLevel deck = deck(host);
        placeWorkBlock(host, FLOOR, "Deck");
        EntityMaid maid = spawnMaid(host, "Remi");
        ServerSubLevelContainer container = ServerSubLevelContainer.getContainer(host.overworld());

        container.unload(deck);
        sendTo(host, maid);
        ServerSubLevel back = (ServerSubLevel) container.getSubLevel(deck.getUniqueId());
        assertNotNull(back, "loaded back from its holding map");
        assertSame(back, tracked(maid));
        assertEquals(new Vec3(20.5, 71, 30.5), maid.position());

        host.player.teleportTo(21.5, 70, 31.5);
        send(host, new SummonMaidPacket(maid.getUUID()));
        assertEquals(new Vec3(21.5, 70, 31.5), maid.position());
        assertSame(back, tracked(maid));
        host.player.teleportTo(0.5, 64, 0.5);
        send(host, new SummonMaidPacket(maid.getUUID()));
        assertNull(tracked(maid));
        assertTrue(maid.distanceTo(host.player) < 4);

        container.remove(back);
        sendTo(host, maid);
        assertTrue(messages(host.player).contains("Could not resolve the work block's plot"));
        assertTrue(maid.distanceTo(host.player) < 4);
    }

    /** A managed home moves only for moves of 2 blocks or more, and is let go when home mode goes off,
     *  when the home is changed elsewhere, or when the maid is gone. */
    @Test
    void managedHomeRules() {
        GameHost host = newWorld();
        ServerSubLevel deck = deck(host);
        placeWorkBlock(host, FLOOR, "Deck");
        BlockPos shown = new BlockPos(20, 70, 30);
        EntityMaid follows = spawnMaid(host, "A"), modeOff = spawnMaid(host, "B"), moved = spawnMaid(host, "C"),
                gone = spawnMaid(host, "D");
        for (EntityMaid m : List.of(follows, modeOff, moved, gone)) sendTo(host, m);
        modeOff.setHomeModeEnable(false);
        BlockPos elsewhere = new BlockPos(5, 64, 5);
        moved.getSchedulePos().setHomeModeEnable(moved, elsewhere);
        gone.discard();
        deck.setPose(pose(21));
        host.tick(6);
        assertEquals(shown, follows.getSchedulePos().getWorkPos());
        modeOff.setHomeModeEnable(true);
        deck.setPose(pose(22));
        host.tick(6);
        assertEquals(new BlockPos(22, 70, 30), follows.getSchedulePos().getWorkPos());
        assertEquals(shown, modeOff.getSchedulePos().getWorkPos());
        assertEquals(elsewhere, moved.getSchedulePos().getWorkPos());
        assertEquals(1, WorkBlockManagedHomeData.get(host.overworld()).snapshot().size());
    }

    /** An assembly of nothing still closes, so work blocks placed afterwards are tracked. */
    @Test
    void emptyAssemblyCloses() {
        GameHost host = newWorld();
        ServerSubLevel deck = deck(host);
        assertNull(ServerSubLevelContainer.assemble(host.overworld(), List.of(new BlockPos(50, 80, 50))));
        placeWorkBlock(host, FLOOR, "Deck");
        assertEquals(1, deck.getForceLoadTickets().size());
    }
}
