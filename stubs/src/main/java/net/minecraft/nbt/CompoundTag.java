// Stand-in for Minecraft's CompoundTag: named values, read the way the mod reads them.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Object> values = new HashMap<>();

    /**
     * Answers 0 for a missing key.
     */
    public int m_128451_(String key) {
        return values.get(key) instanceof Integer i ? i : 0;
    }

    /**
     * Answers "" for a missing key.
     */
    public String m_128461_(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }
}
