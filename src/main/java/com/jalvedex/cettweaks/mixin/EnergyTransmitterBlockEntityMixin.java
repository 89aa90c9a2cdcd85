/*
 * Makes energy transmitters connect to one another only through TransmitterNetworkHelper's
 * direct-link checks. Two HEAD injections replace CET's answer outright: isCustomConnection
 * returns the link result, and propagateRotationTo returns 1.0f or 0.0f. Two RETURN injections
 * filter the lists CET built in getConnectedTransmitters and addPropagationLocations. Pairs whose
 * other side is not an energy transmitter are left to CET. When this block entity is stale, the
 * list filters use the removal-discovery link check.
 */
package com.jalvedex.cettweaks.mixin;

import com.jalvedex.cettweaks.util.TransmitterNetworkHelper;
import com.jalvedex.cettweaks.util.TransmitterRegistry;
import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Pseudo-mixin targeting CET's {@code EnergyTransmitterBlockEntity}.
 *
 * <p>Connections between energy transmitters are limited to direct links. Detached
 * or stale transmitters use a removal-time link check so neighbor discovery still
 * works while they are being removed.</p>
 */
@Pseudo
@Mixin(
        targets = "com.forsteri.createendertransmission.blocks.energyTransmitter.EnergyTransmitterBlockEntity",
        remap = false
)
public abstract class EnergyTransmitterBlockEntityMixin {

    /**
     * Full class name used for safe type checks in mixins.
     */
    @Unique
    private static final String CET_TWEAKS$ENERGY_BE =
            "com.forsteri.createendertransmission.blocks.energyTransmitter.EnergyTransmitterBlockEntity";

    /**
     * Decides connections between energy transmitters by direct link only.
     */
    @Inject(method = "isCustomConnection", at = @At("HEAD"), cancellable = true, remap = false)
    private void cet_tweaks$overrideCustomConnection(
            KineticBlockEntity other,
            BlockState state,
            BlockState otherState,
            CallbackInfoReturnable<Boolean> cir
    ) {
        BlockEntity self = (BlockEntity) (Object) this;
        // For null or non-energy neighbours the callback is not cancelled, so CET's
        // isCustomConnection decides as usual.
        if (other == null || !cet_tweaks$isEnergyTransmitter(other)) {
            return;
        }

        TransmitterRegistry.touch(self);
        TransmitterRegistry.touch(other);
        // Setting the return value at HEAD cancels CET's method, so only the direct-link result
        // counts.
        cir.setReturnValue(TransmitterNetworkHelper.isDirectEnergyLink(self, other));
    }

    /**
     * Filters CET's computed connected transmitters to directly linked neighbors only.
     */
    @SuppressWarnings("unchecked")
    @Inject(method = "getConnectedTransmitters", at = @At("RETURN"), cancellable = true, remap = false)
    private void cet_tweaks$filterConnectedTransmitters(CallbackInfoReturnable<List<KineticBlockEntity>> cir) {
        BlockEntity self = (BlockEntity) (Object) this;
        List<KineticBlockEntity> original = cir.getReturnValue();
        // A null or empty result is passed through as CET returned it.
        if (original == null || original.isEmpty()) {
            return;
        }

        // Stale means m_58904_ is null, m_58901_ is true, or the block entity found at m_58899_ is
        // a different object; it is computed once because it is the same for every candidate.
        boolean selfIsStale = self.m_58904_() == null
                || self.m_58901_()
                || self.m_58904_().m_7702_(self.m_58899_()) != self;

        List<KineticBlockEntity> filtered = new ArrayList<>(original.size());
        for (KineticBlockEntity candidate : original) {
            if (candidate == null) {
                continue;
            }
            // The transmitter itself is kept whenever CET listed it, without any link check.
            if (candidate == (Object) this) {
                filtered.add(candidate);
                continue;
            }
            // Non-energy candidates are dropped here, while addPropagationLocations keeps
            // positions holding them.
            if (!cet_tweaks$isEnergyTransmitter(candidate)) {
                continue;
            }

            // The removal variant lets a transmitter that is being removed still find its
            // neighbours.
            boolean linked = selfIsStale
                    ? TransmitterNetworkHelper.isDirectEnergyLinkForRemovalDiscovery(self, candidate)
                    : TransmitterNetworkHelper.isDirectEnergyLink(self, candidate);
            if (linked) {
                filtered.add(candidate);
            }
        }

        // A new list replaces the return value; CET's original list is not modified.
        cir.setReturnValue(filtered);
    }

    /**
     * Blocks rotational propagation between energy transmitters that are not directly linked.
     */
    @Inject(method = "propagateRotationTo", at = @At("HEAD"), cancellable = true, remap = false)
    private void cet_tweaks$preventInvalidPropagation(
            KineticBlockEntity target,
            BlockState stateFrom,
            BlockState stateTo,
            BlockPos diff,
            boolean connectedViaAxes,
            boolean connectedViaCogs,
            CallbackInfoReturnable<Float> cir
    ) {
        BlockEntity self = (BlockEntity) (Object) this;
        // Only energy-to-energy propagation is overridden; other targets keep CET's
        // propagateRotationTo.
        if (target == null || !cet_tweaks$isEnergyTransmitter(target)) {
            return;
        }

        TransmitterRegistry.touch(self);
        TransmitterRegistry.touch(target);
        // CET's own ratio is never computed for these pairs: a linked pair gets 1.0f and an
        // unlinked pair 0.0f.
        cir.setReturnValue(TransmitterNetworkHelper.isDirectEnergyLink(self, target) ? 1.0f : 0.0f);
    }

    /**
     * Removes invalid propagation locations selected by CET's energy transmitter override.
     */
    @Inject(method = "addPropagationLocations", at = @At("RETURN"), cancellable = true, remap = false)
    private void cet_tweaks$removeInvalidPropagationLocations(
            IRotate block,
            BlockState state,
            List<BlockPos> neighbours,
            CallbackInfoReturnable<List<BlockPos>> cir
    ) {
        BlockEntity self = (BlockEntity) (Object) this;
        // Without m_58904_ positions cannot be resolved, so CET's list is kept; unlike
        // getConnectedTransmitters, this case is not treated as stale.
        if (self.m_58904_() == null) {
            return;
        }

        boolean selfIsStale = self.m_58901_()
                || self.m_58904_().m_7702_(self.m_58899_()) != self;

        List<BlockPos> original = cir.getReturnValue();
        if (original == null || original.isEmpty()) {
            return;
        }

        List<BlockPos> filtered = new ArrayList<>(original.size());
        for (BlockPos pos : original) {
            // Positions with no block entity or a non-energy one pass through; only energy
            // transmitters are link-checked.
            BlockEntity other = self.m_58904_().m_7702_(pos);
            if (other == null || !cet_tweaks$isEnergyTransmitter(other)) {
                filtered.add(pos);
                continue;
            }

            boolean linked = selfIsStale
                    ? TransmitterNetworkHelper.isDirectEnergyLinkForRemovalDiscovery(self, other)
                    : TransmitterNetworkHelper.isDirectEnergyLink(self, other);
            if (linked) {
                filtered.add(pos);
            }
        }

        cir.setReturnValue(filtered);
    }

    /**
     * Returns true if the supplied object is CET's energy transmitter block entity.
     *
     * @param obj candidate object
     * @return true when it is an energy transmitter
     */
    @Unique
    private boolean cet_tweaks$isEnergyTransmitter(Object obj) {
        // Matches the exact class name, so subclasses of CET's energy transmitter do not count.
        return obj != null && obj.getClass().getName().equals(CET_TWEAKS$ENERGY_BE);
    }
}
