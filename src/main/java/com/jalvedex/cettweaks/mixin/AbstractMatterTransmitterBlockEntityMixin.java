/*
 * Replaces CET's matter-transmitter getInv lookup so the inventory comes from the network's
 * per-channel map under the key from TransmitterNetworkHelper.getNetworkKey. The handler finds
 * getNetwork by reflection and fetches or creates the channel's map in the network's channels
 * field, which may be a List or a Map. It then returns the entry under the computed key. If there
 * is none, it moves over an entry stored under the raw password, and if that is absent too, it
 * creates one from the network's defaultInv supplier. Either write marks CET's saved data dirty.
 * If m_58904_ returns null or no getNetwork exists, CET's own getInv runs instead.
 */
package com.jalvedex.cettweaks.mixin;

import com.jalvedex.cettweaks.util.TransmitterNetworkHelper;
import com.jalvedex.cettweaks.util.TransmitterRegistry;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.util.INBTSerializable;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Pseudo-mixin targeting CET's {@code AbstractMatterTransmitterBlockEntity}.
 *
 * <p>This injects at {@code getInv()} so the returned inventory/container map key
 * respects the current computed distance network instead of only raw password/channel.</p>
 */
@Pseudo
@Mixin(
        targets = "com.forsteri.createendertransmission.blocks.AbstractMatterTransmitterBlockEntity",
        remap = false
)
public abstract class AbstractMatterTransmitterBlockEntityMixin {

    /**
     * Resolves the inventory for this transmitter from the channel map using the computed network key.
     */
    @Inject(method = "getInv", at = @At("HEAD"), cancellable = true, remap = false)
    private void cet_tweaks$useMergedNetworkKey(CallbackInfoReturnable<INBTSerializable<CompoundTag>> cir) {
        BlockEntity self = (BlockEntity) (Object) this;
        // Returning without setting a value leaves the callback uncancelled, so CET's original
        // getInv body runs unchanged.
        if (self.m_58904_() == null) {
            return;
        }

        // The registry is touched on every lookup that gets this far, even if no network is found
        // afterwards.
        TransmitterRegistry.touch(self);

        try {
            Object network = cet_tweaks$getNetworkReflective(this);
            // No getNetwork anywhere in the hierarchy, so this falls through to CET's own lookup
            // instead of failing.
            if (network == null) {
                return;
            }

            // The "channel" key of the persistent data, read via m_128451_, picks which
            // per-channel map is searched.
            int channel = self.getPersistentData().m_128451_("channel");
            String networkKey = TransmitterNetworkHelper.getNetworkKey(self);
            Map<String, INBTSerializable<CompoundTag>> channelMap = cet_tweaks$getOrCreateChannelMap(network, channel);

            // A hit under the computed key returns at once and writes nothing, so saved data is
            // only dirtied when the map changes.
            INBTSerializable<CompoundTag> existing = channelMap.get(networkKey);
            if (existing != null) {
                cir.setReturnValue(existing);
                return;
            }

            // Migrate an old password-keyed entry if one exists.
            INBTSerializable<CompoundTag> migrated = cet_tweaks$tryMigrateLegacyEntry(self, channelMap);
            // The entry is taken out from under the password key and stored under the network key,
            // so its contents carry over once and later calls hit the lookup above.
            if (migrated != null) {
                channelMap.put(networkKey, migrated);
                cet_tweaks$markSavedDataDirty();
                cir.setReturnValue(migrated);
                return;
            }

            // With no current or password-keyed entry, a fresh inventory comes from the network's
            // defaultInv supplier.
            Supplier<INBTSerializable<CompoundTag>> defaultInv = cet_tweaks$getDefaultInvSupplier(network);
            INBTSerializable<CompoundTag> created = defaultInv.get();
            channelMap.put(networkKey, created);
            cet_tweaks$markSavedDataDirty();
            cir.setReturnValue(created);
        } catch (Throwable t) {
            // Reflective errors and the IllegalStateExceptions from the channel lookup all surface
            // here wrapped, so getInv fails instead of falling back to CET's behaviour.
            throw new RuntimeException("Failed to resolve CET matter transmitter network key", t);
        }
    }

    /**
     * Removes and returns the inventory stored under the raw password key, if one exists.
     *
     * @param self       the transmitter block entity being queried
     * @param channelMap the current channel map
     * @return a previously stored inventory, or {@code null}
     */
    @Unique
    private static INBTSerializable<CompoundTag> cet_tweaks$tryMigrateLegacyEntry(BlockEntity self, Map<String, INBTSerializable<CompoundTag>> channelMap) {
        String rawPassword = self.getPersistentData().m_128461_("password");
        if (rawPassword == null) {
            return null;
        }

        // Using remove rather than get leaves no copy under the password key; it yields null when
        // that key has no entry.
        return channelMap.remove(rawPassword);
    }

    /**
     * Finds {@code getNetwork()} in the class hierarchy and calls it reflectively.
     */
    @Unique
    private static Object cet_tweaks$getNetworkReflective(Object self) throws ReflectiveOperationException {
        Method method = null;
        Class<?> current = self.getClass();
        // getDeclaredMethod only sees methods declared on that exact class, so the loop climbs
        // superclasses, and the closest declaring class wins.
        while (current != null) {
            try {
                method = current.getDeclaredMethod("getNetwork");
                // Needed so a private or protected getNetwork can be invoked from here.
                method.setAccessible(true);
                break;
            } catch (NoSuchMethodException ignored) {
                current = current.getSuperclass();
            }
        }

        if (method == null) {
            return null;
        }

        return method.invoke(self);
    }

    /**
     * Looks up and lazily materializes the {@code channels} entry reflectively.
     */
    @SuppressWarnings("unchecked")
    @Unique
    private static Map<String, INBTSerializable<CompoundTag>> cet_tweaks$getOrCreateChannelMap(Object network, int channel) throws ReflectiveOperationException {
        // getDeclaredField looks only at the network's runtime class, so a channels field declared
        // on a superclass raises NoSuchFieldException.
        Field channelsField = network.getClass().getDeclaredField("channels");
        channelsField.setAccessible(true);

        Object rawChannels = channelsField.get(network);

        if (rawChannels instanceof List<?> list) {
            // Pads the list with empty maps until the index exists: with size 2 and channel 4,
            // three maps are added at indices 2, 3 and 4.
            while (list.size() <= channel) {
                ((List<Object>) list).add(new HashMap<String, INBTSerializable<CompoundTag>>());
            }

            Object entry = list.get(channel);
            if (entry instanceof Map<?, ?> map) {
                return (Map<String, INBTSerializable<CompoundTag>>) map;
            }

            throw new IllegalStateException("CET channels list entry is not a Map at channel " + channel + ": " + entry);
        }

        if (rawChannels instanceof Map<?, ?> map) {
            // Map form: the channel is boxed to an Integer key, and a missing entry is created and
            // stored so later calls share it.
            Object entry = ((Map<Object, Object>) map).get(channel);
            if (entry == null) {
                entry = new HashMap<String, INBTSerializable<CompoundTag>>();
                ((Map<Object, Object>) map).put(channel, entry);
            }
            if (entry instanceof Map<?, ?> entryMap) {
                return (Map<String, INBTSerializable<CompoundTag>>) entryMap;
            }

            throw new IllegalStateException("CET channels map entry is not a Map at channel " + channel + ": " + entry);
        }

        throw new IllegalStateException("Unsupported CET channels field type: " + rawChannels.getClass().getName());
    }

    /**
     * Reads the {@code defaultInv} field reflectively.
     */
    @SuppressWarnings("unchecked")
    @Unique
    private static Supplier<INBTSerializable<CompoundTag>> cet_tweaks$getDefaultInvSupplier(Object network) throws ReflectiveOperationException {
        Field defaultInvField = network.getClass().getDeclaredField("defaultInv");
        defaultInvField.setAccessible(true);
        // Unchecked cast; the supplier is only called when neither a keyed nor a migrated entry
        // exists.
        return (Supplier<INBTSerializable<CompoundTag>>) defaultInvField.get(network);
    }

    /**
     * Marks CET saved data dirty when exposed via the mod class field.
     *
     * <p>Any failure while doing so is ignored.</p>
     */
    @Unique
    private static void cet_tweaks$markSavedDataDirty() {
        try {
            Class<?> cetMainClass = Class.forName("com.forsteri.createendertransmission.CreateEnderTransmission");
            Field savedDataField = cetMainClass.getDeclaredField("savedData");
            savedDataField.setAccessible(true);
            // Passing null reads the field as a static field of CET's main class.
            Object savedData = savedDataField.get(null);
            if (savedData != null) {
                // m_77762_ is looked up on the runtime class of whatever object the field holds.
                Method setDirty = savedData.getClass().getMethod("m_77762_");
                setDirty.invoke(savedData);
            }
        } catch (Throwable ignored) {
        }
    }
}
