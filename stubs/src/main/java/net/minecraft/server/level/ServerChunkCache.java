// Stand-in for Minecraft's ServerChunkCache: the loaded chunks of a level.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final Map<List<Integer>, LevelChunk> chunks = new HashMap<>();

    /**
     * The chunk if it is loaded, else null.
     */
    public LevelChunk m_7131_(int x, int z) {
        return chunks.get(List.of(x, z));
    }

    LevelChunk load(BlockPos pos) {
        return chunks.computeIfAbsent(List.of(pos.m_123341_() >> 4, pos.m_123343_() >> 4),
                key -> new LevelChunk(new ChunkPos(key.get(0), key.get(1))));
    }

    void unload(int x, int z) {
        chunks.remove(List.of(x, z));
    }
}
