// Stand-in for Forge's Capability: a key that a capability query names.
package net.minecraftforge.common.capabilities;

public class Capability<T> {
}
