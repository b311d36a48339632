// Stand-in for NeoForge's ModConfigSpec (plain host stand-in written from the mod's callers).
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.ConfigFormat;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import net.neoforged.fml.config.IConfigSpec;

/**
 * A flat config: each key maps to its ConfigValue, in the order defined. Values read their default
 * until set; the spec is not tied to a file.
 */
public class ModConfigSpec implements IConfigSpec, UnmodifiableConfig {
    private final Map<String, Object> values;

    private ModConfigSpec(Map<String, Object> values) {
        this.values = Collections.unmodifiableMap(values);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getRaw(List<String> path) {
        return (T) values.get(String.join(".", path));
    }

    @Override
    public boolean contains(List<String> path) {
        return values.containsKey(String.join(".", path));
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public Map<String, Object> valueMap() {
        return values;
    }

    @Override
    public Set<? extends Entry> entrySet() {
        Set<Entry> entries = new LinkedHashSet<>();
        values.forEach((key, value) -> entries.add(new ValueEntry(key, value)));
        return entries;
    }

    @Override
    public ConfigFormat<?> configFormat() {
        throw new UnsupportedOperationException("a spec has no file format");
    }

    private record ValueEntry(String key, Object value) implements Entry {
        @Override
        public String getKey() { return key; }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getRawValue() { return (T) value; }
    }

    public static class Builder {
        private final Map<String, Object> values = new LinkedHashMap<>();
        private String comment = "";

        /** The comment of the next value defined. */
        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(key, spec(defaultValue, Boolean.class::isInstance)));
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            return add(new IntValue(key, spec(defaultValue, v -> v instanceof Integer i && i >= min && i <= max)));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String key, V defaultValue) {
            return add(new EnumValue<>(key, spec(defaultValue, defaultValue.getDeclaringClass()::isInstance)));
        }

        /** Values defined after this call are not part of the spec. */
        public ModConfigSpec build() {
            return new ModConfigSpec(new LinkedHashMap<>(values));
        }

        private ValueSpec spec(Object defaultValue, Predicate<Object> validator) {
            ValueSpec spec = new ValueSpec(defaultValue, comment, validator);
            comment = "";
            return spec;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.put(value.getPath().getLast(), value);
            return value;
        }
    }

    /** The default, comment and accepted values of one config value. */
    public static class ValueSpec {
        private final Object defaultValue;
        private final String comment;
        private final Predicate<Object> validator;

        ValueSpec(Object defaultValue, String comment, Predicate<Object> validator) {
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.validator = validator;
        }

        public Object getDefault() { return defaultValue; }

        public String getComment() { return comment; }

        /** Whether the value has the right type and lies in range. */
        public boolean test(Object value) { return validator.test(value); }
    }

    public static class ListValueSpec extends ValueSpec {
        ListValueSpec(Object defaultValue, String comment, Predicate<Object> validator) {
            super(defaultValue, comment, validator);
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final ValueSpec spec;
        private T value;

        @SuppressWarnings("unchecked")
        ConfigValue(String key, ValueSpec spec) {
            this.path = List.of(key);
            this.spec = spec;
            // This stub keeps the value in memory, starting at the default, and set only changes
            // that field. NeoForge's ConfigValue reads and writes the loaded config instead, and
            // its get throws if no config is loaded yet.
            this.value = (T) spec.getDefault();
        }

        public T get() { return value; }

        public T getRaw() { return value; }

        public void set(T value) { this.value = value; }

        @SuppressWarnings("unchecked")
        public T getDefault() { return (T) spec.getDefault(); }

        public List<String> getPath() { return path; }

        public ValueSpec getSpec() { return spec; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String key, ValueSpec spec) { super(key, spec); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String key, ValueSpec spec) { super(key, spec); }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(String key, ValueSpec spec) { super(key, spec); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String key, ValueSpec spec) { super(key, spec); }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(String key, ValueSpec spec) { super(key, spec); }
    }
}
