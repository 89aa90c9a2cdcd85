/*
 * Tests that a level's transmitter registry follows block entities as they are attached, as a
 * chunk unloads and as the level unloads.
 */
package com.jalvedex.cettweaks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalvedex.cettweaks.util.TransmitterRegistry;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkEvent;

import org.junit.jupiter.api.Test;

class TrackingTest extends TransmitterTest {
    @Test
    void registryFollowsAttachChunkUnloadAndLevelUnload() {
        BlockEntity near = place("item", 0, 0, "t");
        BlockEntity other = place("fluid", 8, 0, "t");
        BlockEntity far = place("energy", 40, 0, "t");
        // Placed only: nothing but the attach event has told the registry of them.
        assertEquals(Set.of(near, other, far), new HashSet<>(TransmitterRegistry.snapshot(level)));

        // The test expects the chunk unload to drop the transmitters at x = 0 and x = 8 and keep
        // the one at x = 40.
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Unload(level.m_7726_().m_7131_(0, 0), level));
        assertEquals(List.of(far), TransmitterRegistry.snapshot(level));

        // Unloading the level empties its registry.
        level.unload();
        assertEquals(List.of(), TransmitterRegistry.snapshot(level));
    }
}
