/*
 * Tests linking between an energy transmitter in the world and one on a Valkyrien Skies ship.
 * While the ship toggle is on, they stay apart. With it off, they link once the ship block's world
 * position is within the energy range.
 */
package com.jalvedex.cettweaks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.forsteri.createendertransmission.blocks.energyTransmitter.EnergyTransmitterBlockEntity;
import com.jalvedex.cettweaks.config.CETTweaksConfig;
import com.jalvedex.cettweaks.util.ContextPasswordHelper;

import java.util.List;

import org.joml.Matrix4d;
import org.junit.jupiter.api.Test;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

class ShipGatingTest extends TransmitterTest {
    @Test
    void shipAndWorldTransmittersLinkOnlyWithTheToggleOffAndWithinRangeInTheWorld() {
        CETTweaksConfig.MAX_ENERGY_RANGE.set(16);
        // The JOML translation moves the ship's blocks 490 along -x, so a ship block at x = 500
        // maps to x = 10 in the world.
        VSGameUtilsKt.SHIPS.add(new Ship(level, 500, -5, 600, 5, new Matrix4d().translation(-490, 0, 0)));
        EnergyTransmitterBlockEntity world = place("energy", 0, 1, "ship");
        EnergyTransmitterBlockEntity near = place("energy", 500, 1, "ship");
        // With the toggle on by default, the ship block is not linked, although its world position
        // is only 10 blocks away.
        assertEquals(List.of(world), world.getConnectedTransmitters());

        CETTweaksConfig.ENABLE_ENERGY_WORLD_SHIP_BLOCK.set(false);
        // With the toggle off, the effective password is the plain one, so the pair can link at
        // world distance 10, under the cap of 16.
        assertEquals("ship", ContextPasswordHelper.getEffectivePassword(near));
        // The ship block at x = 500 stands at x = 10 in the world.
        assertEquals(List.of(world, near), world.getConnectedTransmitters());
    }
}
