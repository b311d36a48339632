/*
 * Common supertype for tablet augments; adds no behaviour beyond Item.
 */
package com.bradazo.tlmmaidmanager.item;

import net.minecraft.world.item.Item;

/**
 * 平板增强物品的基类
 */
public abstract class ItemTabletAugment extends Item {
    public ItemTabletAugment(Properties properties) {
        super(properties);
    }
}
