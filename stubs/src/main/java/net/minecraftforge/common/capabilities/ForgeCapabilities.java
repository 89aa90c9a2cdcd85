// Stand-in for Forge's ForgeCapabilities: the fluid handler capability the fluid transmitter offers.
package net.minecraftforge.common.capabilities;

public class ForgeCapabilities {
    public static final Capability<Object> FLUID_HANDLER = new Capability<>();
}
