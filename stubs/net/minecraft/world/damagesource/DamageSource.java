// Stand-in for Minecraft's DamageSource (plain host stand-in written from the mod's callers).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/** What hurt an entity: a kind (e.g. "generic", "player", "inFire") and the entity behind it, if any. */
public class DamageSource {
    private final String msgId;
    private final Entity entity;

    public DamageSource(String msgId, Entity entity) {
        this.msgId = msgId;
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

    public boolean isFire() {
        return msgId.equals("inFire") || msgId.equals("onFire") || msgId.equals("lava");
    }

}
