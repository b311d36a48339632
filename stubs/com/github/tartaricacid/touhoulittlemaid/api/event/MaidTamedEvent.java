// Stand-in for the maid mod's MaidTamedEvent (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.api.event;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

/** Posted when a player tames a maid. */
public class MaidTamedEvent extends Event {
    private final EntityMaid maid;
    private final Player player;

    public MaidTamedEvent(EntityMaid maid, Player player) {
        this.maid = maid;
        this.player = player;
    }

    public EntityMaid getMaid() {
        return maid;
    }

    public Player getPlayer() {
        return player;
    }
}
