/*
 * Keeps, per level, the set of managed transmitter block entities, a set of positions marked as
 * pending removal, and a revision counter. Entries join through register, touch or the
 * capability-attach event and leave through unregister, touch, purgePosition, chunk and level
 * unload events, or the filtering done by snapshot. isUsable decides membership: an entity counts
 * only while m_58901_ is false, it belongs to the given level, its position is not pending removal
 * and m_7702_ still returns it there. Additions and removals in either set increment the revision,
 * which TransmitterNetworkHelper compares to decide when its cached clusters must be rebuilt.
 */
package com.jalvedex.cettweaks.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class TransmitterRegistry {
    /**
     * Inner sets come from ConcurrentHashMap.newKeySet, whose iterators do not throw
     * ConcurrentModificationException during the removeIf and iteration below.
     */
    private static final Map<Level, Set<BlockEntity>> REGISTRY = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<Level, Long> REVISIONS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<Level, Set<BlockPos>> PENDING_REMOVALS = Collections.synchronizedMap(new WeakHashMap<>());

    private TransmitterRegistry() {
    }

    /**
     * Only usable entities are added, and the revision moves only when the set actually changed,
     * so repeated calls for one entity leave caches valid.
     */
    public static void register(BlockEntity be) {
        if (!isUsable(be != null ? be.m_58904_() : null, be)) {
            return;
        }

        Set<BlockEntity> set = REGISTRY.computeIfAbsent(be.m_58904_(), level -> ConcurrentHashMap.newKeySet());
        if (set.add(be)) {
            bumpRevision(be.m_58904_());
        }
    }

    public static void unregister(BlockEntity be) {
        if (be == null || be.m_58904_() == null) {
            return;
        }

        Set<BlockEntity> set = REGISTRY.get(be.m_58904_());
        if (set == null) {
            return;
        }

        if (set.remove(be)) {
            bumpRevision(be.m_58904_());
        }
    }

    /**
     * Called on every key lookup by TransmitterNetworkHelper, it adds an entity that has become
     * usable or drops one that no longer qualifies.
     */
    public static void touch(BlockEntity be) {
        if (be == null || be.m_58904_() == null) {
            return;
        }

        if (isUsable(be.m_58904_(), be)) {
            register(be);
        } else {
            unregister(be);
        }
    }

    /**
     * Marking makes isUsable reject any entity at this position, though its registry entry stays
     * until snapshot, touch or purgePosition drops it.
     */
    public static void markPendingRemoval(Level level, BlockPos pos) {
        if (level == null || pos == null) {
            return;
        }

        Set<BlockPos> set = PENDING_REMOVALS.computeIfAbsent(level, ignored -> ConcurrentHashMap.newKeySet());
        if (set.add(pos.m_7949_())) {
            bumpRevision(level);
        }
    }

    public static void clearPendingRemoval(Level level, BlockPos pos) {
        if (level == null || pos == null) {
            return;
        }

        Set<BlockPos> set = PENDING_REMOVALS.get(level);
        if (set == null) {
            return;
        }

        // An emptied set is removed so no empty per-level set is kept.
        if (set.remove(pos)) {
            if (set.isEmpty()) {
                PENDING_REMOVALS.remove(level);
            }
            bumpRevision(level);
        }
    }

    public static boolean isPendingRemoval(Level level, BlockPos pos) {
        if (level == null || pos == null) {
            return false;
        }
        Set<BlockPos> set = PENDING_REMOVALS.get(level);
        return set != null && set.contains(pos);
    }

    /**
     * Besides entries at pos, null entries and entries whose level differs are dropped too.
     */
    public static void purgePosition(Level level, BlockPos pos) {
        if (level == null || pos == null) {
            return;
        }

        Set<BlockEntity> set = REGISTRY.get(level);
        if (set == null || set.isEmpty()) {
            return;
        }

        boolean removedAny = set.removeIf(be -> be == null
                || be.m_58904_() != level
                || pos.equals(be.m_58899_()));
        if (removedAny) {
            bumpRevision(level);
        }
    }

    /**
     * Returns a new list of usable entries and removes unusable ones from the registry, bumping
     * the revision once per call when any were dropped.
     */
    public static List<BlockEntity> snapshot(Level level) {
        if (level == null) {
            return List.of();
        }

        Set<BlockEntity> set = REGISTRY.get(level);
        if (set == null || set.isEmpty()) {
            return List.of();
        }

        ArrayList<BlockEntity> result = new ArrayList<>(set.size());
        ArrayList<BlockEntity> stale = new ArrayList<>();

        for (BlockEntity be : set) {
            if (!isUsable(level, be)) {
                stale.add(be);
                continue;
            }
            result.add(be);
        }

        if (!stale.isEmpty()) {
            set.removeAll(stale);
            bumpRevision(level);
        }

        return result;
    }

    public static long getRevision(Level level) {
        return REVISIONS.getOrDefault(level, 0L);
    }

    /**
     * An object that fails isUsable at attach time is skipped here and only joins once touch finds
     * it usable.
     */
    @SubscribeEvent
    public static void onAttachBlockEntity(AttachCapabilitiesEvent<BlockEntity> event) {
        register(event.getObject());
    }

    @SubscribeEvent
    public static void onChunkUnload(ChunkEvent.Unload event) {
        if (!(event.getLevel() instanceof Level level)) {
            return;
        }

        Set<BlockEntity> set = REGISTRY.get(level);
        if (set == null || set.isEmpty()) {
            return;
        }

        // Chunk coordinates are block coordinates shifted right by 4: x=35 gives chunk 2 and x=-1
        // gives chunk -1.
        ChunkPos chunkPos = event.getChunk().m_7697_();
        int chunkX = chunkPos.f_45578_;
        int chunkZ = chunkPos.f_45579_;

        // && binds tighter than ||, so an entry is removed when null, in another level, m_58901_
        // is true, or both its x and z fall in the unloaded chunk.
        boolean removedAny = set.removeIf(be -> be == null
                || be.m_58904_() != level
                || be.m_58901_()
                || (be.m_58899_().m_123341_() >> 4) == chunkX
                && (be.m_58899_().m_123343_() >> 4) == chunkZ);
        if (removedAny) {
            bumpRevision(level);
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // All three maps lose the level's state; no bump is needed since its revision entry goes
        // as well.
        if (event.getLevel() instanceof Level level) {
            REGISTRY.remove(level);
            REVISIONS.remove(level);
            PENDING_REMOVALS.remove(level);
        }
    }

    /**
     * Order runs from null and identity checks to the class name, pending removal and finally the
     * lookup at the entity's position.
     */
    private static boolean isUsable(Level level, BlockEntity be) {
        if (level == null || be == null) {
            return false;
        }
        if (be.m_58901_() || be.m_58904_() != level) {
            return false;
        }
        if (!isManagedTransmitter(be)) {
            return false;
        }
        if (isPendingRemoval(level, be.m_58899_())) {
            return false;
        }
        return level.m_7702_(be.m_58899_()) == be;
    }

    /**
     * A level's first bump yields 1, since absent revisions read as 0.
     */
    private static void bumpRevision(Level level) {
        REVISIONS.put(level, REVISIONS.getOrDefault(level, 0L) + 1L);
    }

    /**
     * Matches exact class names only, so subclasses of the three types are not managed.
     */
    private static boolean isManagedTransmitter(BlockEntity be) {
        String className = be.getClass().getName();
        return ContextPasswordHelper.ENERGY_BE.equals(className)
                || ContextPasswordHelper.ITEM_BE.equals(className)
                || ContextPasswordHelper.FLUID_BE.equals(className);
    }
}
