// Stand-in for Minecraft's ServerLevel: an in-memory level of block entities in chunks, with a game
// time the host advances.
package net.minecraft.server.level;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.level.LevelEvent;

public class ServerLevel extends Level {
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private long gameTime;

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    @Override
    public long m_46467_() {
        return gameTime;
    }

    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    public List<BlockEntity> blockEntities() {
        return List.copyOf(blockEntities.values());
    }

    /**
     * Only advances the game time, unlike Minecraft's level tick, which also ticks block entities.
     */
    public void tick() {
        gameTime++;
    }

    /**
     * Puts the block entity in its chunk, replacing the one at its position. Forge gathers its
     * capabilities once it is in the level, then it loads.
     */
    public void setBlockEntity(BlockEntity be) {
        removeBlockEntity(be.m_58899_());
        be.setLevel(this);
        blockEntities.put(be.m_58899_(), be);
        chunkSource.load(be.m_58899_()).m_5928_().add(be.m_58899_());
        MinecraftForge.EVENT_BUS.post(new AttachCapabilitiesEvent<>(be));
        be.onLoad();
    }

    /**
     * Drops the block entity from the level, then marks it removed.
     */
    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be == null) {
            return;
        }
        chunkSource.load(pos).m_5928_().remove(pos);
        be.setRemoved();
    }

    /**
     * Posts ChunkEvent.Unload, then unloads the chunk with its block entities.
     */
    public void unloadChunk(int x, int z) {
        LevelChunk chunk = chunkSource.m_7131_(x, z);
        if (chunk == null) {
            return;
        }
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Unload(chunk, this));
        for (BlockPos pos : List.copyOf(chunk.m_5928_())) {
            removeBlockEntity(pos);
        }
        chunkSource.unload(x, z);
    }

    public void unload() {
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(this));
    }
}
