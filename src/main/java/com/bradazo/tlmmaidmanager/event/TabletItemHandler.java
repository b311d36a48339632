/*
 * Rescues maid manager item entities that fall far into the void by teleporting them onto the top
 * block of the overworld's (0, 0) column, from whichever dimension they fell.
 */
package com.bradazo.tlmmaidmanager.event;

import com.bradazo.tlmmaidmanager.init.InitItems;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public final class TabletItemHandler {
    private TabletItemHandler() {
    }

    /**
     * 管理手册掉入虚空时拉回主世界。
     * 仅在 y 低于最低建筑高度 64 格时执行传送。
     */
    public static void onItemEntityTick(EntityTickEvent.Pre event) {
        if (!(event.getEntity() instanceof ItemEntity item)) {
            return;
        }
        if (!item.getItem().is(InitItems.MAID_MANAGER.get())) {
            return;
        }
        // Example: with a minimum build height of -64, the item is moved only once y drops below
        // -128.
        if (!(item.getY() < item.level().getMinBuildHeight() - 64)) {
            return;
        }
        if (!(item.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        ServerLevel overworld = serverLevel.getServer().overworld();
        if (overworld == null) {
            return;
        }

        // Loads the origin chunk so the heightmap lookups below read its terrain.
        overworld.getChunk(0, 0);

        int topY = overworld.getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0);
        if (topY <= overworld.getMinBuildHeight() + 1) {
            topY = overworld.getHeight(Heightmap.Types.WORLD_SURFACE, 0, 0);
        }
        // If both heightmaps sit at the floor, as with an empty column, the target falls back to y
        // 64.
        if (topY <= overworld.getMinBuildHeight() + 1) {
            topY = 64;
        }

        item.teleportTo(
                overworld,
                0.5D,
                topY + 1.0D,
                0.5D,
                Set.of(),
                item.getYRot(),
                item.getXRot()
        );
    }
}
