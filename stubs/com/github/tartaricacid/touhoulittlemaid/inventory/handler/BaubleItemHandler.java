// Stand-in for the maid mod's BaubleItemHandler (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.inventory.handler;

import net.neoforged.neoforge.items.ItemStackHandler;

/** A maid's bauble slots (rows of five, unlocked by favorability in the GUIs). */
public class BaubleItemHandler extends ItemStackHandler {
    public BaubleItemHandler(int size) {
        super(size);
    }
}
