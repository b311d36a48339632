// Stand-in for the maid mod's MaidSchedule (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.entity.ai.brain;

/** When a maid works: by day, by night, or all the time. */
public enum MaidSchedule {
    DAY, NIGHT, ALL
}
