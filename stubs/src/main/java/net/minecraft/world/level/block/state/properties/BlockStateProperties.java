// Stand-in for Minecraft: the shared block state properties.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

/**
 * Declares only seven of the many properties that Minecraft's class holds.
 */
public final class BlockStateProperties {
    public static final Property<Boolean> OPEN = Property.bool("open"), POWERED = Property.bool("powered");
    public static final Property<Direction> HORIZONTAL_FACING = Property.of("facing", Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
    public static final Property<DoubleBlockHalf> DOUBLE_BLOCK_HALF = Property.of("half", DoubleBlockHalf.LOWER, DoubleBlockHalf.UPPER);
    public static final Property<ChestType> CHEST_TYPE = Property.of("type", ChestType.values());
    public static final Property<BedPart> BED_PART = Property.of("part", BedPart.FOOT, BedPart.HEAD);
    public static final Property<DoorHingeSide> DOOR_HINGE = Property.of("hinge", DoorHingeSide.values());

    private BlockStateProperties() {}
}
