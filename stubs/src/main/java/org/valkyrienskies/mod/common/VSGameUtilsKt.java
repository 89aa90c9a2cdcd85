// Stand-in for Valkyrien Skies' game utilities: finds the ship that manages a block.
package org.valkyrienskies.mod.common;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.valkyrienskies.core.api.ships.Ship;

public class VSGameUtilsKt {
    /**
     * The ships the host declares.
     */
    public static final List<Ship> SHIPS = new ArrayList<>();

    public static Ship getShipManagingPos(Level level, BlockPos pos) {
        for (Ship ship : SHIPS) {
            if (ship.holds(level, pos)) {
                return ship;
            }
        }
        return null;
    }
}
