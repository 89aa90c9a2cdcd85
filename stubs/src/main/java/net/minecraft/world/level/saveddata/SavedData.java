// Stand-in for Minecraft's SavedData: world data that is written out when marked dirty.
package net.minecraft.world.level.saveddata;

public class SavedData {
    private boolean dirty;

    public void m_77762_() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }
}
