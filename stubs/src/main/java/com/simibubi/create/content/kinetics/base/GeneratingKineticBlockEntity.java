// Stand-in for Create's generating block entity (a motor): it turns at its own speed and drives the
// block entities next to it.
package com.simibubi.create.content.kinetics.base;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class GeneratingKineticBlockEntity extends KineticBlockEntity {
    private final float rpm;

    public GeneratingKineticBlockEntity(BlockPos pos, float rpm) {
        super(pos);
        this.rpm = rpm;
    }

    @Override
    public float propagateRotationTo(KineticBlockEntity target, BlockState stateFrom, BlockState stateTo, BlockPos diff,
                                     boolean connectedViaAxes, boolean connectedViaCogs) {
        return connectedViaAxes ? 1 : 0;
    }

    @Override
    public void attachKinetics() {
        speed = rpm;
        source = null;
        getOrCreateNetwork();
        passRotationOn();
    }
}
