// Stand-in for CET's mod class: only the saved data that holds the transmitter networks.
package com.forsteri.createendertransmission;

import net.minecraft.world.level.saveddata.SavedData;

public class CreateEnderTransmission {
    public static SavedData savedData = new SavedData();
}
