// Stand-in for FML's ModList (plain host stand-in written from the mod's callers).
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.neoforged.neoforgespi.language.ModFileScanData;

/**
 * The present mods. Besides minecraft, neoforge and the mods named in neoforge.mods.toml files, the
 * system property host.mods lists which other mods (stood in by stubs/) count as present; by default
 * the maid mod, curios and sable.
 */
public class ModList {
    private static ModList instance;
    private final Set<String> loaded = new LinkedHashSet<>();
    private final Map<String, ModContainer> containers = new LinkedHashMap<>();
    private final ModFileScanData scanData = new ModFileScanData();

    private ModList() {
        loaded.add("minecraft");
        loaded.add("neoforge");
        for (String id : System.getProperty("host.mods", "touhou_little_maid,curios,sable").split(",")) {
            if (!id.isBlank()) loaded.add(id.trim());
        }
    }

    public static ModList get() {
        if (instance == null) instance = new ModList();
        return instance;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    public Set<String> getLoadedModIds() {
        return loaded;
    }

    void addMod(String modId) {
        loaded.add(modId);
    }

    void addContainer(ModContainer container) {
        containers.put(container.getModId(), container);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(containers.get(modId));
    }

    public List<ModContainer> getSortedMods() {
        return List.copyOf(containers.values());
    }

    public List<ModFileScanData> getAllScanData() {
        return List.of(scanData);
    }
}
