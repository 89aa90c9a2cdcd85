/*
 * Tests what removing an energy transmitter does to kinetic speed and to CET's energy lists. A
 * motor drives a chain of three transmitters in which the far one is reachable only through the
 * middle one. Breaking the middle one must stop the far end and leave the near end turning. It
 * must also drop the middle one from the lists and clear its pending mark, so a new transmitter
 * can take its place. A second test checks the pruning of stale entries, pending entries and
 * emptied password lists.
 */
package com.jalvedex.cettweaks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.forsteri.createendertransmission.blocks.energyTransmitter.EnergyNetwork;
import com.forsteri.createendertransmission.blocks.energyTransmitter.EnergyTransmitterBlockEntity;
import com.jalvedex.cettweaks.config.CETTweaksConfig;
import com.jalvedex.cettweaks.util.TransmitterRegistry;
import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

class EnergyRemovalTest extends TransmitterTest {
    @Test
    void breakingTheMiddleTransmitterStopsTheFarOneAndFreesItsPlace() {
        CETTweaksConfig.MAX_ENERGY_RANGE.set(16);
        // The motor at x = -1 is adjacent to a at x = 0, so a turns at 32 rpm and passes that on.
        level.setBlockEntity(new GeneratingKineticBlockEntity(new BlockPos(-1, 64, 0), 32));
        EnergyTransmitterBlockEntity a = place("energy", 0, 2, "chain");
        EnergyTransmitterBlockEntity b = place("energy", 14, 2, "chain");
        // c is 28 blocks from a but 14 from b, so under the cap of 16 its only route to the motor
        // is through b.
        EnergyTransmitterBlockEntity c = place("energy", 28, 2, "chain");
        assertEquals(32f, c.getSpeed());

        level.removeBlockEntity(b.m_58899_());
        assertEquals(0f, c.getSpeed());
        assertEquals(32f, a.getSpeed());
        assertFalse(EnergyNetwork.ENERGY.channels.get(2).get("chain").contains(b));
        assertFalse(TransmitterRegistry.isPendingRemoval(level, b.m_58899_()));

        // A new transmitter at the freed position lists a and c, each 14 blocks away, so c turns
        // at 32 again.
        EnergyTransmitterBlockEntity again = place("energy", 14, 2, "chain");
        assertEquals(List.of(a, c, again), again.getConnectedTransmitters());
        assertEquals(32f, c.getSpeed());
    }

    @Test
    void rawNetworkPruneDropsStaleAndPendingEntriesAndEmptyPasswordLists() {
        EnergyTransmitterBlockEntity solo = place("energy", 0, 5, "solo");
        EnergyTransmitterBlockEntity live = place("energy", 20, 5, "mix");
        EnergyTransmitterBlockEntity pending = place("energy", 40, 5, "mix");
        Map<String, List<KineticBlockEntity>> channel = EnergyNetwork.ENERGY.channels.get(5);
        // A transmitter that was never placed in the level is added straight to the raw list as a
        // stale entry.
        channel.get("mix").add(new EnergyTransmitterBlockEntity(new BlockPos(60, 64, 0)));
        TransmitterRegistry.markPendingRemoval(level, pending.m_58899_());

        // Removing solo empties its own password list, so that key must go. From "mix", the stale
        // entry and the pending one must go too, leaving only the live one.
        level.removeBlockEntity(solo.m_58899_());
        assertFalse(channel.containsKey("solo"));
        assertEquals(List.of(live), channel.get("mix"));
    }
}
