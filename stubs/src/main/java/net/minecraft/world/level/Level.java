// Stand-in for Minecraft's Level: the members the mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level implements LevelAccessor {
    public abstract BlockEntity m_7702_(BlockPos pos);

    public abstract long m_46467_();

    /**
     * Sends a block update to clients; there are none here.
     */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }
}
