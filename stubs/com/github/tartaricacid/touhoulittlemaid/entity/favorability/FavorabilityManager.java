// Stand-in for the maid mod's FavorabilityManager (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.entity.favorability;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

/** A maid's favorability levels 0..3 at 0/64/192/384 points; each level adds health and attack. */
public class FavorabilityManager {
    private static final int[] LEVEL_POINTS = {0, 64, 192, 384};
    private final EntityMaid maid;

    public FavorabilityManager(EntityMaid maid) {
        this.maid = maid;
    }

    public static int maxPoint() {
        return LEVEL_POINTS[LEVEL_POINTS.length - 1];
    }

    public int getLevel() {
        int level = 0;
        while (level + 1 < LEVEL_POINTS.length && maid.getFavorability() >= LEVEL_POINTS[level + 1]) level++;
        return level;
    }

    /** Progress towards the next level, 0..1 (1 at the top level). */
    public double getLevelPercent() {
        int level = getLevel();
        if (level == LEVEL_POINTS.length - 1) return 1;
        return (double) (maid.getFavorability() - LEVEL_POINTS[level]) / (LEVEL_POINTS[level + 1] - LEVEL_POINTS[level]);
    }

    public void max() {
        maid.setFavorability(maxPoint());
    }

    public float getHealthByLevel(int level) {
        return 20 + 10 * level;
    }

    public float getAttackByLevel(int level) {
        return 1 + level;
    }
}
