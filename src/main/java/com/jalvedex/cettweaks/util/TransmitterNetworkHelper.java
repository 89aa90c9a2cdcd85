/*
 * Derives a network identity for transmitter block entities from their persisted "channel" and
 * "password" values, with the password adjusted by ContextPasswordHelper. When a per-type range
 * applies, matching transmitters of the same class are grouped into clusters linked by hops that
 * are each within range. getNetworkKey returns the password plus the cluster's anchor position,
 * and isSameNetwork adds class and channel equality on top of comparing those keys. Cluster maps
 * are built from TransmitterRegistry snapshots and cached per level until the registry revision or
 * the level's m_46467_ value changes. The energy link checks skip clustering and test one pair's
 * distance against the energy range.
 */
package com.jalvedex.cettweaks.util;

import com.jalvedex.cettweaks.config.CETTweaksConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class TransmitterNetworkHelper {
    /**
     * Weak keys let a dropped Level be collected together with its cached cluster maps.
     */
    private static final Map<Level, LevelCache> GROUP_CACHE = new WeakHashMap<>();

    private TransmitterNetworkHelper() {
    }

    public static String getNetworkKey(BlockEntity be) {
        // An empty string is returned for null, level-less, removed or pending-removal entities.
        if (be == null || be.m_58904_() == null || be.m_58901_()) {
            return "";
        }
        if (TransmitterRegistry.isPendingRemoval(be.m_58904_(), be.m_58899_())) {
            return "";
        }

        // Registers or unregisters be according to its current state, so that the snapshot used
        // for clustering includes it only while it qualifies.
        TransmitterRegistry.touch(be);

        String basePassword = be.getPersistentData().m_128461_("password");
        String contextualPassword = ContextPasswordHelper.getEffectivePassword(be, basePassword);
        int channel = be.getPersistentData().m_128451_("channel");
        int range = getConfiguredRange(be);

        // A negative range means no distance limit, so the key is the contextual password alone
        // with no cluster suffix; unknown classes land here through getConfiguredRange's -1.
        if (range < 0) {
            return contextualPassword;
        }

        GroupResolution group = getOrBuildResolution(be.m_58904_(), be.getClass().getName(), channel, contextualPassword, range);
        // If be is not among the matching candidates, its own position serves as anchor. For
        // password "pw" and anchor (3,-2,7) the key is "pw|cet_tweaks:cluster=3,-2,7".
        BlockPos clusterAnchor = group.anchorByPos().getOrDefault(be.m_58899_(), be.m_58899_());
        return contextualPassword + "|cet_tweaks:cluster=" + formatPos(clusterAnchor);
    }

    public static boolean isSameNetwork(BlockEntity a, BlockEntity b) {
        if (a == null || b == null || a.m_58901_() || b.m_58901_()) {
            return false;
        }
        if (a.m_58904_() == null || b.m_58904_() == null) {
            return false;
        }
        if (a.m_58904_() != b.m_58904_()) {
            return false;
        }
        if (TransmitterRegistry.isPendingRemoval(a.m_58904_(), a.m_58899_())
                || TransmitterRegistry.isPendingRemoval(b.m_58904_(), b.m_58899_())) {
            return false;
        }

        TransmitterRegistry.touch(a);
        TransmitterRegistry.touch(b);

        // The key string holds neither the type nor the channel (the class is part of the cluster
        // lookup only), so both are compared here.
        return a.getClass() == b.getClass()
                && a.getPersistentData().m_128451_("channel") == b.getPersistentData().m_128451_("channel")
                && getNetworkKey(a).equals(getNetworkKey(b));
    }

    /**
     * Both entities must be free of pending removal and each must be what m_7702_ returns at its
     * own position before their data is compared.
     */
    public static boolean isDirectEnergyLink(BlockEntity a, BlockEntity b) {
        if (!basicDirectEnergyChecks(a, b)) {
            return false;
        }

        if (TransmitterRegistry.isPendingRemoval(a.m_58904_(), a.m_58899_())
                || TransmitterRegistry.isPendingRemoval(b.m_58904_(), b.m_58899_())) {
            return false;
        }

        if (a.m_58904_().m_7702_(a.m_58899_()) != a) {
            return false;
        }
        if (b.m_58904_().m_7702_(b.m_58899_()) != b) {
            return false;
        }

        return isDirectEnergyLinkByData(a, b);
    }

    /**
     * Unlike isDirectEnergyLink, self is not checked for pending removal or for presence at its
     * position, so a transmitter that is itself marked for removal can still find the neighbors it
     * links to; only other must pass those checks.
     */
    public static boolean isDirectEnergyLinkForRemovalDiscovery(BlockEntity self, BlockEntity other) {
        if (!basicDirectEnergyChecks(self, other)) {
            return false;
        }

        // The other side must still be the block entity present at its position.
        if (other.m_58904_().m_7702_(other.m_58899_()) != other) {
            return false;
        }

        // Do not resolve links to another position currently marked as pending-removal.
        if (TransmitterRegistry.isPendingRemoval(other.m_58904_(), other.m_58899_())) {
            return false;
        }

        return isDirectEnergyLinkByData(self, other);
    }

    /**
     * Preconditions shared by both energy link checks: two distinct non-null entities in the same
     * non-null level, both recognised by EnergyTransmitterHooks.
     */
    private static boolean basicDirectEnergyChecks(BlockEntity a, BlockEntity b) {
        if (a == null || b == null) {
            return false;
        }
        if (a == b) {
            return false;
        }
        if (a.m_58904_() == null || b.m_58904_() == null) {
            return false;
        }
        if (a.m_58904_() != b.m_58904_()) {
            return false;
        }

        if (!EnergyTransmitterHooks.isEnergyTransmitter(a) || !EnergyTransmitterHooks.isEnergyTransmitter(b)) {
            return false;
        }
        if (b.m_58901_()) {
            return false;
        }

        return true;
    }

    /**
     * Links a pair when channels and contextual passwords match and their distance is within
     * MAX_ENERGY_RANGE; no cluster is built, so two transmitters joined only through a third one
     * are not directly linked.
     */
    private static boolean isDirectEnergyLinkByData(BlockEntity a, BlockEntity b) {
        int channelA = a.getPersistentData().m_128451_("channel");
        int channelB = b.getPersistentData().m_128451_("channel");
        if (channelA != channelB) {
            return false;
        }

        String passwordA = ContextPasswordHelper.getEffectivePassword(a, a.getPersistentData().m_128461_("password"));
        String passwordB = ContextPasswordHelper.getEffectivePassword(b, b.getPersistentData().m_128461_("password"));
        if (!passwordA.equals(passwordB)) {
            return false;
        }

        int range = CETTweaksConfig.MAX_ENERGY_RANGE.get();
        if (range < 0) {
            return true;
        }
        return isWithinRange(a.m_58904_(), a.m_58899_(), b.m_58899_(), range);
    }

    /**
     * Picks the range setting by exact class name; a null entity or any other class gets -1, which
     * callers treat as unlimited.
     */
    public static int getConfiguredRange(BlockEntity be) {
        if (be == null) {
            return -1;
        }

        String className = be.getClass().getName();
        if (ContextPasswordHelper.ENERGY_BE.equals(className)) {
            return CETTweaksConfig.MAX_ENERGY_RANGE.get();
        }
        if (ContextPasswordHelper.ITEM_BE.equals(className)) {
            return CETTweaksConfig.MAX_ITEM_RANGE.get();
        }
        if (ContextPasswordHelper.FLUID_BE.equals(className)) {
            return CETTweaksConfig.MAX_FLUID_RANGE.get();
        }

        return -1;
    }

    private static GroupResolution getOrBuildResolution(Level level, String className, int channel, String contextualPassword, int range) {
        List<BlockEntity> snapshot = TransmitterRegistry.snapshot(level);
        // The snapshot is taken before the revision is read because snapshot may drop unusable
        // entries and bump the revision; reading it afterward stores the revision that matches
        // this snapshot.
        long revision = TransmitterRegistry.getRevision(level);
        long gameTime = level.m_46467_();

        LevelCache cache = GROUP_CACHE.computeIfAbsent(level, ignored -> new LevelCache());
        // Any registry revision change or a new game time clears every cached group of this level,
        // so a resolution is reused only within one game time value.
        if (cache.revision != revision || cache.gameTime != gameTime) {
            cache.revision = revision;
            cache.gameTime = gameTime;
            cache.byGroup.clear();
        }

        GroupKey key = new GroupKey(className, channel, contextualPassword, range);
        GroupResolution existing = cache.byGroup.get(key);
        if (existing != null) {
            return existing;
        }

        GroupResolution built = buildResolution(level, snapshot, className, channel, contextualPassword, range);
        cache.byGroup.put(key, built);
        return built;
    }

    private static GroupResolution buildResolution(Level level,
                                                   List<BlockEntity> snapshot,
                                                   String className,
                                                   int channel,
                                                   String contextualPassword,
                                                   int range) {
        // Each candidate has the same class name, channel and contextual password and is the
        // entity m_7702_ returns at its position.
        List<BlockEntity> candidates = new ArrayList<>();
        for (BlockEntity be : snapshot) {
            if (matches(be, level, className, channel, contextualPassword)) {
                candidates.add(be);
            }
        }

        Map<BlockPos, BlockPos> anchorByPos = new HashMap<>();
        Set<BlockEntity> globallyVisited = new HashSet<>();

        // Breadth-first search: each unvisited start opens a component, and any unvisited
        // candidate within range of a dequeued member joins it, so membership is transitive. If
        // neighbors at x=0, 8, 16 are 64 apart squared and the ends 256, range 10 (maxSq 100)
        // still yields one component. Each dequeue scans all candidates, so cost grows
        // quadratically.
        for (BlockEntity start : candidates) {
            if (globallyVisited.contains(start)) {
                continue;
            }

            List<BlockEntity> component = new ArrayList<>();
            ArrayDeque<BlockEntity> queue = new ArrayDeque<>();
            BlockPos best = start.m_58899_();

            queue.add(start);
            // Marking at enqueue time rather than dequeue time keeps an entity from entering the
            // queue twice.
            globallyVisited.add(start);

            while (!queue.isEmpty()) {
                BlockEntity current = queue.removeFirst();
                component.add(current);

                // The anchor is the smallest position by comparePos, so it is the same whichever
                // member the search starts from.
                if (comparePos(current.m_58899_(), best) < 0) {
                    best = current.m_58899_();
                }

                for (BlockEntity other : candidates) {
                    if (globallyVisited.contains(other)) {
                        continue;
                    }
                    if (isWithinRange(level, current.m_58899_(), other.m_58899_(), range)) {
                        globallyVisited.add(other);
                        queue.addLast(other);
                    }
                }
            }

            for (BlockEntity member : component) {
                anchorByPos.put(member.m_58899_(), best);
            }
        }

        return new GroupResolution(anchorByPos);
    }

    private static boolean matches(BlockEntity be,
                                   Level expectedLevel,
                                   String expectedClassName,
                                   int expectedChannel,
                                   String expectedContextualPassword) {
        // Applies the same checks as TransmitterRegistry's isUsable except the class-name gate,
        // then requires equal class name, channel and contextual password, recomputing the
        // password through ContextPasswordHelper.
        if (be == null || be.m_58901_() || be.m_58904_() == null) {
            return false;
        }
        if (be.m_58904_() != expectedLevel) {
            return false;
        }
        if (TransmitterRegistry.isPendingRemoval(expectedLevel, be.m_58899_())) {
            return false;
        }
        if (expectedLevel.m_7702_(be.m_58899_()) != be) {
            return false;
        }
        if (!be.getClass().getName().equals(expectedClassName)) {
            return false;
        }
        if (be.getPersistentData().m_128451_("channel") != expectedChannel) {
            return false;
        }

        String contextualPassword = ContextPasswordHelper.getEffectivePassword(be, be.getPersistentData().m_128461_("password"));
        return expectedContextualPassword.equals(contextualPassword);
    }

    /**
     * The test is inclusive against the squared range: range 16 gives maxSq 256, and a squared
     * distance of exactly 256 counts as in range. Multiplying as doubles avoids int overflow, e.g.
     * 50000 squared exceeds the int maximum.
     */
    private static boolean isWithinRange(Level level, BlockPos a, BlockPos b, int range) {
        if (range < 0) {
            return true;
        }
        double maxSq = (double) range * (double) range;
        return ShipContextHelper.squaredDistanceInWorld(level, a, b) <= maxSq;
    }

    /**
     * Orders by x, then y, then z: (1,5,0) against (1,2,9) is decided by y and returns a positive
     * value.
     */
    private static int comparePos(BlockPos a, BlockPos b) {
        if (a.m_123341_() != b.m_123341_()) {
            return Integer.compare(a.m_123341_(), b.m_123341_());
        }
        if (a.m_123342_() != b.m_123342_()) {
            return Integer.compare(a.m_123342_(), b.m_123342_());
        }
        return Integer.compare(a.m_123343_(), b.m_123343_());
    }

    private static String formatPos(BlockPos pos) {
        return pos.m_123341_() + "," + pos.m_123342_() + "," + pos.m_123343_();
    }

    /**
     * Record equality over all four fields makes it usable as the per-level cache key.
     */
    private record GroupKey(String className, int channel, String contextualPassword, int range) {
    }

    /**
     * Maps each candidate's position to its component's anchor position.
     */
    private record GroupResolution(Map<BlockPos, BlockPos> anchorByPos) {
    }

    private static final class LevelCache {
        /**
         * Starting at Long.MIN_VALUE makes the first lookup for a level differ from getRevision's
         * default of 0, forcing a clear and build.
         */
        long revision = Long.MIN_VALUE;
        long gameTime = Long.MIN_VALUE;
        final Map<GroupKey, GroupResolution> byGroup = new HashMap<>();
    }
}
