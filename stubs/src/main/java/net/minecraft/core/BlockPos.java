// Stand-in for Minecraft's BlockPos: an immutable block position.
package net.minecraft.core;

public class BlockPos extends Vec3i {
    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public BlockPos m_7949_() {
        return this;
    }

    public BlockPos relative(Direction direction) {
        return new BlockPos(m_123341_() + direction.dx, m_123342_() + direction.dy, m_123343_() + direction.dz);
    }
}
