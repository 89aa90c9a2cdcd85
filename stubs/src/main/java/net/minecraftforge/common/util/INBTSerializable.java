// Stand-in for Forge's INBTSerializable, the type of a transmitter inventory; the mod calls none of
// its members.
package net.minecraftforge.common.util;

public interface INBTSerializable<T> {
}
