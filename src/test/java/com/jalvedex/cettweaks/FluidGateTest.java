/*
 * Tests that a fluid transmitter offers its fluid handler only while another fluid transmitter on
 * its channel and password is within the fluid range cap. With the default -1 the handler is
 * offered even with no such peer.
 */
package com.jalvedex.cettweaks;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.forsteri.createendertransmission.blocks.fluidTrasmitter.FluidTransmitterBlockEntity;
import com.jalvedex.cettweaks.config.CETTweaksConfig;

import net.minecraftforge.common.capabilities.ForgeCapabilities;

import org.junit.jupiter.api.Test;

class FluidGateTest extends TransmitterTest {
    @Test
    void fluidHandlerOnlyWithAPeerInRange() {
        FluidTransmitterBlockEntity lone = place("fluid", 0, 1, "gate");
        // Neither counts as a peer: the fluid one is on channel 2, and the other is an item
        // transmitter.
        place("fluid", 10, 2, "gate");
        place("item", 10, 1, "gate");
        assertTrue(hasHandler(lone));

        CETTweaksConfig.MAX_FLUID_RANGE.set(16);
        assertFalse(hasHandler(lone));

        // This peer is exactly 16 blocks away, which is inside the inclusive bound, so the handler
        // comes back.
        place("fluid", 16, 1, "gate");
        level.tick();
        assertTrue(hasHandler(lone));
    }

    private static boolean hasHandler(FluidTransmitterBlockEntity fluid) {
        return fluid.getCapability(ForgeCapabilities.FLUID_HANDLER, null).isPresent();
    }
}
