/*
 * Decides whether a transmitter block entity has another transmitter of the exact same class,
 * channel and password within a distance limit on the server. hasMatchingPeer checks a per-entity
 * cache keyed on game time and query, so repeated calls in one tick scan only once.
 * scanForMatchingPeer covers every chunk overlapping the square around the origin and tests each
 * block entity position against the squared range. Channel and password come from reflective
 * getters, falling back to persistent data.
 */
package com.jalvedex.cettweaks.util;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

public final class RangeUtils {
    // Scan results per block entity, reused while game time and query stay the same.
    private static final Map<BlockEntity, PeerCacheEntry> PEER_CACHE = new WeakHashMap<>();

    private RangeUtils() {
    }

    public static boolean isUnlimited(int range) {
        return range < 0;
    }

    public static boolean isWithinRange(BlockPos from, BlockPos to, int range) {
        if (range < 0) {
            return true;
        }
        // Widening to long before squaring keeps ranges above 46340 from overflowing. For example,
        // range 20 allows a value up to 400.
        long max = (long) range * (long) range;
        return from.m_123331_(to) <= max;
    }

    public static boolean hasMatchingPeer(BlockEntity self, int channel, String password, int range) {
        if (range < 0) {
            return true;
        }

        // Outside a ServerLevel no scan is done and the answer is always true.
        if (!(self.m_58904_() instanceof ServerLevel serverLevel)) {
            return true;
        }

        long gameTime = serverLevel.m_46467_();
        PeerCacheEntry cached = PEER_CACHE.get(self);
        // A hit needs the same tick and the same channel, range and password. Any change forces a
        // fresh scan.
        if (cached != null
                && cached.gameTime == gameTime
                && cached.channel == channel
                && cached.range == range
                && Objects.equals(cached.password, password)) {
            return cached.result;
        }

        boolean result = scanForMatchingPeer(self, serverLevel, channel, password, range);
        PEER_CACHE.put(self, new PeerCacheEntry(gameTime, channel, range, password, result));
        return result;
    }

    private static boolean scanForMatchingPeer(BlockEntity self, ServerLevel level, int channel, String password, int range) {
        BlockPos origin = self.m_58899_();
        String expectedClassName = self.getClass().getName();

        // Chunk bounds use floorDiv so negative coordinates round down. For example, x = 5 with
        // range 20 gives floorDiv(-15, 16) = -1 and floorDiv(25, 16) = 1, so chunks -1 to 1.
        int minChunkX = Math.floorDiv(origin.m_123341_() - range, 16);
        int maxChunkX = Math.floorDiv(origin.m_123341_() + range, 16);
        int minChunkZ = Math.floorDiv(origin.m_123343_() - range, 16);
        int maxChunkZ = Math.floorDiv(origin.m_123343_() + range, 16);

        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                LevelChunk chunk = level.m_7726_().m_7131_(chunkX, chunkZ);
                // Chunks that the chunk source returns as null are skipped rather than loaded.
                if (chunk == null) {
                    continue;
                }

                for (BlockPos bePos : chunk.m_5928_()) {
                    // The origin itself is excluded, as are positions in the scanned square that
                    // lie beyond the range.
                    if (bePos.equals(origin) || !isWithinRange(origin, bePos, range)) {
                        continue;
                    }
                    BlockEntity other = level.m_7702_(bePos);
                    if (other == null || other.m_58901_()) {
                        continue;
                    }
                    // Only the exact same runtime class matches, so subclasses or other
                    // transmitter kinds never count as peers.
                    if (!other.getClass().getName().equals(expectedClassName)) {
                        continue;
                    }

                    int otherChannel = getChannel(other);
                    String otherPassword = getPassword(other);
                    // The scan stops at the first matching peer, and passwords compare
                    // null-safely.
                    if (otherChannel == channel && Objects.equals(otherPassword, password)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public static int getChannel(BlockEntity blockEntity) {
        try {
            Method method = findMethod(blockEntity.getClass(), "getChannel");
            if (method != null) {
                Object result = method.invoke(blockEntity);
                // A non-Integer result falls through to persistent data just like a missing
                // method.
                if (result instanceof Integer i) {
                    return i;
                }
            }
        } catch (ReflectiveOperationException t) {
            // fall through to persistent data fallback
        }

        // Fallback reads the "channel" int from the block entity's persistent data.
        return blockEntity.getPersistentData().m_128451_("channel");
    }

    public static String getPassword(BlockEntity blockEntity) {
        try {
            Method method = findMethod(blockEntity.getClass(), "getPassword");
            if (method != null) {
                Object result = method.invoke(blockEntity);
                if (result instanceof String s) {
                    return s;
                }
            }
        } catch (ReflectiveOperationException t) {
            // fall through to persistent data fallback
        }

        // Fallback reads the "password" string from the block entity's persistent data.
        return blockEntity.getPersistentData().m_128461_("password");
    }

    /**
     * Same lookup order as the mixin's helper, but only for no-argument methods.
     */
    private static Method findMethod(Class<?> start, String name) {
        Class<?> current = start;
        while (current != null) {
            try {
                var method = current.getDeclaredMethod(name);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
                current = current.getSuperclass();
            }
        }
        try {
            var method = start.getMethod(name);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException ignored) {
            return null;
        }
    }

    /**
     * The query fields are stored with the result so a cached answer is reused only for an
     * identical query in the same tick.
     */
    private record PeerCacheEntry(long gameTime, int channel, int range, String password, boolean result) {
    }
}
