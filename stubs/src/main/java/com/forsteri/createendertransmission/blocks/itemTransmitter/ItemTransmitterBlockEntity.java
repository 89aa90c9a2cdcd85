// Stand-in for CET's item transmitter.
package com.forsteri.createendertransmission.blocks.itemTransmitter;

import com.forsteri.createendertransmission.blocks.AbstractMatterTransmitterBlockEntity;
import com.forsteri.createendertransmission.blocks.MatterTransmitterNetwork;

import net.minecraft.core.BlockPos;

public class ItemTransmitterBlockEntity extends AbstractMatterTransmitterBlockEntity {
    public ItemTransmitterBlockEntity(BlockPos pos) {
        super(pos);
    }

    @Override
    public MatterTransmitterNetwork getNetwork() {
        return MatterTransmitterNetwork.ITEM;
    }
}
