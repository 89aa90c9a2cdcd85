// Stand-in for CET's energy transmitter: every transmitter on the same channel and raw password
// shares rotation, however far apart.
package com.forsteri.createendertransmission.blocks.energyTransmitter;

import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class EnergyTransmitterBlockEntity extends KineticBlockEntity {
    public EnergyTransmitterBlockEntity(BlockPos pos) {
        super(pos);
    }

    @Override
    public boolean isCustomConnection(KineticBlockEntity other, BlockState state, BlockState otherState) {
        return other.m_58904_() == m_58904_() && isSameChannel(other);
    }

    /**
     * The transmitters listed for this channel and raw password, this one included.
     */
    public List<KineticBlockEntity> getConnectedTransmitters() {
        List<KineticBlockEntity> connected = EnergyNetwork.ENERGY.channels.get(getPersistentData().m_128451_("channel"))
                .computeIfAbsent(getPersistentData().m_128461_("password"), password -> new ArrayList<>());
        if (!connected.contains(this)) {
            connected.add(this);
        }
        return connected;
    }

    @Override
    public float propagateRotationTo(KineticBlockEntity target, BlockState stateFrom, BlockState stateTo, BlockPos diff,
                                     boolean connectedViaAxes, boolean connectedViaCogs) {
        return isSameChannel(target) ? 1 : 0;
    }

    @Override
    public List<BlockPos> addPropagationLocations(IRotate block, BlockState state, List<BlockPos> neighbours) {
        for (KineticBlockEntity transmitter : getConnectedTransmitters()) {
            neighbours.add(transmitter.m_58899_());
        }
        return neighbours;
    }

    private boolean isSameChannel(KineticBlockEntity other) {
        return other.getPersistentData().m_128451_("channel") == getPersistentData().m_128451_("channel")
                && other.getPersistentData().m_128461_("password").equals(getPersistentData().m_128461_("password"));
    }
}
