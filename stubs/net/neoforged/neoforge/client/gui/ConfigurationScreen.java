// Stand-in for NeoForge's ConfigurationScreen (plain host stand-in written from the mod's callers).
package net.neoforged.neoforge.client.gui;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.data.models.blockstates.PropertyDispatch;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.TranslatableEnum;

/** A mod's config screen: one button per registered config, each opening that config's section screen. */
public class ConfigurationScreen extends OptionsSubScreen {
    private final ModContainer mod;
    private final PropertyDispatch.QuadFunction<ConfigurationScreen, ModConfig.Type, ModConfig, Component, Screen> sectionScreen;

    public ConfigurationScreen(ModContainer mod, Screen parent,
                               PropertyDispatch.QuadFunction<ConfigurationScreen, ModConfig.Type, ModConfig, Component, Screen> sectionScreen) {
        super(parent, Minecraft.getInstance().options, Component.literal(mod.getModId()));
        this.mod = mod;
        this.sectionScreen = sectionScreen;
    }

    @Override
    protected void init() {
        super.init();
        for (ModConfig config : mod.getConfigs()) {
            Component title = Component.literal(config.getFileName());
            list.addSmall(Button.builder(title,
                    b -> minecraft.setScreen(sectionScreen.apply(this, config.getType(), config, title))).build(), null);
        }
    }

    /**
     * The values of one config as rows of label and editor. Every change is recorded so the undo
     * button can restore the values the screen opened with; reset sets every value to its default.
     * Labels are {@code <modid>.configuration.<key>} and tooltips the same key plus {@code .tooltip}.
     */
    public static class ConfigurationSectionScreen extends OptionsSubScreen {
        protected final Context context;
        protected Button undoButton;
        /** For each changed key, how to put back the value it had before its first change. */
        private final Map<String, Runnable> undo = new LinkedHashMap<>();

        public ConfigurationSectionScreen(Screen parent, ModConfig.Type type, ModConfig modConfig, Component title, Filter filter) {
            super(parent, Minecraft.getInstance().options, title);
            ModConfigSpec spec = (ModConfigSpec) modConfig.getSpec();
            Map<String, Object> valueSpecs = new LinkedHashMap<>();
            for (UnmodifiableConfig.Entry entry : spec.entrySet()) {
                valueSpecs.put(entry.getKey(), entry.<ModConfigSpec.ConfigValue<?>>getRawValue().getSpec());
            }
            this.context = new Context(modConfig.getModId(), spec.entrySet(), valueSpecs, filter);
        }

        @Override
        protected void init() {
            undoButton = null;
            super.init();
            rebuild();
        }

        /** Fills the list; the subclass builds the rows. */
        protected ConfigurationSectionScreen rebuild() {
            // This stub's rebuild adds no rows, so the list stays empty unless a subclass fills
            // it. NeoForge's rebuild builds an element for each config entry and adds it to the
            // list.
            return this;
        }

        protected Collection<? extends Element> createSyntheticValues() {
            return List.of();
        }

        protected ModConfigSpec.ValueSpec getValueSpec(String key) {
            return context.valueSpecs().get(key) instanceof ModConfigSpec.ValueSpec spec ? spec : null;
        }

        protected Element createBooleanValue(String key, ModConfigSpec.ValueSpec spec, Supplier<Boolean> source, Consumer<Boolean> target) {
            return cycling(key, source, target, v -> !v, v -> Component.translatableWithFallback(v ? "options.on" : "options.off", v ? "ON" : "OFF"));
        }

        /** Cycles through the enum's constants that the spec accepts. */
        @SuppressWarnings("unchecked")
        protected <T> Element createEnumValue(String key, ModConfigSpec.ValueSpec spec, Supplier<T> source, Consumer<T> target) {
            return cycling(key, source, target, v -> {
                Object[] constants = ((Enum<?>) v).getDeclaringClass().getEnumConstants();
                for (int i = 1; i < constants.length; i++) {
                    Object next = constants[(((Enum<?>) v).ordinal() + i) % constants.length];
                    if (spec.test(next)) return (T) next;
                }
                return v;
            }, v -> v instanceof TranslatableEnum e ? e.getTranslatedName() : Component.literal(((Enum<?>) v).name()));
        }

        protected Element createIntegerValue(String key, ModConfigSpec.ValueSpec spec, Supplier<Integer> source, Consumer<Integer> target) {
            return textValue(key, spec::test, source, target, Integer::valueOf);
        }

        protected Element createLongValue(String key, ModConfigSpec.ValueSpec spec, Supplier<Long> source, Consumer<Long> target) {
            return textValue(key, spec::test, source, target, Long::valueOf);
        }

        protected Element createDoubleValue(String key, ModConfigSpec.ValueSpec spec, Supplier<Double> source, Consumer<Double> target) {
            return textValue(key, spec::test, source, target, Double::valueOf);
        }

        protected Element createStringValue(String key, Predicate<String> tester, Supplier<String> source, Consumer<String> target) {
            return textValue(key, tester, source, target, s -> s);
        }

        /** Lists, other values and sections are shown read-only. */
        protected <T> Element createList(String key, ModConfigSpec.ListValueSpec spec, ModConfigSpec.ConfigValue<List<T>> list) {
            // This stub shows a list value as read-only text. NeoForge gives a button that opens a
            // screen for editing the list.
            return readOnly(key, String.valueOf(list.get()));
        }

        protected Element createOtherValue(String key, ModConfigSpec.ConfigValue<?> value) {
            return readOnly(key, String.valueOf(value.get()));
        }

        protected Element createOtherSection(String key, Object value) {
            return readOnly(key, String.valueOf(value));
        }

        protected Element createSection(String key, UnmodifiableConfig subConfig, UnmodifiableConfig subSection) {
            // This stub shows a subsection as a read-only label with its key. NeoForge gives a
            // button that opens a section screen for the subsection.
            return readOnly(key, key);
        }

        protected void createUndoButton() {
            undoButton = addRenderableWidget(Button.builder(Component.translatableWithFallback("config.undo", "Undo"), b -> undoAll())
                    .bounds(width / 2 - 155, height - 27, 100, 20).build());
            undoButton.active = !undo.isEmpty();
        }

        protected void createResetButton() {
            addRenderableWidget(Button.builder(Component.translatableWithFallback("config.reset", "Reset"), b -> resetAll())
                    .bounds(width / 2 - 50, height - 27, 100, 20).build());
        }

        private void undoAll() {
            List<Runnable> restores = new ArrayList<>(undo.values());
            undo.clear();
            restores.forEach(Runnable::run);
            undoButton.active = false;
            rebuild();
        }

        @SuppressWarnings("unchecked")
        private void resetAll() {
            for (UnmodifiableConfig.Entry entry : context.entries()) {
                if (entry.getRawValue() instanceof ModConfigSpec.ConfigValue<?> raw) {
                    ModConfigSpec.ConfigValue<Object> value = (ModConfigSpec.ConfigValue<Object>) raw;
                    if (!value.get().equals(value.getDefault())) change(entry.getKey(), value::get, value::set, value.getDefault());
                }
            }
            rebuild();
        }

        private <T> void change(String key, Supplier<T> source, Consumer<T> target, T value) {
            T old = source.get();
            undo.putIfAbsent(key, () -> target.accept(old));
            target.accept(value);
            if (undoButton != null) undoButton.active = true;
        }

        private <T> Element cycling(String key, Supplier<T> source, Consumer<T> target, Function<T, T> next, Function<T, Component> label) {
            Button button = Button.builder(label.apply(source.get()), b -> {
                change(key, source, target, next.apply(source.get()));
                b.setMessage(label.apply(source.get()));
            }).size(150, 20).build();
            return element(key, button, true);
        }

        /** A text field; text that parses and passes the test becomes the value. */
        private <T> Element textValue(String key, Predicate<T> test, Supplier<T> source, Consumer<T> target, Function<String, T> parse) {
            EditBox box = new EditBox(font, 0, 0, 150, 20, Component.translatable(context.modId() + ".configuration." + key));
            box.setMaxLength(256);
            box.setValue(String.valueOf(source.get()));
            box.setResponder(text -> {
                try {
                    T value = parse.apply(text);
                    if (test.test(value) && !value.equals(source.get())) change(key, source, target, value);
                } catch (NumberFormatException ignored) {
                    // not a number yet; the value stays
                }
            });
            return element(key, box, true);
        }

        private Element readOnly(String key, String text) {
            return element(key, new StringWidget(150, 20, Component.literal(text), font), false);
        }

        private Element element(String key, AbstractWidget widget, boolean undoable) {
            String label = context.modId() + ".configuration." + key;
            return new Element(Component.translatable(label), Component.translatable(label + ".tooltip"), widget, undoable);
        }

        /** What the rows are built from: the config's entries (key to ConfigValue) and each key's ValueSpec. */
        public record Context(String modId, Set<? extends UnmodifiableConfig.Entry> entries, Map<String, Object> valueSpecs, Filter filter) {}

        /** One row: label, tooltip and the widget that edits the value. */
        public record Element(Component name, Component tooltip, AbstractWidget widget, boolean undoable) {
            public AbstractWidget getWidget(Options options) {
                return widget;
            }
        }

        /** May replace or drop (null) the element built for a key. */
        @FunctionalInterface
        public interface Filter {
            Element filterEntry(Context context, String key, Element original);
        }
    }
}
