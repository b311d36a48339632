// Stand-in for the Curios mod class (plain host stand-in written from the mod's callers).
package top.theillusivec4.curios;

import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import top.theillusivec4.curios.common.CuriosInventory;

@Mod("curios")
public class Curios {
    public Curios() {
        NeoForge.EVENT_BUS.addListener(CuriosInventory::onServerTick);
    }
}
