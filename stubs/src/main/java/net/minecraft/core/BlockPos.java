// Stand-in for Minecraft: a block position and its long packing.
package net.minecraft.core;

public record BlockPos(int getX, int getY, int getZ) {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    public BlockPos offset(int dx, int dy, int dz) { return new BlockPos(getX + dx, getY + dy, getZ + dz); }
    public double distSqr(BlockPos o) { return Math.pow(getX - o.getX, 2) + Math.pow(getY - o.getY, 2) + Math.pow(getZ - o.getZ, 2); }
    public BlockPos immutable() { return this; }
    // 26 bits of x, then 26 of z, then 12 of y.
    public long asLong() { return ((long) getX & 0x3FFFFFF) << 38 | ((long) getZ & 0x3FFFFFF) << 12 | getY & 0xFFF; }
    public static BlockPos of(long l) { return new BlockPos((int) (l >> 38), (int) (l << 52 >> 52), (int) (l << 26 >> 38)); }
    @Override public String toString() { return "BlockPos{x=" + getX + ", y=" + getY + ", z=" + getZ + "}"; }
}
