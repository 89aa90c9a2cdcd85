/*
 * Hides a fluid transmitter's fluid capability when no matching transmitter is within the
 * configured range. The injection runs at the head of getCapability, before its own body. It first
 * uses reflection to ask the transmitter whether the requested capability is its fluid one. It
 * then reads the transmitter's channel and password and asks RangeUtils for a peer in range. When
 * no peer is found, it cancels the call with an empty result.
 */
package com.jalvedex.cettweaks.mixin;

import com.jalvedex.cettweaks.config.CETTweaksConfig;
import com.jalvedex.cettweaks.util.RangeUtils;

import java.lang.reflect.Method;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.forsteri.createendertransmission.blocks.fluidTrasmitter.FluidTransmitterBlockEntity", remap = false)
public abstract class FluidTransmitterBlockEntityMixin {
    // Hides the fluid capability when no transmitter on the same channel and password is within range.
    @Inject(method = "getCapability(Lnet/minecraftforge/common/capabilities/Capability;Lnet/minecraft/core/Direction;)Lnet/minecraftforge/common/util/LazyOptional;", at = @At("HEAD"), cancellable = true, remap = false)
    private <T> void cet_tweaks$gateFluidCapability(Capability<T> cap, @Nullable Direction side, CallbackInfoReturnable<LazyOptional<T>> cir) {
        // The cast goes through Object because the mixin class is not a BlockEntity subtype at
        // compile time.
        BlockEntity self = (BlockEntity) (Object) this;
        int maxRange = CETTweaksConfig.MAX_FLUID_RANGE.get();
        // A negative configured range means unlimited, and returning without a value lets the
        // original getCapability run unchanged.
        if (maxRange < 0) {
            return;
        }
        // Capabilities other than the fluid one always pass through to the original method.
        if (!cet_tweaks$isFluidHandlerCap(self, cap)) {
            return;
        }

        int channel = RangeUtils.getChannel(self);
        String password = RangeUtils.getPassword(self);
        if (!RangeUtils.hasMatchingPeer(self, channel, password, maxRange)) {
            // Setting a return value on the cancellable callback skips the original body, so
            // callers see the capability as absent.
            cir.setReturnValue(LazyOptional.empty());
        }
    }

    @Unique
    private boolean cet_tweaks$isFluidHandlerCap(BlockEntity self, Capability<?> cap) {
        try {
            Method method = findMethod(self.getClass(), "isFluidHandlerCap", Capability.class);
            if (method == null) {
                return false;
            }
            Object result = method.invoke(self, cap);
            // A missing method or a non-Boolean result counts as "not fluid", so the capability is
            // left ungated.
            if (!(result instanceof Boolean flag)) {
                return false;
            }
            return flag;
        } catch (ReflectiveOperationException exception) {
            // Failed invocation is rethrown unchecked, so it surfaces from getCapability.
            throw new RuntimeException("Failed to call isFluidHandlerCap on CET fluid transmitter", exception);
        }
    }

    @Unique
    private static Method findMethod(Class<?> start, String name, Class<?>... parameterTypes) {
        // Declared methods are searched up the superclass chain so private or protected methods
        // are found too.
        Class<?> current = start;
        while (current != null) {
            try {
                var method = current.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
                current = current.getSuperclass();
            }
        }
        // After the chain is exhausted, public methods from interfaces are tried. Null means the
        // method exists nowhere.
        try {
            var method = start.getMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException ignored) {
            return null;
        }
    }
}
