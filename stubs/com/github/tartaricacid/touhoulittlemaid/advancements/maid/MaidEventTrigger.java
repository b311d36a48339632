// Stand-in for the maid mod's MaidEventTrigger (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.advancements.maid;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.server.level.ServerPlayer;

/** The advancement trigger for maid events; there are no advancements here, so it keeps what fired. */
public class MaidEventTrigger implements CriterionTrigger<String> {
    private final List<Fired> fired = new ArrayList<>();

    public void trigger(ServerPlayer player, String event) {
        fired.add(new Fired(player.getUUID(), event));
    }

    public List<Fired> getFired() {
        return fired;
    }

    public record Fired(UUID player, String event) {
    }
}
