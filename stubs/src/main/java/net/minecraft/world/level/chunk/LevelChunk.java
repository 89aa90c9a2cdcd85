// Stand-in for Minecraft's LevelChunk: a loaded chunk and the positions of its block entities.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

public class LevelChunk extends ChunkAccess {
    private final ChunkPos pos;
    private final Set<BlockPos> blockEntityPositions = new LinkedHashSet<>();

    public LevelChunk(ChunkPos pos) {
        this.pos = pos;
    }

    @Override
    public ChunkPos m_7697_() {
        return pos;
    }

    /**
     * The live set, unlike Minecraft, which returns a fresh copy.
     */
    public Set<BlockPos> m_5928_() {
        return blockEntityPositions;
    }
}
