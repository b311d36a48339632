// Stand-in for the maidbeacon mod class (plain host stand-in written from the mod's callers).
package com.mastermarisa.maidbeacon;

import com.mastermarisa.maidbeacon.event.MaidTracker;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

/** Constructed only when "maidbeacon" is among the present mods. */
@Mod("maidbeacon")
public class MaidBeacon {
    public MaidBeacon() {
        NeoForge.EVENT_BUS.addListener(MaidTracker::onEntityLeave);
    }
}
