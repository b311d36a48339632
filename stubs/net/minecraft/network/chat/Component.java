// Stand-in for Minecraft's Component (plain host stand-in written from the mod's callers).
package net.minecraft.network.chat;

import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;

/** Chat text: a literal or a translation key with arguments, a style and appended siblings. */
public interface Component extends FormattedText {
    Style getStyle();

    List<Component> getSiblings();

    static MutableComponent literal(String text) { return new MutableComponent(text, null, null, new Object[0]); }

    static MutableComponent empty() { return literal(""); }

    static MutableComponent translatable(String key) { return translatable(key, new Object[0]); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, null, args); }

    static MutableComponent translatableWithFallback(String key, String fallback) {
        return new MutableComponent(null, key, fallback, new Object[0]);
    }

    /**
     * Deterministic JSON: {"text":..} or {"translate":..,"fallback":..,"with":[..]}, then "color" and format
     * flags, then "extra" for siblings. fromJsonLenient reads it back.
     */
    class Serializer {
        private Serializer() {}

        /**
         * The registries argument is ignored here, while Minecraft passes it into the
         * serialization context of its component codec.
         */
        public static String toJson(Component c, HolderLookup.Provider registries) { return write(c).toString(); }

        public static MutableComponent fromJsonLenient(String json, HolderLookup.Provider registries) {
            return read(JsonParser.parseString(json));
        }

        private static JsonObject write(Component component) {
            MutableComponent c = (MutableComponent) component;
            JsonObject o = new JsonObject();
            if (c.text != null) {
                o.addProperty("text", c.text);
            } else {
                o.addProperty("translate", c.key);
                if (c.fallback != null) o.addProperty("fallback", c.fallback);
                if (c.args.length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object a : c.args) {
                        with.add(switch (a) {
                            case Component ac -> write(ac);
                            case Number n -> new JsonPrimitive(n);
                            case Boolean b -> new JsonPrimitive(b);
                            case null, default -> new JsonPrimitive(String.valueOf(a));
                        });
                    }
                    o.add("with", with);
                }
            }
            for (ChatFormatting f : c.getStyle().getFormats()) {
                if (f.isColor()) o.addProperty("color", f.getName());
                else o.addProperty(jsonKey(f), true);
            }
            if (!c.getSiblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component s : c.getSiblings()) extra.add(write(s));
                o.add("extra", extra);
            }
            return o;
        }

        private static String jsonKey(ChatFormatting f) { return f == ChatFormatting.UNDERLINE ? "underlined" : f.getName(); }

        private static MutableComponent read(JsonElement e) {
            if (e.isJsonPrimitive()) return literal(e.getAsString());
            if (e.isJsonArray()) {
                JsonArray a = e.getAsJsonArray();
                MutableComponent first = read(a.get(0));
                for (int i = 1; i < a.size(); i++) first.append(read(a.get(i)));
                return first;
            }
            JsonObject o = e.getAsJsonObject();
            MutableComponent c;
            if (o.has("text")) {
                c = literal(o.get("text").getAsString());
            } else {
                JsonArray with = o.has("with") ? o.getAsJsonArray("with") : new JsonArray();
                Object[] args = new Object[with.size()];
                for (int i = 0; i < args.length; i++) {
                    JsonElement a = with.get(i);
                    args[i] = !a.isJsonPrimitive() ? read(a)
                            : a.getAsJsonPrimitive().isNumber() ? a.getAsNumber()
                            : a.getAsJsonPrimitive().isBoolean() ? (Object) a.getAsBoolean() : a.getAsString();
                }
                c = new MutableComponent(null, o.get("translate").getAsString(),
                        o.has("fallback") ? o.get("fallback").getAsString() : null, args);
            }
            // Only named ChatFormatting colours are read here, whereas Minecraft also accepts
            // "#RRGGBB" hex colours.
            if (o.has("color")) c.withStyle(ChatFormatting.getByName(o.get("color").getAsString()));
            for (ChatFormatting f : ChatFormatting.values()) {
                if (f.isFormat() && o.has(jsonKey(f)) && o.get(jsonKey(f)).getAsBoolean()) c.withStyle(f);
            }
            if (o.has("extra")) for (JsonElement s : o.getAsJsonArray("extra")) c.append(read(s));
            return c;
        }
    }
}
