// Stand-in for CET's energy network: per channel, the energy transmitters listed under their raw
// password.
package com.forsteri.createendertransmission.blocks.energyTransmitter;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum EnergyNetwork {
    ENERGY;

    public final List<Map<String, List<KineticBlockEntity>>> channels = new ArrayList<>();

    EnergyNetwork() {
        for (int channel = 0; channel < 16; channel++) {
            channels.add(new HashMap<>());
        }
    }
}
