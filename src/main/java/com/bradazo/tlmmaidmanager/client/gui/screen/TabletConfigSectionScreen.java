/*
 * Replaces the stock rebuild of a NeoForge config section screen by building every row itself. For
 * each entry in the section context it may first add a bold, gold, underlined group heading, then
 * turns the entry into an Element according to its config value class and value spec, runs it
 * through the context filter and adds it as a label-plus-widget row. Synthetic values from the
 * base screen are appended after all entries. Undo and reset buttons are created only when at
 * least one added element reports undoable and no undo button exists yet.
 */
package com.bradazo.tlmmaidmanager.client.gui.screen;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * 自定义配置子界面
 * 覆盖 ConfigurationSectionScreen 的 rebuild()，自行构建所有条目，
 * 并为部分配置项添加分组标题
 */
public class TabletConfigSectionScreen extends ConfigurationScreen.ConfigurationSectionScreen {

    public TabletConfigSectionScreen(Screen parent, ModConfig.Type configType, ModConfig modConfig, Component component) {
        // The filter lambda returns each element it is given unchanged, so filterEntry calls in
        // this class leave elements as built.
        super(parent, configType, modConfig, component, (c, k, e) -> e);
    }

    @Override
    protected ConfigurationScreen.ConfigurationSectionScreen rebuild() {
        // Before the list exists rebuild does nothing and just returns this.
        if (this.list != null) {
            // Clearing first makes every rebuild replace the rows instead of appending a second
            // copy of each entry.
            this.list.children().clear();
            boolean anyUndoable = false;

            for (UnmodifiableConfig.Entry entry : this.context.entries()) {
                String key = entry.getKey();
                Object rawValue = entry.getRawValue();

                // 分组标题
                String groupKey = getGroupKey(key);
                // The heading goes above the entry that starts the group, e.g. key
                // "crossDimension" adds the heading translated from
                // "tlm_maid_manager.configuration.group.general" before that entry's row; it has
                // no right-hand widget.
                if (groupKey != null) {
                    StringWidget groupTitle = new StringWidget(310, 20,
                            Component.translatable("tlm_maid_manager.configuration.group." + groupKey).withStyle(ChatFormatting.BOLD, ChatFormatting.GOLD, ChatFormatting.UNDERLINE),
                            this.font);
                    this.list.addSmall(groupTitle.alignLeft(), null);
                }

                ConfigurationScreen.ConfigurationSectionScreen.Element element = this.buildElement(key, rawValue);
                if (element != null) {
                    // The filter may return null; addRow then adds nothing and the entry does not
                    // count toward anyUndoable.
                    ConfigurationScreen.ConfigurationSectionScreen.Element filtered = this.context.filter().filterEntry(this.context, key, element);
                    this.addRow(filtered);
                    if (filtered != null) anyUndoable |= filtered.undoable();
                }
            }

            // 添加合成条目
            for (ConfigurationScreen.ConfigurationSectionScreen.Element element : this.createSyntheticValues()) {
                if (element != null) {
                    this.addRow(element);
                    anyUndoable |= element.undoable();
                }
            }

            // Checking undoButton keeps repeated rebuilds from creating a second undo and reset
            // pair.
            if (anyUndoable && this.undoButton == null) {
                this.createUndoButton();
                this.createResetButton();
            }
        }
        return this;
    }

    /**
     * Null elements add no row. An element without a name gets an empty 150-wide label so its
     * widget still sits in the right column; a named one gets a left-aligned label carrying the
     * element's tooltip.
     */
    private void addRow(@Nullable ConfigurationScreen.ConfigurationSectionScreen.Element element) {
        if (element == null) return;
        if (element.name() == null) {
            this.list.addSmall(new StringWidget(150, 20, Component.empty(), this.font), element.getWidget(this.options));
        } else {
            StringWidget nameWidget = new StringWidget(150, 20, element.name(), this.font).alignLeft();
            nameWidget.setTooltip(Tooltip.create(element.tooltip()));
            this.list.addSmall(nameWidget, element.getWidget(this.options));
        }
    }

    @Nullable
    private ConfigurationScreen.ConfigurationSectionScreen.Element buildElement(String key, Object rawValue) {
        // List specs are matched before the value class, so a list value never reaches the typed
        // branches below.
        if (rawValue instanceof ModConfigSpec.ConfigValue configValue) {
            ModConfigSpec.ValueSpec valueSpec = this.getValueSpec(key);
            if (valueSpec instanceof ModConfigSpec.ListValueSpec listValueSpec) {
                return this.createList(key, listValueSpec, configValue);
            } else if (configValue.getClass() == ModConfigSpec.ConfigValue.class) {
                Object defaultValue = valueSpec != null ? valueSpec.getDefault() : null;
                if (defaultValue instanceof String) {
                    return this.createStringValue(key, valueSpec::test, () -> (String) configValue.getRaw(), configValue::set);
                } else if (defaultValue instanceof Integer) {
                    return this.createIntegerValue(key, valueSpec, () -> (Integer) configValue.getRaw(), configValue::set);
                } else if (defaultValue instanceof Long) {
                    return this.createLongValue(key, valueSpec, () -> (Long) configValue.getRaw(), configValue::set);
                } else if (defaultValue instanceof Double) {
                    return this.createDoubleValue(key, valueSpec, () -> (Double) configValue.getRaw(), configValue::set);
                } else if (defaultValue instanceof Enum<?>) {
                    return this.createEnumValue(key, valueSpec, configValue::getRaw, configValue::set);
                }
                // A default of any other type yields null, so no row is added for that entry.
                return null;
            } else if (configValue instanceof ModConfigSpec.BooleanValue booleanValue) {
                return this.createBooleanValue(key, valueSpec, booleanValue::getRaw, booleanValue::set);
            } else if (configValue instanceof ModConfigSpec.IntValue intValue) {
                return this.createIntegerValue(key, valueSpec, intValue::getRaw, intValue::set);
            } else if (configValue instanceof ModConfigSpec.LongValue longValue) {
                return this.createLongValue(key, valueSpec, longValue::getRaw, longValue::set);
            } else if (configValue instanceof ModConfigSpec.DoubleValue doubleValue) {
                return this.createDoubleValue(key, valueSpec, doubleValue::getRaw, doubleValue::set);
            } else if (configValue instanceof ModConfigSpec.EnumValue enumValue) {
                return this.createEnumValue(key, valueSpec, enumValue::getRaw, enumValue::set);
            } else {
                return this.createOtherValue(key, configValue);
            }
        } else if (rawValue instanceof UnmodifiableConfig config) {
            Object spec = this.context.valueSpecs().get(key);
            if (spec instanceof UnmodifiableConfig subConfig) {
                return this.createSection(key, subConfig, config);
            } else {
                Element defaultElement = this.createOtherSection(key, rawValue);
                return this.context.filter().filterEntry(this.context, key, defaultElement);
            }
        }
        // Raw values that are neither config values nor configs also get the generic element.
        Element defaultElement = this.createOtherSection(key, rawValue);
        return this.context.filter().filterEntry(this.context, key, defaultElement);
    }

    @Nullable
    private static String getGroupKey(String key) {
        return switch (key) {
            case "crossDimension" -> "general";
            case "showHealthWarning" -> "monitor";
            case "listShowHealth" -> "list";
            default -> null;
        };
    }
}
