// Stand-in of Minecraft 1.20.1 (BlockState) for running the add-on here.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
    private final Block block;
    private final boolean air;
    private final boolean replaceable;
    /**
     * Its fluid state only says whether it is empty, while the game's also holds the fluid type
     * and level.
     */
    private final FluidState fluid;

    public BlockState(Block block, boolean air, boolean replaceable, boolean fluid) {
        this.block = block;
        this.air = air;
        this.replaceable = replaceable;
        this.fluid = new FluidState(!fluid);
    }

    public Block getBlock() {
        return block;
    }

    public boolean m_60713_(Block block) {
        return this.block == block;
    }

    public boolean m_60795_() {
        return air;
    }

    public boolean m_247087_() {
        return replaceable;
    }

    public FluidState m_60819_() {
        return fluid;
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
