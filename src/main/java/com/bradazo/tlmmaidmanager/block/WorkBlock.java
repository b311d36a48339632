package com.bradazo.tlmmaidmanager.block;

import com.bradazo.tlmmaidmanager.compat.sable.SableCompat;
import com.bradazo.tlmmaidmanager.world.WorkBlockData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** 座子：放下时登记并强加载周围区块，拾起/摧毁时释放。 */
public class WorkBlock extends Block {

    public WorkBlock() {
        super(Properties.of().strength(1.5F));
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Only a real change to this block counts, and during a Sable assembly the move into the
        // plot grid is left to SableCompat's endAssembly.
        if (!(level instanceof ServerLevel serverLevel) || oldState.is(this)
                || SableCompat.isAssemblyInProgress(serverLevel)) return;
        SableCompat.onWorkBlockPlaced(serverLevel, pos);
        // A block on a sub-level sits in the plot grid: the chunks around where it is shown are
        // forced instead, and none when that place can't be resolved.
        Vec3 visible = SableCompat.getWorkBlockVisiblePos(serverLevel, pos);
        boolean plot = SableCompat.isPlotGridPos(serverLevel, pos);
        WorkBlockData.get(serverLevel).onBlockPlaced(serverLevel, pos, !plot || visible != null,
                visible != null ? BlockPos.containing(visible) : pos);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!(level instanceof ServerLevel serverLevel) || newState.is(this)
                || SableCompat.isAssemblyInProgress(serverLevel)) return;
        WorkBlockData.get(serverLevel).onBlockRemoved(serverLevel, pos);
        SableCompat.onWorkBlockRemoved(serverLevel, pos);
    }
}
