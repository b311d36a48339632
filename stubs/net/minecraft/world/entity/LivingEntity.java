// Stand-in for Minecraft's LivingEntity (plain host stand-in written from the mod's callers).
package net.minecraft.world.entity;

import dev.ryanhcode.sable.mixinterface.entity.entity_sublevel_collision.LivingEntityMovementExtension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import org.joml.Vector3d;

public abstract class LivingEntity extends Entity implements LivingEntityMovementExtension {
    public static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.defineId();

    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    protected final NonNullList<ItemStack> handItems = NonNullList.withSize(2, ItemStack.EMPTY);
    protected final NonNullList<ItemStack> armorItems = NonNullList.withSize(4, ItemStack.EMPTY);
    protected Brain<?> brain = new Brain<>();
    private boolean sleeping;
    protected boolean dead;
    private final Vector3d inheritedVelocity = new Vector3d();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        // Every living entity gets only these three attributes in this stub, so getAttribute gives
        // null for any other, unlike Minecraft, where each type gets the full set registered as
        // its defaults.
        for (Holder<Attribute> a : List.of(Attributes.MAX_HEALTH, Attributes.ARMOR, Attributes.ATTACK_DAMAGE)) {
            attributes.put(a.value(), new AttributeInstance(a, a.value().getDefaultValue()));
        }
        setHealth(getMaxHealth());
    }

    // ---- health and attributes ----

    public float getHealth() {
        Float h = getEntityData().get(DATA_HEALTH_ID);
        return h == null ? 0 : h;
    }

    public void setHealth(float health) {
        getEntityData().set(DATA_HEALTH_ID, Math.max(0, Math.min(health, getMaxHealth())));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute.value());
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getAttribute(attribute);
        return instance == null ? 0 : instance.getValue();
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0;
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0;
    }

    public boolean isSleeping() {
        return sleeping;
    }

    public void setSleeping(boolean sleeping) {
        this.sleeping = sleeping;
    }

    public Brain<?> getBrain() {
        return brain;
    }

    // ---- damage and death ----

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isRemoved() || isDeadOrDying()) return false;
        // Invulnerable entities take no damage at all in this stub, unlike Minecraft, where damage
        // sources that bypass invulnerability and creative-mode players can still hurt them.
        if (isInvulnerable()) return false;
        actuallyHurt(source, amount);
        return true;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        LivingDamageEvent.Pre event = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, amount));
        // The damage from the event is taken from health as it is in this stub, unlike Minecraft,
        // which first reduces it by armour, enchantments and absorption and respects the hurt
        // cooldown.
        float damage = event.getNewDamage();
        if (damage <= 0) return;
        setHealth(getHealth() - damage);
        if (isDeadOrDying()) die(source);
    }

    public void die(DamageSource source) {
        if (dead) return;
        dead = true;
        dropAllDeathLoot(source);
        // The entity is removed as soon as it dies in this stub, unlike Minecraft, which keeps it
        // in the level for its death animation and removes it about 20 ticks later.
        remove(RemovalReason.KILLED);
    }

    protected void dropAllDeathLoot(DamageSource source) {
    }

    // ---- effects ----

    public boolean addEffect(MobEffectInstance effect) {
        MobEffectInstance old = effects.get(effect.getEffect().value());
        // A new effect whose amplifier is equal or higher replaces the old one outright in this
        // stub, so a shorter duration can overwrite a longer one, unlike Minecraft, which merges
        // the two and keeps the longer duration.
        if (old != null && old.getAmplifier() > effect.getAmplifier()) return false;
        effects.put(effect.getEffect().value(), effect);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return effects.containsKey(effect.value());
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return effects.get(effect.value());
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return effects.remove(effect.value()) != null;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return effects.values();
    }

    // ---- equipment ----

    public ItemStack getItemInHand(InteractionHand hand) {
        return handItems.get(hand.ordinal());
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        handItems.set(hand.ordinal(), stack);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    // ---- ticking ----

    @Override
    public void tick() {
        super.tick();
        List<MobEffect> expired = new ArrayList<>();
        for (Map.Entry<MobEffect, MobEffectInstance> e : effects.entrySet()) {
            if (!e.getValue().tick()) expired.add(e.getKey());
        }
        expired.forEach(effects::remove);
    }

    // ---- saving ----

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", getHealth());
        ListTag attrs = new ListTag();
        for (AttributeInstance a : attributes.values()) {
            CompoundTag t = new CompoundTag();
            t.putString("id", BuiltInRegistries.ATTRIBUTE.getKey(a.getAttribute().value()).toString());
            t.putDouble("base", a.getBaseValue());
            attrs.add(t);
        }
        tag.put("attributes", attrs);
        ListTag list = new ListTag();
        for (MobEffectInstance e : effects.values()) list.add(e.save());
        tag.put("active_effects", list);
        tag.put("HandItems", saveItems(handItems));
        tag.put("ArmorItems", saveItems(armorItems));
        tag.putBoolean("Sleeping", sleeping);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        ListTag attrs = tag.getList("attributes", 10);
        for (int i = 0; i < attrs.size(); i++) {
            CompoundTag t = attrs.getCompound(i);
            Attribute a = BuiltInRegistries.ATTRIBUTE.get(ResourceLocation.tryParse(t.getString("id")));
            if (attributes.containsKey(a)) attributes.get(a).setBaseValue(t.getDouble("base"));
        }
        if (tag.contains("Health", 99)) setHealth(tag.getFloat("Health"));
        effects.clear();
        ListTag list = tag.getList("active_effects", 10);
        for (int i = 0; i < list.size(); i++) {
            MobEffectInstance e = MobEffectInstance.load(list.getCompound(i));
            if (e != null) effects.put(e.getEffect().value(), e);
        }
        loadItems(tag.getList("HandItems", 10), handItems);
        loadItems(tag.getList("ArmorItems", 10), armorItems);
        sleeping = tag.getBoolean("Sleeping");
    }

    protected ListTag saveItems(List<ItemStack> items) {
        ListTag list = new ListTag();
        for (ItemStack s : items) list.add(s.saveOptional(registryAccess()));
        return list;
    }

    protected void loadItems(ListTag list, List<ItemStack> items) {
        for (int i = 0; i < items.size() && i < list.size(); i++) {
            items.set(i, ItemStack.parseOptional(registryAccess(), list.getCompound(i)));
        }
    }

    // ---- Sable's movement extension ----

    @Override
    public Vector3d sable$getInheritedVelocity() {
        return inheritedVelocity;
    }
}
