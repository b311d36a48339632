// Stand-in for the maid mod's EntityMaid (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.entity.passive;

import com.github.tartaricacid.touhoulittlemaid.api.backpack.IMaidBackpack;
import com.github.tartaricacid.touhoulittlemaid.api.event.MaidDeathEvent;
import com.github.tartaricacid.touhoulittlemaid.api.event.MaidTamedEvent;
import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.ai.brain.MaidSchedule;
import com.github.tartaricacid.touhoulittlemaid.entity.ai.brain.task.MaidUpdateActivityFromSchedule;
import com.github.tartaricacid.touhoulittlemaid.entity.backpack.BackpackManager;
import com.github.tartaricacid.touhoulittlemaid.entity.favorability.FavorabilityManager;
import com.github.tartaricacid.touhoulittlemaid.entity.item.EntityTombstone;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.github.tartaricacid.touhoulittlemaid.init.InitEntities;
import com.github.tartaricacid.touhoulittlemaid.inventory.container.task.TaskConfigContainer;
import com.github.tartaricacid.touhoulittlemaid.inventory.handler.BaubleItemHandler;
import com.github.tartaricacid.touhoulittlemaid.world.data.MaidInfo;
import com.github.tartaricacid.touhoulittlemaid.world.data.MaidWorldData;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * A maid: owned by a player, set to a task, following a day/night schedule (optionally near her home
 * positions), with a favorability level, an inventory opened by her backpack type, baubles, and a GUI
 * her owner opens with an empty hand. When she dies she leaves a tombstone holding her items.
 */
public class EntityMaid extends TamableAnimal {
    /**
     * In this stub the type is made from the constructor reference alone, with no size, mob
     * category or tracking range, while the maid mod builds it with EntityType.Builder, which sets
     * these.
     */
    public static final EntityType<EntityMaid> TYPE = new EntityType<>(EntityMaid::new);
    public static final String DEFAULT_MODEL_ID = "touhou_little_maid:hakurei_reimu";

    private IMaidTask task = TaskManager.getIdleTask();
    private int favorability;
    private int experience;
    private MaidSchedule schedule = MaidSchedule.DAY;
    private boolean homeMode;
    private boolean pickup = true;
    private boolean rideable = true;
    private boolean struckByLightning;
    private String modelId = DEFAULT_MODEL_ID;
    private IMaidBackpack backpack = BackpackManager.getEmptyBackpack();
    private final ItemStackHandler maidInv = new ItemStackHandler(36);
    private final BaubleItemHandler maidBauble = new BaubleItemHandler(30);
    private final SchedulePos schedulePos = new SchedulePos();
    private final FavorabilityManager favorabilityManager = new FavorabilityManager(this);
    private final MaidUpdateActivityFromSchedule scheduleBehavior = new MaidUpdateActivityFromSchedule();

    public EntityMaid(EntityType<EntityMaid> type, Level level) {
        super(type, level);
    }

    public EntityMaid(Level level) {
        this(TYPE, level);
    }

    // ---- task and schedule ----

    public IMaidTask getTask() {
        return task;
    }

    public void setTask(IMaidTask task) {
        this.task = task;
        if (level() instanceof ServerLevel sl) refreshBrain(sl);
    }

    public MaidSchedule getSchedule() {
        return schedule;
    }

    public void setSchedule(MaidSchedule schedule) {
        this.schedule = schedule;
    }

    /** The activity her schedule asks for now: day time is 0..12000 of each 24000-tick day. */
    public Activity getScheduleDetail() {
        boolean day = level().getDayTime() % 24000L < 12000L;
        return switch (schedule) {
            case DAY -> day ? Activity.WORK : Activity.REST;
            case NIGHT -> day ? Activity.REST : Activity.WORK;
            case ALL -> Activity.WORK;
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public Brain<EntityMaid> getBrain() {
        return (Brain<EntityMaid>) brain;
    }

    /** A fresh brain, set at once to what her schedule asks for. */
    public void refreshBrain(ServerLevel level) {
        brain = new Brain<EntityMaid>();
        MaidUpdateActivityFromSchedule.updateActivityFromSchedule(level, this, getBrain(), level.getGameTime());
    }

    public boolean canBrainMoving() {
        return !isMaidInSittingPose() && !isPassenger();
    }

    @Override
    public void tick() {
        super.tick();
        if (level() instanceof ServerLevel sl && isAlive()) scheduleBehavior.tryStart(sl, this, sl.getGameTime());
    }

    // ---- modes ----

    public boolean isHomeModeEnable() {
        return homeMode;
    }

    public void setHomeModeEnable(boolean enable) {
        homeMode = enable;
    }

    public SchedulePos getSchedulePos() {
        return schedulePos;
    }

    public boolean isPickup() {
        return pickup;
    }

    public void setPickup(boolean pickup) {
        this.pickup = pickup;
    }

    public boolean isRideable() {
        return rideable;
    }

    public void setRideable(boolean rideable) {
        this.rideable = rideable;
    }

    public boolean isMaidInSittingPose() {
        return isInSittingPose();
    }

    // ---- favorability, experience, looks ----

    public int getFavorability() {
        return favorability;
    }

    /** Sets the points (0..max); her max health and attack follow the level they give. */
    public void setFavorability(int favorability) {
        this.favorability = Math.max(0, Math.min(favorability, FavorabilityManager.maxPoint()));
        int level = favorabilityManager.getLevel();
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(favorabilityManager.getHealthByLevel(level) + (struckByLightning ? 20 : 0));
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(favorabilityManager.getAttackByLevel(level));
        if (getHealth() > getMaxHealth()) setHealth(getMaxHealth());
    }

    public FavorabilityManager getFavorabilityManager() {
        return favorabilityManager;
    }

    public int getExperience() {
        return experience;
    }

    public boolean isStruckByLightning() {
        return struckByLightning;
    }

    public String getModelId() {
        return modelId;
    }

    // ---- inventories ----

    public IMaidBackpack getMaidBackpackType() {
        return backpack;
    }

    public void setMaidBackpackType(IMaidBackpack backpack) {
        this.backpack = backpack;
    }

    public ItemStackHandler getMaidInv() {
        return maidInv;
    }

    public BaubleItemHandler getMaidBauble() {
        return maidBauble;
    }

    public IItemHandler getArmorInvWrapper() {
        return listHandler(armorItems);
    }

    public IItemHandler getHandsInvWrapper() {
        return listHandler(handItems);
    }

    private static IItemHandlerModifiable listHandler(List<ItemStack> list) {
        return new IItemHandlerModifiable() {
            @Override
            public int getSlots() {
                return list.size();
            }

            @Override
            public ItemStack getStackInSlot(int slot) {
                return list.get(slot);
            }

            @Override
            public void setStackInSlot(int slot, ItemStack stack) {
                list.set(slot, stack);
            }
        };
    }

    // ---- interaction ----

    /** Her owner with an empty hand opens her GUI; anything else passes on (to the held item). */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // In this stub only the owner's empty-hand click does anything, while the maid mod's own
        // interaction also acts on items held in the player's hand.
        if (!isOwnedBy(player) || !player.getItemInHand(hand).isEmpty()) return InteractionResult.PASS;
        if (player instanceof ServerPlayer sp) openMaidGui(sp);
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    public void openMaidGui(ServerPlayer player) {
        openMaidGui(player, 0);
    }

    /** Tab 0 is her backpack GUI, tab 1 her task configuration. */
    public void openMaidGui(ServerPlayer player, int tabIndex) {
        int entityId = getId();
        player.openMenu(new SimpleMenuProvider((id, inv, p) -> tabIndex == 1 ? new TaskConfigContainer(id, inv, entityId)
                : BackpackManager.createContainer(backpack, id, inv, entityId), getDisplayName()), buf -> buf.writeInt(entityId));
    }

    @Override
    public void tame(Player player) {
        super.tame(player);
        NeoForge.EVENT_BUS.post(new MaidTamedEvent(this, player));
    }

    public void spawnExplosionParticle() {
        if (level() instanceof ServerLevel sl) sl.sendParticles(ParticleTypes.POOF, getX(), getY() + 0.5, getZ(), 20, 0.5, 0.5, 0.5, 0.05);
    }

    // ---- death ----

    /** MaidDeathEvent first (cancelled: she lives on); then her items go into a tombstone where she fell. */
    @Override
    public void die(DamageSource source) {
        if (dead || NeoForge.EVENT_BUS.post(new MaidDeathEvent(this, source)).isCanceled()) return;
        if (level() instanceof ServerLevel sl) {
            List<ItemStack> stacks = new ArrayList<>();
            for (IItemHandler h : List.of(maidInv, maidBauble, getHandsInvWrapper(), getArmorInvWrapper())) {
                for (int i = 0; i < h.getSlots(); i++) {
                    if (!h.getStackInSlot(i).isEmpty()) stacks.add(h.getStackInSlot(i));
                    ((IItemHandlerModifiable) h).setStackInSlot(i, ItemStack.EMPTY);
                }
            }
            EntityTombstone tombstone = InitEntities.TOMBSTONE.get().create(sl);
            tombstone.setup(getOwnerUUID(), getDisplayName(), stacks);
            tombstone.moveTo(getX(), getY(), getZ());
            sl.addFreshEntity(tombstone);
            MaidWorldData data = MaidWorldData.get(sl);
            data.removeMaidInfo(getUUID());
            if (getOwnerUUID() != null) data.addTombstone(getOwnerUUID(), MaidInfo.of(tombstone, getDisplayName()));
        }
        super.die(source);
    }

    // ---- saving ----

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putString("MaidTask", task.getUid().toString());
        tag.putInt("MaidFavorability", favorability);
        tag.putInt("MaidExperience", experience);
        tag.putString("model_id", modelId);
        tag.putString("MaidSchedule", schedule.name());
        tag.putBoolean("MaidHomeMode", homeMode);
        tag.putBoolean("MaidPickup", pickup);
        tag.putBoolean("MaidRideable", rideable);
        tag.putBoolean("StruckByLightning", struckByLightning);
        tag.putString("MaidBackpackType", backpack.getId().toString());
        tag.put("MaidInventory", maidInv.serializeNBT(registryAccess()));
        tag.put("MaidBauble", maidBauble.serializeNBT(registryAccess()));
        tag.put("MaidSchedulePos", schedulePos.save());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        ResourceLocation uid = ResourceLocation.tryParse(tag.getString("MaidTask"));
        task = uid == null ? TaskManager.getIdleTask() : TaskManager.findTask(uid).orElse(TaskManager.getIdleTask());
        favorability = tag.getInt("MaidFavorability");
        experience = tag.getInt("MaidExperience");
        if (tag.contains("model_id", 8)) modelId = tag.getString("model_id");
        if (tag.contains("MaidSchedule", 8)) schedule = MaidSchedule.valueOf(tag.getString("MaidSchedule"));
        homeMode = tag.getBoolean("MaidHomeMode");
        pickup = !tag.contains("MaidPickup") || tag.getBoolean("MaidPickup");
        rideable = !tag.contains("MaidRideable") || tag.getBoolean("MaidRideable");
        struckByLightning = tag.getBoolean("StruckByLightning");
        ResourceLocation backpackId = ResourceLocation.tryParse(tag.getString("MaidBackpackType"));
        backpack = BackpackManager.findBackpack(backpackId).orElse(BackpackManager.getEmptyBackpack());
        maidInv.deserializeNBT(registryAccess(), tag.getCompound("MaidInventory"));
        maidBauble.deserializeNBT(registryAccess(), tag.getCompound("MaidBauble"));
        schedulePos.load(tag.getCompound("MaidSchedulePos"));
    }
}
