/*
 * Decides whether a block position belongs to a Valkyrien Skies ship and maps ship-space block
 * centres into world coordinates. All of this is done by reflection, so the code runs without that
 * library present. The first lookup resolves a static getShipManagingPos(Level, BlockPos) from the
 * candidate classes once and caches it. When no candidate resolves, ship lookups return null and
 * every position is treated as a plain world position.
 */
package com.jalvedex.cettweaks.util;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class ShipContextHelper {
    /**
     * Tried in order; the first class exposing a matching lookup method is used.
     */
    private static final List<String> CANDIDATE_CLASSES = Arrays.asList(
            "org.valkyrienskies.mod.common.VSGameUtilsKt",
            "org.valkyrienskies.mod.api.ValkyrienSkies"
    );

    /**
     * Written inside the synchronized block before the volatile initialized flag, so a thread that
     * reads initialized as true also sees this value.
     */
    @Nullable
    private static volatile Method cachedLookupMethod;

    private static volatile boolean initialized = false;

    private ShipContextHelper() {}

    public static boolean isOnShip(Level level, BlockPos pos) {
        if (level == null || pos == null) return false;
        return getShipObject(level, pos) != null;
    }

    @Nullable
    public static Object getShipObject(Level level, BlockPos pos) {
        if (level == null || pos == null) return null;

        init();

        Method method = cachedLookupMethod;
        if (method == null) return null;

        try {
            // Static call with a null receiver. Any exception, such as an argument mismatch at
            // runtime, is reported as not on a ship.
            return method.invoke(null, level, pos);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Returns the world-space centre of the block. A world block gets its plain centre; a ship
     * block gets its centre passed through the ship's transform, or the untransformed centre if no
     * transform method works. Null inputs yield Vec3.f_82478_.
     */
    public static Vec3 getWorldCenter(Level level, BlockPos pos) {
        if (level == null || pos == null) return Vec3.f_82478_;

        Object ship = getShipObject(level, pos);
        if (ship == null) {
            return Vec3.m_82512_(pos);
        }

        Vec3 transformed = tryTransformShipBlockCenterToWorld(ship, pos);
        if (transformed != null) {
            return transformed;
        }

        return Vec3.m_82512_(pos);
    }

    /**
     * Each position is converted on its own, so a ship block and a world block are compared in
     * shared world coordinates.
     */
    public static double squaredDistanceInWorld(Level level, BlockPos a, BlockPos b) {
        Vec3 worldA = getWorldCenter(level, a);
        Vec3 worldB = getWorldCenter(level, b);
        return worldA.m_82557_(worldB);
    }

    /**
     * The unsynchronised first check lets later calls skip the lock. initialized is set even when
     * nothing was found, so a failed search is never repeated.
     */
    private static void init() {
        if (initialized) return;

        synchronized (ShipContextHelper.class) {
            if (initialized) return;

            for (String className : CANDIDATE_CLASSES) {
                try {
                    Class<?> clazz = Class.forName(className);
                    Method method = findShipLookupMethod(clazz);
                    if (method != null) {
                        cachedLookupMethod = method;
                        break;
                    }
                } catch (Throwable ignored) {
                }
            }

            initialized = true;
        }
    }

    @Nullable
    private static Vec3 tryTransformShipBlockCenterToWorld(Object ship, BlockPos pos) {
        // Adding 0.5 per axis transforms the block centre rather than its corner; block (2, 64,
        // -3) becomes (2.5, 64.5, -2.5).
        double x = pos.m_123341_() + 0.5D;
        double y = pos.m_123342_() + 0.5D;
        double z = pos.m_123343_() + 0.5D;

        // Both getters are called before either is chosen, because varargs arguments are evaluated
        // eagerly; getTransform wins when both return a value.
        Object transform = firstNonNull(
                invokeNoArg(ship, "getTransform"),
                invokeNoArg(ship, "getRenderTransform")
        );

        // A shipToWorld obtained directly from the ship takes precedence over one obtained from
        // the transform.
        Object shipToWorld = firstNonNull(
                invokeNoArg(ship, "getShipToWorld"),
                transform != null ? invokeNoArg(transform, "getShipToWorld") : null
        );

        Vec3 transformedFromShipToWorld = tryTransformPosition(shipToWorld, x, y, z);
        if (transformedFromShipToWorld != null) {
            return transformedFromShipToWorld;
        }

        // Fall back to a transformPosition method on the ship object itself.
        return tryTransformPosition(ship, x, y, z);
    }

    /**
     * Tries each public one-argument transformPosition on holder with a fresh Vector3d. A
     * Vector3dc result is used directly; otherwise the input vector is read back, which handles
     * methods that transform their argument in place. Overloads that throw, for example because
     * the parameter type does not accept a Vector3d, are skipped, and null is returned if none
     * succeeds.
     */
    @Nullable
    private static Vec3 tryTransformPosition(@Nullable Object holder, double x, double y, double z) {
        if (holder == null) return null;

        for (Method method : holder.getClass().getMethods()) {
            if (!method.getName().equals("transformPosition")) continue;

            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1) continue;

            try {
                Vector3d input = new Vector3d(x, y, z);
                method.setAccessible(true);
                Object result = method.invoke(holder, input);

                if (result instanceof Vector3dc vec) {
                    return new Vec3(vec.x(), vec.y(), vec.z());
                }

                return new Vec3(input.x(), input.y(), input.z());
            } catch (Throwable ignored) {
            }
        }

        return null;
    }

    @Nullable
    private static Object invokeNoArg(@Nullable Object target, String methodName) {
        if (target == null) return null;

        Class<?> current = target.getClass();
        while (current != null) {
            try {
                var method = current.getDeclaredMethod(methodName);
                method.setAccessible(true);
                return method.invoke(target);
            } catch (NoSuchMethodException ignored) {
                current = current.getSuperclass();
            } catch (Throwable ignored) {
                return null;
            }
        }

        try {
            var method = target.getClass().getMethod(methodName);
            method.setAccessible(true);
            return method.invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    @SafeVarargs
    @Nullable
    private static <T> T firstNonNull(T... values) {
        for (T value : values) {
            if (value != null) return value;
        }
        return null;
    }

    @Nullable
    private static Method findShipLookupMethod(Class<?> clazz) {
        for (Method method : clazz.getMethods()) {
            if (!method.getName().equals("getShipManagingPos")) continue;

            Class<?>[] params = method.getParameterTypes();
            if (params.length != 2) continue;

            if (Level.class.isAssignableFrom(params[0]) && BlockPos.class.isAssignableFrom(params[1])) {
                method.setAccessible(true);
                return method;
            }
        }
        return null;
    }
}
