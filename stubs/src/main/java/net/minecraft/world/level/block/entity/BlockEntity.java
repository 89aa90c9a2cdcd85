// Stand-in for Minecraft's BlockEntity, with Forge's persistent data and onLoad hook.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final BlockPos pos;
    private final BlockState state = new BlockState();
    private final CompoundTag persistentData = new CompoundTag();
    private Level level;
    private boolean removed;

    public BlockEntity(BlockPos pos) {
        this.pos = pos;
    }

    public Level m_58904_() {
        return level;
    }

    public BlockPos m_58899_() {
        return pos;
    }

    public BlockState m_58900_() {
        return state;
    }

    public boolean m_58901_() {
        return removed;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    /**
     * Marks the chunk for saving; nothing is saved here.
     */
    public void m_6596_() {
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    /**
     * Forge's hook, called once the block entity is in its level.
     */
    public void onLoad() {
    }

    public void setRemoved() {
        removed = true;
    }
}
