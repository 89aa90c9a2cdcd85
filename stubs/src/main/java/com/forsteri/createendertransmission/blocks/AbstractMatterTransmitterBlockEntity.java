// Stand-in for CET's item and fluid transmitter base: the inventory is shared by channel and raw
// password.
package com.forsteri.createendertransmission.blocks;

import com.forsteri.createendertransmission.CreateEnderTransmission;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.util.INBTSerializable;

public abstract class AbstractMatterTransmitterBlockEntity extends BlockEntity {
    public AbstractMatterTransmitterBlockEntity(BlockPos pos) {
        super(pos);
    }

    public abstract MatterTransmitterNetwork getNetwork();

    /**
     * The inventory stored for this channel under the raw password, created and saved when absent.
     */
    public INBTSerializable<CompoundTag> getInv() {
        Map<String, INBTSerializable<CompoundTag>> channel = getNetwork().channels.get(getPersistentData().m_128451_("channel"));
        return channel.computeIfAbsent(getPersistentData().m_128461_("password"), password -> {
            CreateEnderTransmission.savedData.m_77762_();
            return getNetwork().defaultInv.get();
        });
    }
}
