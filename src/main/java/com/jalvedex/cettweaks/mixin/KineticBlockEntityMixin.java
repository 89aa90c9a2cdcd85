package com.jalvedex.cettweaks.mixin;

import com.jalvedex.cettweaks.util.EnergyTransmitterHooks;
import com.jalvedex.cettweaks.util.TransmitterRegistry;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin on Create's {@code KineticBlockEntity#remove()}, called when a kinetic block entity leaves
 * its level.
 *
 * <p>For an energy transmitter it runs {@link EnergyTransmitterHooks}' removal, so CET's channels
 * and the kinetic networks of its former links stay consistent.</p>
 */
@Mixin(value = KineticBlockEntity.class, remap = false)
public abstract class KineticBlockEntityMixin {

    /**
     * Transmitters sharing the removed one's channel and password, collected before removal.
     */
    @Unique
    private List<BlockPos> cet_tweaks$affectedTransmitters;

    /**
     * Collects the affected transmitters, then marks this one pending and prunes it from CET's lists.
     */
    @Inject(method = "remove", at = @At("HEAD"), remap = false)
    private void cet_tweaks$beginRemoval(CallbackInfo ci) {
        BlockEntity self = (BlockEntity) (Object) this;
        // Only an energy transmitter that is in a level takes part; when m_58904_() is null there
        // are no channel peers or kinetic networks to keep consistent.
        if (!EnergyTransmitterHooks.isEnergyTransmitter(self) || self.m_58904_() == null) {
            return;
        }
        // Collect before beginRemoval, because that call prunes this transmitter from CET's lists,
        // and the peers sharing its channel and password are found through those lists.
        cet_tweaks$affectedTransmitters = EnergyTransmitterHooks.collectAffectedTransmitters(self);
        EnergyTransmitterHooks.beginRemoval(self);
    }

    /**
     * Rebuilds the affected kinetic branches once Create has detached this one, then forgets its
     * position.
     */
    @Inject(method = "remove", at = @At("RETURN"), remap = false)
    private void cet_tweaks$finishRemoval(CallbackInfo ci) {
        BlockEntity self = (BlockEntity) (Object) this;
        if (!EnergyTransmitterHooks.isEnergyTransmitter(self) || self.m_58904_() == null) {
            return;
        }
        // The same guard as at HEAD, so the list collected there is the one used here, after
        // Create has detached this transmitter.
        EnergyTransmitterHooks.rebuildAffectedKineticBranches(self.m_58904_(), cet_tweaks$affectedTransmitters);
        // The pending mark is cleared so that a transmitter placed again at this position is not
        // skipped as pending.
        TransmitterRegistry.clearPendingRemoval(self.m_58904_(), self.m_58899_());
        TransmitterRegistry.purgePosition(self.m_58904_(), self.m_58899_());
    }
}
