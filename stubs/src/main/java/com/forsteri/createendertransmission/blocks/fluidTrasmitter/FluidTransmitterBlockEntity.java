// Stand-in for CET's fluid transmitter: it offers its inventory as the fluid handler capability.
package com.forsteri.createendertransmission.blocks.fluidTrasmitter;

import com.forsteri.createendertransmission.blocks.AbstractMatterTransmitterBlockEntity;
import com.forsteri.createendertransmission.blocks.MatterTransmitterNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;

public class FluidTransmitterBlockEntity extends AbstractMatterTransmitterBlockEntity {
    public FluidTransmitterBlockEntity(BlockPos pos) {
        super(pos);
    }

    @Override
    public MatterTransmitterNetwork getNetwork() {
        return MatterTransmitterNetwork.FLUID;
    }

    @SuppressWarnings("unchecked")
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        return isFluidHandlerCap(cap) ? LazyOptional.of(() -> (T) getInv()) : LazyOptional.empty();
    }

    public boolean isFluidHandlerCap(Capability<?> cap) {
        return cap == ForgeCapabilities.FLUID_HANDLER;
    }
}
