// Curios' slot data loading (plain host stand-in: reads the data files every mod ships, as Curios does).
package top.theillusivec4.curios.common;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

/**
 * Slot data from the class path, for every loaded mod id ns: {@code data/<ns>/curios/entities/*.json}
 * ({"entities": [...], "slots": [...]}) gives entity types their slots, {@code data/<ns>/curios/slots/<slot>.json}
 * ({"size": n}, default 1) their size, and {@code data/curios/tags/item/<slot>.json} ({"values": [item ids]})
 * the items each slot takes.
 */
public final class CuriosSlots {
    private static Map<String, Map<String, Integer>> slotsByEntity;
    private static final Map<String, Set<String>> TAGS = new HashMap<>();

    private CuriosSlots() {
    }

    /** Slot id to size for an entity type id; empty when no data names the type. */
    public static synchronized Map<String, Integer> forEntity(String entityType) {
        if (slotsByEntity == null) slotsByEntity = loadEntities();
        return slotsByEntity.getOrDefault(entityType, Map.of());
    }

    /** Whether the stack's item is listed in the item tag curios:&lt;slot&gt;. */
    public static synchronized boolean inSlotTag(String slot, ItemStack stack) {
        Set<String> items = TAGS.computeIfAbsent(slot, s -> {
            Set<String> out = new HashSet<>();
            for (JsonObject json : read("data/curios/tags/item/" + s + ".json")) {
                for (JsonElement e : json.getAsJsonArray("values")) out.add(e.getAsString());
            }
            return out;
        });
        return !stack.isEmpty() && items.contains(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
    }

    private static Map<String, Map<String, Integer>> loadEntities() {
        Map<String, Map<String, Integer>> out = new HashMap<>();
        for (String ns : ModList.get().getLoadedModIds()) {
            for (JsonObject json : readDir("data/" + ns + "/curios/entities")) {
                for (JsonElement entity : json.getAsJsonArray("entities")) {
                    for (JsonElement slot : json.getAsJsonArray("slots")) {
                        out.computeIfAbsent(entity.getAsString(), k -> new LinkedHashMap<>())
                                .put(slot.getAsString(), size(slot.getAsString()));
                    }
                }
            }
        }
        return out;
    }

    private static int size(String slot) {
        int size = 1;
        for (String ns : ModList.get().getLoadedModIds()) {
            for (JsonObject json : read("data/" + ns + "/curios/slots/" + slot + ".json")) {
                if (json.has("size")) size = json.get("size").getAsInt();
            }
        }
        return size;
    }

    /** The resource in every class path entry that has it. */
    private static List<JsonObject> read(String name) {
        try {
            return Collections.list(ClassLoader.getSystemResources(name)).stream().map(CuriosSlots::parse).toList();
        } catch (Exception e) {
            throw new IllegalStateException("Can't read " + name, e);
        }
    }

    /** Every .json file of a resource directory, in every class path directory that has it. */
    private static List<JsonObject> readDir(String dir) {
        try {
            List<JsonObject> out = new ArrayList<>();
            for (URL url : Collections.list(ClassLoader.getSystemResources(dir))) {
                if (!"file".equals(url.getProtocol())) continue;
                try (Stream<Path> files = Files.list(Path.of(url.toURI()))) {
                    for (Path f : files.filter(p -> p.toString().endsWith(".json")).sorted().toList()) {
                        out.add(parse(f.toUri().toURL()));
                    }
                }
            }
            return out;
        } catch (Exception e) {
            throw new IllegalStateException("Can't read " + dir, e);
        }
    }

    private static JsonObject parse(URL url) {
        try (InputStream in = url.openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("Can't read " + url, e);
        }
    }
}
