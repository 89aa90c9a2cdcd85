/*
 * Tests how item and fluid transmitters share inventories. Transmitters of one kind with the same
 * channel and password form clusters of peers within range, chained through each other. Each
 * cluster's inventory is stored under a key made of the password, a world marker and the cluster's
 * smallest position. The tests also cover when the cached cluster is recomputed, moving an
 * inventory stored under the bare password, and padding a channel list that is too short.
 */
package com.jalvedex.cettweaks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.forsteri.createendertransmission.CreateEnderTransmission;
import com.forsteri.createendertransmission.blocks.MatterTransmitterNetwork;
import com.forsteri.createendertransmission.blocks.itemTransmitter.ItemTransmitterBlockEntity;
import com.jalvedex.cettweaks.config.CETTweaksConfig;
import com.jalvedex.cettweaks.util.TransmitterNetworkHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.common.util.INBTSerializable;

import org.junit.jupiter.api.Test;

class MatterNetworkTest extends TransmitterTest {
    @Test
    void chainedClusterSharesOneInventoryAnchoredAtItsSmallestPosition() {
        CETTweaksConfig.MAX_ITEM_RANGE.set(16);
        // They are placed out of order. The one at 12 is 12 blocks from each end, so all three
        // chain into one cluster although the ends are 24 apart, while the one at 100 stays alone.
        ItemTransmitterBlockEntity last = place("item", 24, 1, "chain");
        ItemTransmitterBlockEntity first = place("item", 0, 1, "chain");
        place("item", 12, 1, "chain");
        ItemTransmitterBlockEntity far = place("item", 100, 1, "chain");

        assertSame(first.getInv(), last.getInv());
        assertNotSame(first.getInv(), far.getInv());
        // The anchor is the smallest position in the cluster, x = 0, even though that transmitter
        // was placed second.
        assertEquals("chain|cet_tweaks:world|cet_tweaks:cluster=0,64,0", TransmitterNetworkHelper.getNetworkKey(last));

        CETTweaksConfig.MAX_ITEM_RANGE.set(-1);
        // With the cap lifted, the one at 100 joins the same cluster and inventory.
        assertSame(first.getInv(), far.getInv());
    }

    @Test
    void sameNetworkNeedsTheSameKindAndChannel() {
        ItemTransmitterBlockEntity item = place("item", 0, 1, "same");

        // 30 blocks apart under no cap still counts as the same network; a different channel or a
        // fluid transmitter does not.
        assertTrue(TransmitterNetworkHelper.isSameNetwork(item, place("item", 30, 1, "same")));
        assertFalse(TransmitterNetworkHelper.isSameNetwork(item, place("item", 10, 2, "same")));
        assertFalse(TransmitterNetworkHelper.isSameNetwork(item, place("fluid", 20, 1, "same")));
    }

    @Test
    void clusterCacheFollowsANewTickAndARegistryChange() {
        CETTweaksConfig.MAX_ITEM_RANGE.set(16);
        ItemTransmitterBlockEntity self = place("item", 12, 1, "cache");
        ItemTransmitterBlockEntity peer = place("item", 0, 1, "cache");
        assertTrue(TransmitterNetworkHelper.getNetworkKey(self).endsWith("cluster=0,64,0"));

        // After the peer's password changes and the level ticks, self is alone and anchors its own
        // cluster at 12.
        peer.getPersistentData().putString("password", "moved");
        level.tick();
        assertTrue(TransmitterNetworkHelper.getNetworkKey(self).endsWith("cluster=12,64,0"));

        // The password is restored without a tick, and a fluid transmitter is placed to change the
        // registry. The next lookup then sees the peer again and anchors at 0.
        peer.getPersistentData().putString("password", "cache");
        place("fluid", 50, 1, "cache");
        assertTrue(TransmitterNetworkHelper.getNetworkKey(self).endsWith("cluster=0,64,0"));
    }

    @Test
    void legacyInventoryMovesToTheNetworkKeyOnceAndMarksSavedDataDirty() {
        // An inventory is put under the bare password on channel 3, as older saved data holds it.
        Map<String, INBTSerializable<CompoundTag>> channel = MatterTransmitterNetwork.ITEM.channels.get(3);
        INBTSerializable<CompoundTag> legacy = MatterTransmitterNetwork.ITEM.defaultInv.get();
        channel.put("legacy", legacy);
        // A fresh SavedData, so the dirty check below reflects only what this placement does.
        CreateEnderTransmission.savedData = new SavedData();
        ItemTransmitterBlockEntity item = place("item", 0, 3, "legacy");

        // The transmitter gets that same inventory, moved to the bare key plus the world marker.
        // With the item cap at its default -1, the key has no cluster part.
        assertSame(legacy, item.getInv());
        assertFalse(channel.containsKey("legacy"));
        assertSame(legacy, channel.get("legacy|cet_tweaks:world"));
        assertTrue(CreateEnderTransmission.savedData.isDirty());
    }

    @Test
    void shortChannelListIsPadded() {
        List<Map<String, INBTSerializable<CompoundTag>>> channels = MatterTransmitterNetwork.ITEM.channels;
        // Keeps the 16 channel maps so the finally can restore them for the other tests.
        List<Map<String, INBTSerializable<CompoundTag>>> saved = new ArrayList<>(channels);
        channels.clear();
        try {
            ItemTransmitterBlockEntity item = place("item", 0, 2, "pad");
            assertSame(item.getInv(), channels.get(2).get("pad|cet_tweaks:world"));
            // Placing on channel 2 with an empty list pads it to three maps, indexes 0 to 2.
            assertEquals(3, channels.size());
        } finally {
            channels.clear();
            channels.addAll(saved);
        }
    }
}
