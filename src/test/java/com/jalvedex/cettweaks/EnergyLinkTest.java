/*
 * Tests how the energy range cap decides which energy transmitters link. A peer beyond range must
 * be refused by propagation, by custom connection and by the connected list, while CET's raw
 * channel list still holds both. The bound is inclusive, 0 links nothing and -1 lifts the cap.
 * Removed transmitters still find their links, but not peers that are pending removal.
 */
package com.jalvedex.cettweaks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.forsteri.createendertransmission.blocks.energyTransmitter.EnergyNetwork;
import com.forsteri.createendertransmission.blocks.energyTransmitter.EnergyTransmitterBlockEntity;
import com.jalvedex.cettweaks.config.CETTweaksConfig;
import com.jalvedex.cettweaks.util.TransmitterRegistry;

import java.util.List;

import org.junit.jupiter.api.Test;

class EnergyLinkTest extends TransmitterTest {
    @Test
    void transmittersFartherApartThanMaxEnergyRangeDoNotLink() {
        CETTweaksConfig.MAX_ENERGY_RANGE.set(16);
        EnergyTransmitterBlockEntity a = place("energy", 0, 1, "far");
        // The pair is 40 blocks apart on x against a cap of 16, so they are out of range although
        // channel and password match.
        EnergyTransmitterBlockEntity b = place("energy", 40, 1, "far");

        // A ratio of 0 means no rotation passes from a to b.
        assertEquals(0f, a.propagateRotationTo(b, null, null, null, false, false));
        assertFalse(a.isCustomConnection(b, null, null));
        assertEquals(List.of(a), a.getConnectedTransmitters());
        assertEquals(List.of(b), b.getConnectedTransmitters());
        // CET's own list links them.
        assertTrue(EnergyNetwork.ENERGY.channels.get(1).get("far").containsAll(List.of(a, b)));
    }

    @Test
    void rangeBoundIsInclusiveZeroLinksNothingAndMinusOneEverything() {
        EnergyTransmitterBlockEntity a = place("energy", 0, 3, "bound");
        EnergyTransmitterBlockEntity atRange = place("energy", 16, 3, "bound");
        EnergyTransmitterBlockEntity beyond = place("energy", 17, 3, "bound");

        CETTweaksConfig.MAX_ENERGY_RANGE.set(16);
        // Worked example: the others are 16 and 17 blocks from a. With a cap of 16, only the one
        // at 16 is kept, and the list includes a itself.
        assertEquals(List.of(a, atRange), a.getConnectedTransmitters());
        CETTweaksConfig.MAX_ENERGY_RANGE.set(0);
        assertEquals(List.of(a), a.getConnectedTransmitters());
        // -1 lifts the cap, so even the transmitter 17 blocks away is listed.
        CETTweaksConfig.MAX_ENERGY_RANGE.set(-1);
        assertEquals(List.of(a, atRange, beyond), a.getConnectedTransmitters());
    }

    @Test
    void removedTransmitterStillFindsItsLinksButNotOnesPendingRemoval() {
        CETTweaksConfig.MAX_ENERGY_RANGE.set(16);
        EnergyTransmitterBlockEntity gone = place("energy", 0, 4, "stale");
        EnergyTransmitterBlockEntity peer = place("energy", 10, 4, "stale");
        // After its block entity is removed, gone must still see its placed peer, so the removal
        // code can reach the links it had.
        level.removeBlockEntity(gone.m_58899_());
        assertTrue(gone.getConnectedTransmitters().contains(peer));

        // Once the peer is marked pending removal, it is left out even though it is still in the
        // level.
        TransmitterRegistry.markPendingRemoval(level, peer.m_58899_());
        assertFalse(gone.getConnectedTransmitters().contains(peer));
    }
}
