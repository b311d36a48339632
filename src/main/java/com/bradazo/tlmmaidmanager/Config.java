/*
 * Declares every configurable option as a static field built from one NeoForge ModConfigSpec
 * builder, then builds SPEC from that builder. Java runs static initializers from top to bottom.
 * BUILDER must therefore be created first, and SPEC must be built after every define call, so that
 * each option is part of the finished spec. The main mod class registers SPEC as a COMMON config,
 * so the same options apply on client and server.
 */
package com.bradazo.tlmmaidmanager;

import com.bradazo.tlmmaidmanager.item.ItemMaidManager;

import net.neoforged.neoforge.common.ModConfigSpec;

public class Config {
    /**
     * Each define call below adds one entry to this builder. The string passed to define is the
     * key saved in the config file, so renaming a Java field leaves stored settings intact, but
     * changing the string does not.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue CROSS_DIMENSION = BUILDER
            .comment("Allow cross-dimension summoning")
            .define("crossDimension", false);

    public static final ModConfigSpec.BooleanValue CROSS_DIMENSION_SCAN = BUILDER
            .comment("Scan all dimensions for loaded online maids")
            .define("crossDimensionScan", true);

    // 控制是否额外从世界存档扫描未加载区块的女仆与墓碑。
    public static final ModConfigSpec.BooleanValue ALL_DIMENSION_SCAN = BUILDER
            .comment(
                    "Also include unloaded-chunk maids and tombstones from world data")
            .define("allDimensionScan", true);

    public static final ModConfigSpec.BooleanValue REMOVE_RECORD_ON_RIGHT_CLICK = BUILDER
            .comment("Right-clicking an already-registered maid with the tablet unregisters it")
            .define("removeRecordOnRightClick", false);

    public static final ModConfigSpec.BooleanValue TELEPORT_PARTICLES = BUILDER
            .comment("Show teleport particle effects")
            .define("teleportParticles", true);

    /**
     * The upper bound is ItemMaidManager.HARD_MAX_RECORDS, so this option can lower the per-tablet
     * limit but never raise it past that constant. The default is 16 and the smallest allowed
     * value is 1.
     */
    public static final ModConfigSpec.IntValue MAX_RECORDS = BUILDER
            .comment("Max registered maids per tablet (only limits registered records; stored/film/unloaded entries are unaffected)")
            .defineInRange("maxRegisteredMaids", 16, 1, ItemMaidManager.HARD_MAX_RECORDS);

    public static final ModConfigSpec.BooleanValue BOOT_ANIMATION = BUILDER
            .comment("Play the tablet boot animation when opening the GUI")
            .define("bootAnimation", true);

    public static final ModConfigSpec.BooleanValue SHOW_HEALTH_WARNING = BUILDER
            .comment("Show the low-health warning mark")
            .define("showHealthWarning", true);

    /**
     * A whole percentage from 1 to 100, default 30. Zero is outside the range, so hiding the mark
     * is done with SHOW_HEALTH_WARNING instead.
     */
    public static final ModConfigSpec.IntValue HEALTH_WARNING_THRESHOLD = BUILDER
            .comment("Health warning threshold (percentage)")
            .defineInRange("healthWarningThreshold", 30, 1, 100);

    public static final ModConfigSpec.BooleanValue SHOW_BACKPACK_WARNING = BUILDER
            .comment("Show the backpack-full warning mark")
            .define("showBackpackWarning", true);

    /**
     * Same 1 to 100 range as the health threshold, with a default of 90. SHOW_BACKPACK_WARNING
     * controls whether the mark appears at all.
     */
    public static final ModConfigSpec.IntValue INVENTORY_WARNING_THRESHOLD = BUILDER
            .comment("Inventory warning threshold (percentage)")
            .defineInRange("inventoryWarningThreshold", 90, 1, 100);

    /**
     * Off by default. The matching percentage is AUTO_RECOVER_HEALTH_THRESHOLD below, which
     * defaults to 20.
     */
    public static final ModConfigSpec.BooleanValue AUTO_RECOVER_ENABLED = BUILDER
            .comment("Store a maid into an empty slab when her health falls to the threshold")
            .define("autoRecoverEnabled", false);

    /**
     * A percentage from 1 to 100, checked against the maid's health.
     */
    public static final ModConfigSpec.IntValue AUTO_RECOVER_HEALTH_THRESHOLD = BUILDER
            .comment("Auto-recover health threshold (percentage)")
            .defineInRange("autoRecoverHealthThreshold", 20, 1, 100);

    // 列表展示配置
    public static final ModConfigSpec.BooleanValue LIST_SHOW_HEALTH = BUILDER
            .comment("Show the health bar")
            .define("listShowHealth", true);
    public static final ModConfigSpec.BooleanValue LIST_SHOW_ARMOR = BUILDER
            .comment("Show the armor value")
            .define("listShowArmor", false);
    public static final ModConfigSpec.BooleanValue LIST_SHOW_EXP = BUILDER
            .comment("Show the experience")
            .define("listShowExp", false);
    public static final ModConfigSpec.BooleanValue LIST_SHOW_FAVORABILITY = BUILDER
            .comment("Show the favorability")
            .define("listShowFavorability", false);
    public static final ModConfigSpec.BooleanValue LIST_SHOW_TASK = BUILDER
            .comment("Show the task name")
            .define("listShowTask", true);
    public static final ModConfigSpec.BooleanValue LIST_SHOW_DIMENSION = BUILDER
            .comment("Show the dimension")
            .define("listShowDimension", false);
    /**
     * The file key is listShowSitStand rather than a name matching the field, so searching the
     * config file for the field name finds nothing.
     */
    public static final ModConfigSpec.BooleanValue LIST_SHOW_SIT = BUILDER
            .comment("Show the sit/stand state")
            .define("listShowSitStand", false);
    public static final ModConfigSpec.BooleanValue LIST_SHOW_DISTANCE = BUILDER
            .comment("Show the distance")
            .define("listShowDistance", true);

    /**
     * The value is saved by constant name, so renaming DEFAULT, FOLLOW_NAME or OFF would stop
     * existing config files from matching.
     */
    public static final ModConfigSpec.EnumValue<ListStatusMode> LIST_STATUS_MODE = BUILDER
            .comment("Status suffix mode: DEFAULT (colored), FOLLOW_NAME (uses name color, dead uses offline color), OFF (hide)")
            .defineEnum("listStatusMode", ListStatusMode.DEFAULT);

    /**
     * Implementing TranslatableEnum lets NeoForge's config screen show each constant through
     * getTranslatedName rather than its raw name.
     */
    public enum ListStatusMode implements net.neoforged.neoforge.common.TranslatableEnum {
        DEFAULT,
        FOLLOW_NAME,
        OFF;

        @Override
        public net.minecraft.network.chat.Component getTranslatedName() {
            return net.minecraft.network.chat.Component.translatable(
                "tlm_maid_manager.configuration.statusMode." + name().toLowerCase(java.util.Locale.ROOT));
        }
    }

    /**
     * Must stay the last field, because build only captures entries defined before it runs. It is
     * package-private and read by TouhouLittleMaidManager when it registers the config.
     */
    static final ModConfigSpec SPEC = BUILDER.build();
}
