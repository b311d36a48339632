/*
 * Tests what the tablet keeps about a maid through her death: her record, reviving her, removing
 * her, handing her record to a newcomer with her fingerprint, and storing her in a slab when her
 * health runs low. Each test starts with a fresh world, a tablet and one maid who has been
 * right-clicked onto it; deaths come from a 1000-point generic hit followed by a tick. Actions go
 * through dashboard widgets clicked by their labels, or in one case a packet sent straight to the
 * server. Results are read from the tablet's records, chat messages, inventory slots and the
 * entities in the overworld.
 */
package com.bradazo.tlmmaidmanager.event;

import static com.bradazo.tlmmaidmanager.HostTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.bradazo.tlmmaidmanager.Config;
import com.bradazo.tlmmaidmanager.init.InitDataComponent;
import com.bradazo.tlmmaidmanager.init.InitItems;
import com.bradazo.tlmmaidmanager.item.ItemEmergencyChip;
import com.bradazo.tlmmaidmanager.item.ItemMaidManager;
import com.bradazo.tlmmaidmanager.network.message.ReviveMaidPacket;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.init.InitEntities;
import java.util.List;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.fml.loading.GameHost;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Issue 9: a maid's death on her record, revive, forgetting her, relink and auto-recover. */
class DeathReviveTest {
    private GameHost host;
    private ItemStack tablet;
    private EntityMaid sakura;

    @BeforeEach
    void trackSakura() {
        host = newWorld();
        tablet = giveTablet(host);
        sakura = spawnMaid(host, "Sakura");
        // The right-click gives her a record on the tablet, which the tests below read back with
        // getFirst or expect to be removed.
        rightClick(host, sakura, false);
    }

    private void kill(EntityMaid maid) {
        maid.hurt(maid.level().damageSources().generic(), 1000);
        // The tick after the hit lets death handling run before a test checks the record or the
        // tombstone.
        host.tick();
    }

    private void installShrine() {
        // Replaces the tablet's whole augment list directly, without going through the augment
        // menu.
        tablet.set(InitDataComponent.AUGMENTS, List.of(new ItemStack(InitItems.AUGMENT_SHRINE_MODULE.get())));
    }


    private String lastMessage() {
        return messages(host.player).getLast();
    }

    private boolean tombstoneLeft() {
        // Any tombstone entity anywhere in the overworld counts.
        return !host.overworld().getEntities(InitEntities.TOMBSTONE.get(), t -> true).isEmpty();
    }

    /** Job 1: her death place and current fingerprint go on her record; the dashboard shows her dead there. */
    @Test
    void deathIsStampedOnHerRecord() {
        // Her position 12.5, 64, 7.5 is stored on the record as block 12, 64, 7, the floor of each
        // coordinate.
        sakura.moveTo(12.5, 64, 7.5);
        sakura.setFavorability(100);
        kill(sakura);
        ItemMaidManager.MaidRecord record = ItemMaidManager.getRecords(tablet).getFirst();
        assertEquals(List.of("minecraft:overworld", 12, 64, 7), List.of(record.dimension(), record.posX(), record.posY(), record.posZ()));
        assertEquals(ItemMaidManager.maidFingerprint(sakura), record.fingerprint());
        useItem(host, false);
        // The whole rendered text is matched, so the status line and the tombstone line must come
        // straight after her name.
        assertTrue(render(host).contains("Sakura\n· Dead\nTombstone at (12, 64, 7) Overworld"), render(host));
    }

    /** Job 2: "Revive" needs the shrine module, then brings her back under her UUID with her tombstone's items. */
    @Test
    void reviveBringsHerBackFromHerRecord() {
        UUID uuid = sakura.getUUID();
        sakura.getMaidInv().setStackInSlot(0, new ItemStack(Items.APPLE));
        kill(sakura);
        useItem(host, false);
        // The first click is refused for lack of the shrine; the second, after installing it,
        // succeeds with the same dashboard still open.
        click(host, widget(host, "Revive"));
        assertEquals("Reviving needs a Shrine Module augment", lastMessage());
        installShrine();
        click(host, widget(host, "Revive"));
        assertEquals("Sakura has been revived", lastMessage());
        EntityMaid back = (EntityMaid) host.overworld().getEntity(uuid);
        assertEquals("Sakura", back.getCustomName().getString());
        assertTrue(back.isOwnedBy(host.player));
        // The apple from her inventory slot 0 ends up in the player's inventory slot 1, and no
        // tombstone is left.
        assertEquals(Items.APPLE, host.player.getInventory().getItem(1).getItem());
        assertFalse(tombstoneLeft());
    }

    /** Job 3: the row's ✕ takes her record off the tablet. */
    @Test
    void crossForgetsHer() {
        useItem(host, false);
        click(host, widget(host, "✕"));
        assertEquals(List.of(), ItemMaidManager.getRecords(tablet));
    }

    /** Job 4: a maid joining with her fingerprint under a new UUID takes over her record and the chip bound to her. */
    @Test
    void newMaidWithHerFingerprintIsRelinked() {
        ItemStack chip = new ItemStack(InitItems.AUGMENT_EMERGENCY_CHIP.get());
        chip.set(InitDataComponent.BOUND_MAID, new ItemEmergencyChip.BoundMaidData(sakura.getUUID(), "Sakura"));
        tablet.set(InitDataComponent.AUGMENTS, List.of(chip));
        // A second maid with the same name while she is still alive must not take over her record.
        EntityMaid twin = spawnMaid(host, "Sakura");
        assertEquals(sakura.getUUID(), ItemMaidManager.getRecords(tablet).getFirst().uuid(), "a living maid keeps her record");
        twin.discard();
        kill(sakura);
        // Once she is dead, a new maid with her fingerprint replaces both the record's UUID and
        // the UUID bound to the chip.
        EntityMaid again = spawnMaid(host, "Sakura");
        assertEquals(List.of(again.getUUID()), ItemMaidManager.getRecords(tablet).stream().map(ItemMaidManager.MaidRecord::uuid).toList());
        assertEquals(again.getUUID(), tablet.get(InitDataComponent.AUGMENTS).getFirst().get(InitDataComponent.BOUND_MAID).uuid());
    }

    /** Job 5: at the threshold she is stored in an empty slab, but not within a minute of being summoned. */
    @Test
    void autoRecoverStoresHerButSparesHerAfterSummon() {
        Config.AUTO_RECOVER_ENABLED.set(true);
        emptySlabs(host, 1);
        // 16 damage leaves her at 20% health, the level the threshold test below relies on; twenty
        // ticks give the check time to run.
        sakura.hurt(sakura.level().damageSources().generic(), 16);
        host.tick(20);
        assertTrue(sakura.isRemoved());
        assertEquals("Sakura was low on health and has been stored in a slab", lastMessage());
        useItem(host, false);
        click(host, widget(host, "Summon Stored"));
        // After the summon, 40 more ticks at the same low health must not store her again.
        host.tick(40);
        assertFalse(host.overworld().getEntity(sakura.getUUID()).isRemoved());
    }

    /** Auto-recover is off by default and stores only at or below the threshold. */
    @Test
    void autoRecoverHonoursSwitchAndThreshold() {
        emptySlabs(host, 1);
        sakura.hurt(sakura.level().damageSources().generic(), 16);
        host.tick(20);
        assertFalse(sakura.isRemoved(), "off by default");
        Config.AUTO_RECOVER_ENABLED.set(true);
        // The threshold is a whole percentage: 19 misses her at 20% and 20 catches her, so storing
        // happens at or below it.
        Config.AUTO_RECOVER_HEALTH_THRESHOLD.set(19);
        host.tick(20);
        assertFalse(sakura.isRemoved(), "20% is above 19%");
        Config.AUTO_RECOVER_HEALTH_THRESHOLD.set(20);
        host.tick(20);
        assertTrue(sakura.isRemoved(), "20% is at the threshold");
    }

    /** Rows without a record revive from a tombstone (near it, items to the player) or from a film (consumed, recorded). */
    @Test
    void reviveFallsBackToTombstoneThenFilm() {
        installShrine();
        // She is never right-clicked, so her dashboard row has no record and revive has to go
        // through her tombstone.
        EntityMaid momiji = spawnMaid(host, host.overworld(), "Momiji", 6.5, 64, 4.5);
        momiji.getMaidInv().setStackInSlot(0, new ItemStack(Items.STONE));
        kill(momiji);
        useItem(host, false);
        click(host, widget(host, "Revive"));
        assertEquals("Momiji has been revived", lastMessage());
        assertFalse(tombstoneLeft());
        assertEquals(Items.STONE, host.player.getInventory().getItem(1).getItem());
        EntityMaid revived = host.overworld().getEntities(EntityMaid.TYPE, m -> m.getDisplayName().getString().equals("Momiji")).getFirst();
        // She died at y 64 and is brought back at y 65.
        assertEquals(65, revived.getY(), 1e-6);

        EntityMaid aya = spawnMaid(host, "Aya");
        ItemStack film = new ItemStack(com.github.tartaricacid.touhoulittlemaid.init.InitItems.FILM.get());
        // The film carries her full saved data; she is then discarded so the film is the only way
        // back.
        film.set(com.github.tartaricacid.touhoulittlemaid.init.InitDataComponent.MAID_INFO, CustomData.of(aya.saveWithoutId(new CompoundTag())));
        aya.discard();
        host.player.getInventory().setItem(2, film);
        useItem(host, false);
        click(host, widget(host, "Revive"));
        assertEquals("Aya has been revived", lastMessage());
        // The film in inventory slot 2 is used up and she gains a record on the tablet.
        assertTrue(host.player.getInventory().getItem(2).isEmpty());
        assertTrue(ItemMaidManager.getRecords(tablet).stream().anyMatch(r -> r.name().equals("Aya")));
    }

    /** A recorded maid whose chunk is unloaded is alive elsewhere: no second copy is made. */
    @Test
    void reviveRefusesAMaidAliveElsewhere() {
        installShrine();
        // 300.5 / 16 = 18.78, which puts her in chunk (18, 18).
        sakura.moveTo(300.5, 64, 300.5);
        host.overworld().getChunk(18, 18);
        host.tick(2);
        assertTrue(sakura.isRemoved(), "her chunk unloaded");
        // The packet is sent directly, without the dashboard, naming her UUID.
        PacketDistributor.sendToServer(new ReviveMaidPacket(sakura.getUUID()));
        host.tick(2);
        assertEquals("Sakura is still alive elsewhere", lastMessage());
        // No entity with her UUID appears in the overworld, so no copy was spawned.
        assertNull(host.overworld().getEntity(sakura.getUUID()));
    }
}
