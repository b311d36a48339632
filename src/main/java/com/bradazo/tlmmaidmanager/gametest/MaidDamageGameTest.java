/*
 * Game tests that spawn a maid in an empty structure and check that a 5-point hit lowers its
 * health. Three damage sources are tried: a generic source, a mock survival player's attack, and
 * that same attack after the player becomes the maid's owner. Each test spawns the maid through
 * spawnMaid, records its health, calls hurt, asserts that health dropped and then calls succeed.
 */
package com.bradazo.tlmmaidmanager.gametest;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.init.InitEntities;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Tests are registered under the tlm_maid_manager namespace, and PrefixGameTestTemplate(false)
 * stops the class name from being put in front of the template name "empty".
 */
@GameTestHolder("tlm_maid_manager")
@PrefixGameTestTemplate(false)
public final class MaidDamageGameTest {
    /**
     * The maid is placed at the block centre two blocks above the structure origin, and
     * absoluteVec turns that relative point into world coordinates before it is added to the
     * level. helper.fail throws, so callers do not get the null return in practice.
     */
    private static EntityMaid spawnMaid(GameTestHelper helper) {
        EntityMaid maid = InitEntities.MAID.get().create(helper.getLevel());
        if (maid == null) {
            helper.fail("cannot create maid entity");
            return null;
        }
        maid.setPos(helper.absoluteVec(new Vec3(0.5D, 2.0D, 0.5D)));
        helper.getLevel().addFreshEntity(maid);
        return maid;
    }

    @GameTest(template = "empty")
    public static void genericDamageWorks(GameTestHelper helper) {
        EntityMaid maid = spawnMaid(helper);
        float before = maid.getHealth();
        maid.hurt(helper.getLevel().damageSources().generic(), 5.0F);
        // The message carries the before and after health, for example "20.0 -> 20.0" when the hit
        // was ignored.
        helper.assertTrue(maid.getHealth() < before, "generic damage should hurt: " + before + " -> " + maid.getHealth());
        helper.succeed();
    }

    @GameTest(template = "empty")
    public static void playerAttackWorks(GameTestHelper helper) {
        EntityMaid maid = spawnMaid(helper);
        Player mock = helper.makeMockPlayer(GameType.SURVIVAL);
        float before = maid.getHealth();
        maid.hurt(mock.damageSources().playerAttack(mock), 5.0F);
        helper.assertTrue(maid.getHealth() < before, "player attack should hurt: " + before + " -> " + maid.getHealth());
        helper.succeed();
    }

    @GameTest(template = "empty")
    public static void ownerPlayerAttackWorks(GameTestHelper helper) {
        EntityMaid maid = spawnMaid(helper);
        Player mock = helper.makeMockPlayer(GameType.SURVIVAL);
        // Setting the attacker as owner makes this case cover a player hitting their own maid.
        maid.setOwnerUUID(mock.getUUID());
        float before = maid.getHealth();
        maid.hurt(mock.damageSources().playerAttack(mock), 5.0F);
        helper.assertTrue(maid.getHealth() < before, "owner player attack should hurt: " + before + " -> " + maid.getHealth());
        helper.succeed();
    }
}
