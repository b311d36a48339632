// Stand-in for Minecraft's AttributeInstance (plain host stand-in written from the mod's callers).
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

/** An attribute's base value on one entity (the host has no modifiers). */
public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private double baseValue;

    public AttributeInstance(Holder<Attribute> attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public Holder<Attribute> getAttribute() {
        return attribute;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double value) {
        baseValue = value;
    }

    public double getValue() {
        return baseValue;
    }
}
