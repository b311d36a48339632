/*
 * Registers the work block and its block item under the tlm_maid_manager namespace, each through
 * its own deferred register.
 */
package com.bradazo.tlmmaidmanager.init;

import com.bradazo.tlmmaidmanager.block.WorkBlock;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class InitBlocks {
    private InitBlocks() {}

    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("tlm_maid_manager");

    public static final DeferredBlock<WorkBlock> WORK_BLOCK =
            BLOCKS.register("work_block", WorkBlock::new);

    /**
     * This is a separate item register from InitItems.ITEMS in the same namespace, so item ids
     * across both must not repeat.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("tlm_maid_manager");

    /**
     * The supplier reads WORK_BLOCK only when items are registered, by which point blocks already
     * exist; the item uses the same work_block id in the item registry.
     */
    public static final DeferredItem<BlockItem> WORK_BLOCK_ITEM =
            ITEMS.register("work_block",
                    () -> new BlockItem(WORK_BLOCK.get(), new Item.Properties()));
}
