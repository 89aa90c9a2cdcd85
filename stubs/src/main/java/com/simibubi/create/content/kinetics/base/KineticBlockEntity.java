// Stand-in for Create's KineticBlockEntity: a block entity that takes rotation from a linked
// neighbour and passes its own on. A linked neighbour is an adjacent position or one that
// addPropagationLocations adds, to which the turning side's propagateRotationTo is not 0.
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.content.kinetics.KineticNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class KineticBlockEntity extends BlockEntity {
    protected float speed;
    protected BlockPos source;
    protected KineticNetwork network;

    public KineticBlockEntity(BlockPos pos) {
        super(pos);
    }

    public float getSpeed() {
        return speed;
    }

    public boolean isCustomConnection(KineticBlockEntity other, BlockState state, BlockState otherState) {
        return false;
    }

    /**
     * The ratio of the target's speed to this one's; 0 passes no rotation.
     */
    public float propagateRotationTo(KineticBlockEntity target, BlockState stateFrom, BlockState stateTo, BlockPos diff,
                                     boolean connectedViaAxes, boolean connectedViaCogs) {
        return 0;
    }

    public List<BlockPos> addPropagationLocations(IRotate block, BlockState state, List<BlockPos> neighbours) {
        return neighbours;
    }

    public boolean hasNetwork() {
        return network != null;
    }

    public KineticNetwork getOrCreateNetwork() {
        if (network == null) {
            network = new KineticNetwork();
            network.add(this);
        }
        return network;
    }

    @Override
    public void onLoad() {
        attachKinetics();
    }

    /**
     * Takes speed from the first linked neighbour that turns, then passes rotation on.
     */
    public void attachKinetics() {
        for (KineticBlockEntity from : linkedNeighbours()) {
            if (from.speed == 0) {
                continue;
            }
            boolean adjacent = from.m_58899_().m_123331_(m_58899_()) == 1;
            BlockPos diff = new BlockPos(m_58899_().m_123341_() - from.m_58899_().m_123341_(),
                    m_58899_().m_123342_() - from.m_58899_().m_123342_(),
                    m_58899_().m_123343_() - from.m_58899_().m_123343_());
            float ratio = from.propagateRotationTo(this, from.m_58900_(), m_58900_(), diff, adjacent, false);
            if (ratio != 0) {
                if (network != null) {
                    network.remove(this);
                }
                speed = from.speed * ratio;
                source = from.m_58899_();
                network = from.getOrCreateNetwork();
                network.add(this);
                break;
            }
        }
        passRotationOn();
    }

    protected void passRotationOn() {
        if (speed == 0) {
            return;
        }
        for (KineticBlockEntity to : linkedNeighbours()) {
            if (to.speed == 0) {
                to.attachKinetics();
            }
        }
    }

    /**
     * Stops every block entity fed through this one, then lets each take speed again from another
     * linked neighbour.
     */
    public void detachKinetics() {
        List<KineticBlockEntity> fed = new ArrayList<>();
        collectFed(this, fed);
        for (KineticBlockEntity be : fed) {
            be.removeSource();
            network.remove(be);
            be.network = null;
        }
        for (KineticBlockEntity be : fed) {
            be.attachKinetics();
        }
    }

    private void collectFed(KineticBlockEntity from, List<KineticBlockEntity> fed) {
        if (network == null) {
            return;
        }
        for (KineticBlockEntity member : network.members()) {
            if (member != from && from.m_58899_().equals(member.source) && !fed.contains(member)) {
                fed.add(member);
                collectFed(member, fed);
            }
        }
    }

    public void removeSource() {
        speed = 0;
        source = null;
    }

    /**
     * Syncs the block entity to clients; there are none here.
     */
    public void sendData() {
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        remove();
    }

    /**
     * Create's hook when the block entity leaves its level: it leaves its network and detaches.
     */
    public void remove() {
        if (network != null) {
            network.remove(this);
        }
        detachKinetics();
    }

    private List<KineticBlockEntity> linkedNeighbours() {
        List<BlockPos> adjacent = new ArrayList<>();
        for (Direction direction : Direction.values()) {
            adjacent.add(m_58899_().relative(direction));
        }
        List<KineticBlockEntity> linked = new ArrayList<>();
        for (BlockPos pos : addPropagationLocations(null, m_58900_(), adjacent)) {
            if (m_58904_().m_7702_(pos) instanceof KineticBlockEntity be && be != this && !linked.contains(be)) {
                linked.add(be);
            }
        }
        return linked;
    }
}
