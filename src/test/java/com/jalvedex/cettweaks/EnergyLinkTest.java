package com.jalvedex.cettweaks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.forsteri.createendertransmission.blocks.energyTransmitter.EnergyNetwork;
import com.forsteri.createendertransmission.blocks.energyTransmitter.EnergyTransmitterBlockEntity;
import com.jalvedex.cettweaks.config.CETTweaksConfig;

import java.util.List;

import org.junit.jupiter.api.Test;

class EnergyLinkTest extends TransmitterTest {
    @Test
    void transmittersFartherApartThanMaxEnergyRangeDoNotLink() {
        CETTweaksConfig.MAX_ENERGY_RANGE.set(16);
        EnergyTransmitterBlockEntity a = place("energy", 0, 1, "far");
        EnergyTransmitterBlockEntity b = place("energy", 40, 1, "far");

        assertEquals(0f, a.propagateRotationTo(b, null, null, null, false, false));
        assertEquals(List.of(a), a.getConnectedTransmitters());
        assertEquals(List.of(b), b.getConnectedTransmitters());
        // CET's own list links them.
        assertTrue(EnergyNetwork.ENERGY.channels.get(1).get("far").containsAll(List.of(a, b)));
    }
}
