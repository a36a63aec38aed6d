// Stand-in for Minecraft: a few blocks for the host and tests.
package net.minecraft.world.level.block;

/**
 * Holds nine blocks, unlike Minecraft's Blocks, which declares every vanilla block.
 */
public final class Blocks {
    public static final Block AIR = new Block("air"), STONE = new Block("stone"), FARMLAND = new Block("farmland");
    public static final ChestBlock CHEST = new ChestBlock("chest");
    public static final DoorBlock OAK_DOOR = new DoorBlock("oak_door");
    public static final BedBlock RED_BED = new BedBlock("red_bed");
    public static final FenceGateBlock OAK_FENCE_GATE = new FenceGateBlock("oak_fence_gate");
    public static final ButtonBlock STONE_BUTTON = new ButtonBlock("stone_button");
    public static final DoublePlantBlock TALL_GRASS = new DoublePlantBlock("tall_grass");

    private Blocks() {}
}
