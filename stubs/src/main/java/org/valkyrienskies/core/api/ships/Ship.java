// Stand-in for a Valkyrien Skies ship: the blocks of a region of one level, placed in the world by
// its ship-to-world transform.
package org.valkyrienskies.core.api.ships;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.joml.Matrix4dc;

public class Ship {
    private final Level level;
    private final int minX;
    private final int minZ;
    private final int maxX;
    private final int maxZ;
    private final Matrix4dc shipToWorld;

    public Ship(Level level, int minX, int minZ, int maxX, int maxZ, Matrix4dc shipToWorld) {
        this.level = level;
        this.minX = minX;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxZ = maxZ;
        this.shipToWorld = shipToWorld;
    }

    public Matrix4dc getShipToWorld() {
        return shipToWorld;
    }

    public boolean holds(Level level, BlockPos pos) {
        return this.level == level && pos.m_123341_() >= minX && pos.m_123341_() <= maxX
                && pos.m_123343_() >= minZ && pos.m_123343_() <= maxZ;
    }
}
