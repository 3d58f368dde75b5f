// Stand-in of Minecraft 1.20.1 (Block) for running the add-on here: a block kind with one state.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final String name;
    private final BlockState defaultState;

    public Block(String name, boolean air, boolean replaceable, boolean fluid) {
        this.name = name;
        this.defaultState = new BlockState(this, air, replaceable, fluid);
    }

    public BlockState m_49966_() {
        return defaultState;
    }

    @Override
    public String toString() {
        return name;
    }
}
