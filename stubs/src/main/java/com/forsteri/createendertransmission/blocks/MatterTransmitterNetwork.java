// Stand-in for CET's item and fluid networks: per channel, the inventories stored under their key.
package com.forsteri.createendertransmission.blocks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;

public enum MatterTransmitterNetwork {
    ITEM,
    FLUID;

    public final List<Map<String, INBTSerializable<CompoundTag>>> channels = new ArrayList<>();
    /**
     * A new empty inventory each call.
     */
    public final Supplier<INBTSerializable<CompoundTag>> defaultInv = () -> new INBTSerializable<>() {
    };

    MatterTransmitterNetwork() {
        for (int channel = 0; channel < 16; channel++) {
            channels.add(new HashMap<>());
        }
    }
}
