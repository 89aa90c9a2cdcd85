/*
 * Keeps energy-transmitter networks consistent when a transmitter is removed. It marks the block
 * as pending removal, and it strips that block and any stale entries from the external energy
 * network's per-channel maps. It can also rebuild the Create kinetic networks around the
 * transmitters that share the removed one's channel and contextual password.
 * collectAffectedTransmitters produces positions of the kind rebuildAffectedKineticBranches takes.
 * Anything beyond Create's public block entity API is reached by reflection, searching fields and
 * methods by name up the class hierarchy. Reflective failures are caught and ignored, so a missing
 * target results in that step doing nothing.
 */
package com.jalvedex.cettweaks.util;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class EnergyTransmitterHooks {
    private static final String ENERGY_NETWORK_CLASS = "com.forsteri.createendertransmission.blocks.energyTransmitter.EnergyNetwork";

    private EnergyTransmitterHooks() {}

    public static boolean isEnergyTransmitter(BlockEntity be) {
        return be != null && ContextPasswordHelper.ENERGY_BE.equals(be.getClass().getName());
    }

    /**
     * The block is marked first because isStillValidEnergyEntry rejects entries the registry
     * reports as pending for their level and position. The cleanup that follows therefore drops
     * matching entries as well as this exact instance.
     */
    public static void beginRemoval(BlockEntity be) {
        if (!isEnergyTransmitter(be) || be.m_58904_() == null) return;

        TransmitterRegistry.markPendingRemoval(be.m_58904_(), be.m_58899_());
        removeFromRawNetwork(be);
    }

    /**
     * Returns the positions of the other energy transmitters in the same level that share the
     * reference's network: same channel, same stored password and same world-or-ship context. The
     * raw password is compared first, so candidates with a different stored password never trigger
     * the ship lookup. The contextual check then separates cases such as a ship transmitter and a
     * world transmitter both on channel 3 with password "abc", whose effective passwords end in
     * different suffixes. A non-transmitter, or a reference without a level, gets an empty
     * immutable list.
     */
    public static List<BlockPos> collectAffectedTransmitters(BlockEntity reference) {
        if (!isEnergyTransmitter(reference) || reference.m_58904_() == null) {
            return List.of();
        }

        Level level = reference.m_58904_();
        int channel = reference.getPersistentData().m_128451_("channel");
        String rawPassword = reference.getPersistentData().m_128461_("password");
        String contextualPassword = ContextPasswordHelper.getEffectivePassword(reference, rawPassword);

        List<BlockPos> affected = new ArrayList<>();
        for (BlockEntity candidate : TransmitterRegistry.snapshot(level)) {
            if (candidate == null || candidate == reference || !isEnergyTransmitter(candidate)) continue;
            if (candidate.getPersistentData().m_128451_("channel") != channel) continue;
            if (!rawPassword.equals(candidate.getPersistentData().m_128461_("password"))) continue;

            String candidateContextual = ContextPasswordHelper.getEffectivePassword(candidate, rawPassword);
            if (!contextualPassword.equals(candidateContextual)) continue;

            affected.add(candidate.m_58899_().m_7949_());
        }
        return affected;
    }

    /**
     * Gathers every kinetic block entity reachable from the given positions, then makes three
     * passes over the whole set. The first tears down each member's network state, the second
     * re-attaches all members, and only the third sends data, marks changes and issues block
     * updates. Running each pass over the full set means no member re-attaches while a neighbour
     * still holds stale state. Positions whose block entity is missing, not kinetic or flagged by
     * m_58901_ are skipped.
     */
    public static void rebuildAffectedKineticBranches(Level level, Collection<BlockPos> transmitterPositions) {
        if (level == null || transmitterPositions == null || transmitterPositions.isEmpty()) return;

        LinkedHashSet<KineticBlockEntity> allMembers = new LinkedHashSet<>();
        LinkedHashSet<KineticBlockEntity> seeds = new LinkedHashSet<>();

        for (BlockPos pos : transmitterPositions) {
            if (pos == null) continue;

            BlockEntity be = level.m_7702_(pos);
            if (!(be instanceof KineticBlockEntity kinetic) || be.m_58901_()) continue;

            seeds.add(kinetic);
            collectEntireKineticBranch(kinetic, allMembers);
        }

        if (allMembers.isEmpty()) return;

        // Clear stale runtime state first.
        for (KineticBlockEntity member : allMembers) {
            hardInvalidate(member);
        }

        // Re-attach everything before syncing/notifying.
        for (KineticBlockEntity member : allMembers) {
            safeAttach(member);
        }

        for (KineticBlockEntity member : allMembers) {
            safeSendData(member);
            safeSetChanged(member);
            safeNotifyBlockUpdate(member);

            if (isEnergyTransmitter(member)) {
                // Only energy transmitters are reported back to the registry; other kinetic
                // members just get the sync and update.
                TransmitterRegistry.touch(member);
            }
        }
    }

    /**
     * Breadth-first walk that adds each live kinetic block entity to out. It then finds neighbours
     * by scanning every declared field of that member's network object (from getOrCreateNetwork)
     * for maps or iterables, queueing any kinetic block entities among map values or iterable
     * elements. Because out is shared across seeds, a member already collected earlier is not
     * walked again, so overlapping branches are visited once.
     */
    private static void collectEntireKineticBranch(KineticBlockEntity root, Set<KineticBlockEntity> out) {
        if (root == null || root.m_58901_() || root.m_58904_() == null) return;

        ArrayDeque<KineticBlockEntity> queue = new ArrayDeque<>();
        queue.add(root);

        while (!queue.isEmpty()) {
            KineticBlockEntity current = queue.removeFirst();
            if (current == null || current.m_58901_()) continue;
            // The set insertion doubles as the visited check, so cycles between members cannot
            // loop forever.
            if (!out.add(current)) continue;

            Object network = safeInvokeNoArg(current, "getOrCreateNetwork");
            if (network == null) continue;

            for (Field field : network.getClass().getDeclaredFields()) {
                // A field that cannot be read, or whose contents throw while being iterated, is
                // skipped, and the remaining fields are still scanned.
                try {
                    field.setAccessible(true);
                    Object value = field.get(network);

                    if (value instanceof Map<?, ?> map) {
                        for (Object entryValue : map.values()) {
                            addKinetic(queue, entryValue);
                        }
                    } else if (value instanceof Iterable<?> iterable) {
                        for (Object entry : iterable) {
                            addKinetic(queue, entry);
                        }
                    }
                } catch (Throwable ignored) {
                }
            }
        }
    }

    private static void addKinetic(ArrayDeque<KineticBlockEntity> queue, Object obj) {
        if (obj instanceof KineticBlockEntity kinetic && !kinetic.m_58901_()) {
            queue.addLast(kinetic);
        }
    }

    /**
     * Takes the ENERGY constant of the external network enum and walks its private channels list.
     * Each element that is a map is cleaned in place. If the class or field is absent, or anything
     * throws, the method stops at that point without raising an error.
     */
    public static void removeFromRawNetwork(BlockEntity be) {
        if (!isEnergyTransmitter(be)) return;

        try {
            Class<?> enumClass = Class.forName(ENERGY_NETWORK_CLASS);
            Object energyEnum = Enum.valueOf(enumClass.asSubclass(Enum.class), "ENERGY");
            Field channelsField = enumClass.getDeclaredField("channels");
            channelsField.setAccessible(true);

            Object rawChannels = channelsField.get(energyEnum);
            if (!(rawChannels instanceof List<?> channels)) return;

            for (Object rawChannelObj : channels) {
                if (!(rawChannelObj instanceof Map<?, ?> rawChannelMap)) continue;

                @SuppressWarnings("unchecked")
                Map<Object, Object> channelMap = (Map<Object, Object>) rawChannelMap;
                cleanupChannelMap(channelMap, be);
            }
        } catch (Throwable ignored) {
        }
    }

    private static void cleanupChannelMap(Map<Object, Object> channelMap, BlockEntity removedBe) {
        // Entries are removed through the entry-set iterator, so empty channels can be dropped
        // mid-iteration without a ConcurrentModificationException.
        Iterator<Map.Entry<Object, Object>> iterator = channelMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<Object, Object> entry = iterator.next();
            Object value = entry.getValue();

            if (!(value instanceof List<?> rawList)) continue;

            @SuppressWarnings("unchecked")
            List<Object> list = (List<Object>) rawList;
            // The key's string form is treated as the password every list member must still hold,
            // so a transmitter whose stored password changed after it was added is removed here.
            String expectedPassword = String.valueOf(entry.getKey());

            list.removeIf(candidate ->
                    candidate == removedBe
                            || !isStillValidEnergyEntry(candidate, expectedPassword)
            );

            // Drops keys whose list is now empty, for example a channel whose only transmitter was
            // the removed one.
            if (list.isEmpty()) {
                iterator.remove();
            }
        }
    }

    /**
     * An entry survives only if it is an energy transmitter with m_58901_ false and a level, and
     * is not pending removal. It must also still be what m_7702_ returns at its own position and
     * still hold the expected password.
     */
    private static boolean isStillValidEnergyEntry(Object candidate, String expectedPassword) {
        if (!(candidate instanceof BlockEntity be)) return false;
        if (!isEnergyTransmitter(be)) return false;
        if (be.m_58901_() || be.m_58904_() == null) return false;
        if (TransmitterRegistry.isPendingRemoval(be.m_58904_(), be.m_58899_())) return false;
        if (be.m_58904_().m_7702_(be.m_58899_()) != be) return false;

        return expectedPassword.equals(be.getPersistentData().m_128461_("password"));
    }

    /**
     * Network removal runs first, while the member's network field is still set, since the fields
     * are zeroed only at the end, after detachKinetics and removeSource.
     */
    private static void hardInvalidate(KineticBlockEntity be) {
        safeRemoveFromCreateNetwork(be);
        safeDetach(be);
        safeRemoveSource(be);
        safeZeroKineticState(be);
    }

    private static void safeRemoveFromCreateNetwork(KineticBlockEntity be) {
        try {
            Object hasNetwork = safeInvokeNoArg(be, "hasNetwork");
            // Only an exact Boolean.TRUE counts, so a null from a failed reflective call is
            // treated as having no network.
            if (Boolean.TRUE.equals(hasNetwork)) {
                Object network = safeInvokeNoArg(be, "getOrCreateNetwork");
                if (network != null) {
                    safeInvokeSingleArg(network, "remove", be);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    private static void safeDetach(KineticBlockEntity be) {
        try {
            safeInvokeNoArg(be, "detachKinetics");
        } catch (Throwable ignored) {
        }
    }

    private static void safeRemoveSource(KineticBlockEntity be) {
        try {
            safeInvokeNoArg(be, "removeSource");
        } catch (Throwable ignored) {
        }
    }

    private static void safeZeroKineticState(KineticBlockEntity be) {
        zeroFieldDeep(be, "speed");
        zeroFieldDeep(be, "theoreticalSpeed");
        zeroFieldDeep(be, "generatedSpeed");
        zeroFieldDeep(be, "source");
        zeroFieldDeep(be, "network");
    }

    /**
     * Walks up from the runtime class to the first class that declares fieldName, then resets that
     * field: numeric primitives to zero, anything else to null. For another primitive type such as
     * boolean, set(null) throws, which is caught and ends the attempt. A name found in no class
     * leaves the target unchanged.
     */
    private static void zeroFieldDeep(Object target, String fieldName) {
        Class<?> current = target.getClass();
        while (current != null) {
            try {
                Field field = current.getDeclaredField(fieldName);
                field.setAccessible(true);

                Class<?> type = field.getType();
                if (type == float.class) {
                    field.setFloat(target, 0f);
                } else if (type == double.class) {
                    field.setDouble(target, 0d);
                } else if (type == int.class) {
                    field.setInt(target, 0);
                } else if (type == long.class) {
                    field.setLong(target, 0L);
                } else {
                    field.set(target, null);
                }
                return;
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            } catch (Throwable ignored) {
                return;
            }
        }
    }

    private static void safeAttach(KineticBlockEntity be) {
        try {
            safeInvokeNoArg(be, "attachKinetics");
        } catch (Throwable ignored) {
        }
    }

    private static void safeSendData(KineticBlockEntity be) {
        try {
            safeInvokeNoArg(be, "sendData");
        } catch (Throwable ignored) {
        }
    }

    private static void safeSetChanged(BlockEntity be) {
        try {
            be.m_6596_();
        } catch (Throwable ignored) {
        }
    }

    private static void safeNotifyBlockUpdate(BlockEntity be) {
        try {
            if (be.m_58904_() != null) {
                // Passes the current state as both the old and the new state.
                be.m_58904_().m_7260_(be.m_58899_(), be.m_58900_(), be.m_58900_(), 3);
            }
        } catch (Throwable ignored) {
        }
    }

    private static Object safeInvokeNoArg(Object target, String methodName) {
        try {
            return invokeNoArg(target, methodName);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static void safeInvokeSingleArg(Object target, String methodName, Object arg) {
        try {
            invokeSingleArg(target, methodName, arg);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Searches declared methods from the runtime class upward so private and protected
     * zero-argument methods are found. Only if none matches does it fall back to public methods,
     * which also reaches interface default methods. Exceptions from the invoked method, or
     * NoSuchMethodException when nothing matches, propagate to the caller.
     */
    private static Object invokeNoArg(Object target, String methodName) throws ReflectiveOperationException {
        Class<?> current = target.getClass();
        while (current != null) {
            try {
                Method method = current.getDeclaredMethod(methodName);
                method.setAccessible(true);
                return method.invoke(target);
            } catch (NoSuchMethodException ignored) {
                current = current.getSuperclass();
            }
        }

        Method method = target.getClass().getMethod(methodName);
        method.setAccessible(true);
        return method.invoke(target);
    }

    /**
     * Invokes the first one-parameter method named methodName whose parameter type accepts the
     * argument's runtime class. It searches declared methods up the hierarchy first, then public
     * ones, and returns without doing anything if nothing fits.
     */
    private static void invokeSingleArg(Object target, String methodName, Object arg) throws ReflectiveOperationException {
        Class<?> current = target.getClass();

        while (current != null) {
            for (Method method : current.getDeclaredMethods()) {
                if (!method.getName().equals(methodName) || method.getParameterCount() != 1) continue;

                Class<?> paramType = method.getParameterTypes()[0];
                if (paramType.isAssignableFrom(arg.getClass())) {
                    method.setAccessible(true);
                    method.invoke(target, arg);
                    return;
                }
            }
            current = current.getSuperclass();
        }

        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(methodName) || method.getParameterCount() != 1) continue;

            Class<?> paramType = method.getParameterTypes()[0];
            if (paramType.isAssignableFrom(arg.getClass())) {
                method.setAccessible(true);
                method.invoke(target, arg);
                return;
            }
        }
    }
}
