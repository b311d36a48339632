// Stand-in for Minecraft's Language (plain host stand-in written from the mod's callers).
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/** The en_us translations of the loaded namespaces; empty until loadNamespaces is called. */
public final class Language {
    private static volatile Language instance = new Language(Map.of());

    private final Map<String, String> entries;

    private Language(Map<String, String> entries) { this.entries = entries; }

    public static Language getInstance() { return instance; }

    /**
     * Reads assets/&lt;ns&gt;/lang/en_us.json from the class path for each namespace and merges them (later wins).
     * Numeric placeholders such as %d or %1$.1f are read as %s / %1$s.
     */
    public static void loadNamespaces(Iterable<String> namespaces) {
        Map<String, String> entries = new HashMap<>();
        for (String ns : namespaces) {
            try (InputStream in = ClassLoader.getSystemResourceAsStream("assets/" + ns + "/lang/en_us.json")) {
                if (in == null) continue;
                for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject().entrySet()) {
                    entries.put(e.getKey(), e.getValue().getAsString().replaceAll("%(\\d+\\$)?[\\d.]*[df]", "%$1s"));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        instance = new Language(entries);
    }

    public String getOrDefault(String key) { return getOrDefault(key, key); }

    public String getOrDefault(String key, String fallback) { return entries.getOrDefault(key, fallback); }

    public boolean has(String key) { return entries.containsKey(key); }
}
