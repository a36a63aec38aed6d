// Stand-in for Minecraft: a block type with the state properties it declares.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    private final String name;
    private final BlockState defaultState;

    /** A block named for display, declaring these properties; each starts at its first possible value. */
    public Block(String name, Property<?>... properties) {
        this.name = name;
        Map<Property<?>, Object> values = new LinkedHashMap<>();
        for (Property<?> p : properties) values.put(p, p.getPossibleValues().get(0));
        defaultState = new BlockState(this, values);
    }

    public final BlockState defaultBlockState() { return defaultState; }
    public MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) { return null; }
    /** The block entity a newly set block of this kind gets, or null. */
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return null; }
    @Override public String toString() { return "Block{" + name + "}"; }
}
