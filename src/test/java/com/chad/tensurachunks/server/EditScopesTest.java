/*
 * Asks the block-write checks in ClaimsProtection and TerrainScope the same way the mixins do,
 * while the scope classes are open. Each scope opens with a static enter call (enterBucket or
 * enterChunk for some) and closes with the matching exit. While a scope is open, it decides
 * whether a write at a given position and to a given state passes, and nested scopes follow the
 * innermost. Setup claims chunk (-1,0) for Oth, (0,0) for Own and (2,0) as admin territory, leaves
 * chunk (1,0) wild with the visitor Vic standing in it, and has Op as the only operator. The tests
 * cover manual breaking and placing, buckets, interactions, fire and fluid spread, and restoring
 * block entities.
 */
package com.chad.tensurachunks.server;

import static org.junit.jupiter.api.Assertions.*;

import com.chad.tensurachunks.Servers;
import com.chad.tensurateams.combat.SpellScope;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The block-write rules the chunk, edit, interaction, fire and fluid mixins rest on, asked as they ask them. */
class EditScopesTest {
    // Oth's claim (chunk -1,0; x = -1), Own's claim (chunk 0,0), the wild, admin territory (chunk 2,0).
    static final BlockPos OTH = new BlockPos(-1, 64, 8), OWN = new BlockPos(0, 64, 8), WILD = new BlockPos(24, 64, 8), ADMIN = new BlockPos(40, 64, 8);
    /**
     * The default oak door is the closed lower half, so every other door state in these tests is
     * derived from it.
     */
    static final BlockState AIR = Blocks.AIR.defaultBlockState(), STONE = Blocks.STONE.defaultBlockState(), DOOR = Blocks.OAK_DOOR.defaultBlockState();
    Host host;
    ServerLevel level;
    ServerPlayer op, vic;

    @BeforeEach
    void claims() throws Exception {
        host = Servers.start("Op");
        level = host.server.overworld();
        host.run("Own", "tchunks claim");
        host.move("Oth", OTH.getX(), OTH.getZ(), null);
        host.run("Oth", "tchunks claim");
        host.move("Op", ADMIN.getX(), ADMIN.getZ(), null);
        host.run("Op", "tchunks claim admin");
        // Block x 24 lies in chunk 1, the unclaimed chunk between Own's claim and the admin claim.
        host.move("Vic", WILD.getX(), WILD.getZ(), null);
        op = host.player("Op");
        vic = host.player("Vic");
        // Three claims must exist before any test runs: Own's, Oth's and the admin one.
        assertEquals(3, ClaimsService.ledger().claims.size());
    }

    /** As MixinAdminChunk asks before a block state is set in admin territory. */
    boolean write(BlockPos pos, BlockState state) {
        // Fails the test if pos is not admin territory, so every write() check targets chunk
        // (2,0).
        assertTrue(ClaimsProtection.adminAt(level, pos));
        return ClaimsProtection.writeAllowed(SpellScope.caster(), level, pos, state);
    }

    BlockPlaceContext place(ServerPlayer player, BlockPos clicked) {
        // Simulates a click on the top face at the centre of the clicked block, so the new block
        // goes at clicked.above().
        return new BlockPlaceContext(new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(clicked), Direction.UP, clicked, false)));
    }

    @Test
    void anOperatorsManualEditCoversItsBlocksPartnersAndNeighboursByStateOnly() {
        // a (z 8), p (z 11) and b (z 5) all lie inside admin chunk 2, whose z runs from 0 to 15.
        BlockPos a = ADMIN, p = ADMIN.offset(0, 0, 3), b = ADMIN.offset(0, 0, -3);
        level.setBlock(a, DOOR);
        level.setBlock(a.above(), DOOR.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
        // With no scope open, nothing in admin territory may be written, not even removing a door.
        assertFalse(write(a, AIR));
        // Breaking the upper door half covers the lower one; a face neighbour may change state but not block.
        ManualEditScope.breakBlock(op, level, a.above());
        assertTrue(write(a, AIR));
        // (x+1, 65, z) is a face neighbour of the broken upper half at (x, 65, z), and writing air
        // over air is a state-only change. Stone there would change the block and is refused, and
        // (x+1, 66, z) is only a diagonal, so it is refused too.
        assertTrue(write(a.offset(1, 1, 0), AIR));
        assertFalse(write(a.offset(1, 1, 0), STONE));
        assertFalse(write(a.offset(1, 2, 0), AIR));
        ManualEditScope.exit();
        level.setBlock(p, Blocks.TALL_GRASS.defaultBlockState());
        level.setBlock(p.above(), Blocks.TALL_GRASS.defaultBlockState().setValue(DoublePlantBlock.HALF, DoubleBlockHalf.UPPER));
        // Breaking the lower tall grass covers its upper half, unless an ability cast is open at
        // the same time.
        for (boolean cast : List.of(false, true)) {
            ManualEditScope.breakBlock(op, level, p);
            if (cast) AbilityScope.enter(op);
            assertEquals(!cast, write(p.above(), AIR));
            if (cast) AbilityScope.exit();
            ManualEditScope.exit();
        }
        // A visitor's break opens a scope but covers nothing in admin territory.
        ManualEditScope.breakBlock(vic, level, p);
        assertFalse(write(p, AIR));
        ManualEditScope.exit();
        // A bed foot reaches its head along its facing, a head its foot the opposite way.
        BlockState foot = Blocks.RED_BED.defaultBlockState().setValue(BedBlock.FACING, Direction.EAST);
        level.setBlock(b.offset(-1, 0, 0), foot);
        level.setBlock(b, foot);
        level.setBlock(b.offset(1, 0, 0), foot.setValue(BedBlock.PART, BedPart.HEAD));
        ManualEditScope.breakBlock(op, level, b);
        // The three bed blocks sit at b-1 (foot), b (foot) and b+1 (head), all facing east.
        // Breaking b reaches only b+1.
        assertEquals(List.of(true, false), List.of(write(b.offset(1, 0, 0), AIR), write(b.offset(-1, 0, 0), AIR)));
        ManualEditScope.exit();
        // Breaking the head at b+1 reaches the foot at b, one step west.
        ManualEditScope.breakBlock(op, level, b.offset(1, 0, 0));
        assertTrue(write(b, AIR));
        ManualEditScope.exit();
    }

    @Test
    void placementsCoverTheSecondHalfAndBucketsFollowTheirScope() throws Exception {
        BlockPos c = ADMIN, top = ADMIN.above();
        level.setBlock(c, STONE);
        // A door placed on top of the stone also covers the block above it, not the stone clicked.
        ManualEditScope.placeBlock(op, place(op, c), Blocks.OAK_DOOR);
        // The door lands at top, because the stone at c was clicked, and its upper half at
        // top.above() is covered.
        assertTrue(write(top.above(), DOOR.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER)));
        assertFalse(write(c, AIR));
        ManualEditScope.exit();
        // A bed's head goes the way the player faces (east).
        op.setYRot(270);
        ManualEditScope.placeBlock(op, place(op, c), Blocks.RED_BED);
        BlockState bed = Blocks.RED_BED.defaultBlockState();
        // Yaw 270 faces east, so the bed's foot is at top and its head at top plus one in x. The
        // west side is not covered.
        assertEquals(List.of(true, false), List.of(write(top.offset(1, 0, 0), bed), write(top.offset(-1, 0, 0), bed)));
        ManualEditScope.exit();
        // A bucket used on a block: only the block in front of the face.
        ManualEditScope.enter(op, level, top);
        // A scope opened at top covers only that block, not its neighbour at z-1.
        assertEquals(List.of(true, false), List.of(write(top, STONE), write(top.offset(0, 0, -1), STONE)));
        ManualEditScope.exit();
        // A bucket's use: an operator's in this level writes anywhere in admin territory, outside casts.
        ManualEditScope.enterBucket(op);
        assertTrue(write(c.offset(0, 0, 5), STONE));
        AbilityScope.enter(op);
        // An ability cast inside the bucket scope refuses the write that passed just before.
        assertFalse(write(c.offset(0, 0, 5), STONE));
        AbilityScope.exit();
        ManualEditScope.exitBucket();
        ManualEditScope.enterBucket(vic);
        assertFalse(write(c.offset(0, 0, 5), STONE));
        ManualEditScope.exitBucket();
        // Once Op is in the Nether, the bucket scope no longer covers the overworld's admin
        // territory.
        host.move("Op", 0, 0, ResourceLocation.parse("minecraft:the_nether"));
        ManualEditScope.enterBucket(op);
        assertFalse(write(c.offset(0, 0, 5), STONE));
        ManualEditScope.exitBucket();
    }

    @Test
    void anInteractionMayChangeOnlyOpenPoweredAndAGateTurningToThePlayer() {
        BlockPos d = ADMIN, g = ADMIN.offset(0, 0, 3), btn = ADMIN.offset(0, 0, -3);
        BlockState gate = Blocks.OAK_FENCE_GATE.defaultBlockState(), button = Blocks.STONE_BUTTON.defaultBlockState();
        level.setBlock(d, DOOR);
        level.setBlock(d.above(), DOOR.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
        level.setBlock(d.offset(1, 0, 0), DOOR);
        // enter reports whether a scope opened. It does here because Vic may interact in admin
        // territory.
        assertTrue(InteractionScope.enter(vic, level, d));
        // Only the open and powered properties may change. This covers the clicked door and its
        // upper half, but not the hinge, the facing, a different block, or the separate door at
        // d+1.
        assertTrue(write(d, DOOR.setValue(DoorBlock.OPEN, true).setValue(DoorBlock.POWERED, true)));
        assertTrue(write(d.above(), DOOR.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER).setValue(DoorBlock.OPEN, true)));
        assertFalse(write(d, DOOR.setValue(DoorBlock.HINGE, DoorHingeSide.RIGHT)));
        assertFalse(write(d, DOOR.setValue(DoorBlock.FACING, Direction.SOUTH)));
        assertFalse(write(d, STONE));
        assertFalse(write(d.offset(1, 0, 0), DOOR.setValue(DoorBlock.OPEN, true)));
        AbilityScope.enter(vic);
        assertFalse(write(d, DOOR.setValue(DoorBlock.OPEN, true)));
        AbilityScope.exit();
        InteractionScope.exit();
        // A closed gate facing north may turn south as it opens, only for a player facing south (yaw 0).
        level.setBlock(g, gate);
        assertTrue(InteractionScope.enter(vic, level, g));
        BlockState turned = gate.setValue(FenceGateBlock.OPEN, true).setValue(FenceGateBlock.FACING, Direction.SOUTH);
        assertTrue(write(g, turned));
        assertFalse(write(g, turned.setValue(FenceGateBlock.FACING, Direction.EAST)));
        // Yaw 90 faces west, so turning the gate south is now refused.
        vic.setYRot(90);
        assertFalse(write(g, turned));
        vic.setYRot(0);
        level.setBlock(g, gate.setValue(FenceGateBlock.OPEN, true));
        // Closing an open gate while also turning it is refused, so a gate may turn only as it
        // opens.
        assertFalse(write(g, turned.setValue(FenceGateBlock.OPEN, false)));
        InteractionScope.exit();
        // A button's release may only unpower it.
        level.setBlock(btn, button);
        // The release scope has no return value. Here it refuses powering the button and allows
        // only unpowering, without changing the facing.
        InteractionScope.release(level, btn);
        assertFalse(write(btn, button.setValue(ButtonBlock.POWERED, true)));
        level.setBlock(btn, button.setValue(ButtonBlock.POWERED, true));
        assertTrue(write(btn, button));
        assertFalse(write(btn, button.setValue(ButtonBlock.FACING, Direction.EAST)));
        InteractionScope.exit();
        // No scope opens for a player without interact, in a cast, or for a spell whose caster is an ability source.
        assertFalse(InteractionScope.enter(vic, level, OWN));
        AbilityScope.enter(vic);
        assertFalse(InteractionScope.enter(vic, level, d));
        AbilityScope.exit();
        // An arrow owned by Vic is the spell source, so no interaction scope opens for Vic while
        // that spell scope is open.
        var arrow = new Projectile(EntityType.ARROW, level);
        arrow.setOwner(vic);
        SpellScope.enter(arrow);
        assertFalse(InteractionScope.enter(vic, level, d));
        SpellScope.exit();
    }

    boolean fire(BlockPos from, BlockPos to) {
        // MixinClaimFire: a tick refused where the fire burns is skipped; its writes are judged inside the scope.
        if (!ClaimsProtection.environment(level, from, "fire")) return false;
        TerrainScope.enter(from, "fire");
        try {
            return TerrainScope.allowed(level, to);
        } finally {
            TerrainScope.exit();
        }
    }

    /**
     * Unlike fire(), this skips the environment check at the source, so only TerrainScope.allowed
     * at the target decides.
     */
    boolean flow(BlockPos from, BlockPos to) {
        TerrainScope.enter(from, "fluids");
        try {
            return TerrainScope.allowed(level, to);
        } finally {
            TerrainScope.exit();
        }
    }

    @Test
    void fireFollowsTheTargetsFireSettingAndFluidsCrossOnlyIntoClaimsThatAllowThem() throws Exception {
        // Fire spreads inside the wild, but not into Own's claim or the admin claim while their
        // fire setting is off. A fire burning in Own's claim is skipped entirely.
        assertEquals(List.of(true, false, false, false), List.of(fire(WILD, WILD.offset(1, 0, 0)), fire(WILD, OWN), fire(WILD, ADMIN), fire(OWN, OWN.offset(1, 0, 0))));
        host.run("Own", "tchunks personal permission environment fire true");
        // With Own's fire on, fire enters and spreads inside Own's claim, but it still cannot
        // cross into Oth's claim, whose fire setting is off.
        assertEquals(List.of(true, true, false), List.of(fire(WILD, OWN), fire(OWN, OWN.offset(1, 0, 0)), fire(OWN, OTH)));
        // Fluids flow inside one claim and out into the wild, but not from the wild into Own's
        // claim, from Own's claim into Oth's, or into admin territory.
        assertEquals(List.of(true, true, false, false, false), List.of(flow(OWN, OWN.offset(1, 0, 0)), flow(OWN, WILD), flow(WILD, OWN), flow(OWN, OTH), flow(WILD, ADMIN)));
        // Even inside admin territory a fluid may not flow from x 40 to x 41, though both lie in
        // chunk 2.
        assertFalse(flow(ADMIN, ADMIN.offset(1, 0, 0)));
        host.run("Oth", "tchunks personal permission environment fluids true");
        // Oth enabling fluids lets Own's fluid in, but Oth's fluid still cannot enter Own's claim.
        assertEquals(List.of(true, false), List.of(flow(OWN, OTH), flow(OTH, OWN)));
        // Only the innermost scope decides.
        TerrainScope.enter(OWN, "fire");
        TerrainScope.enter(WILD, "fluids");
        // The inner fluid scope from the wild refuses Own's claim. After it exits, the outer fire
        // scope from Own's claim, where fire is now enabled, allows it.
        assertFalse(TerrainScope.allowed(level, OWN));
        TerrainScope.exit();
        assertTrue(TerrainScope.allowed(level, OWN));
        TerrainScope.exit();
    }

    @Test
    void blockEntitiesAreRestoredOnlyInTheirBlockOrChunkAndOtherwiseFollowTheCaster() {
        // With no scope open, a block entity in admin territory may not be written.
        assertFalse(ClaimsProtection.blockEntityWriteAllowed(level, ADMIN));
        ChunkRestoreScope.enter(level, ADMIN);
        // A block restore covers only its own block, not the neighbour at x+1.
        assertEquals(List.of(true, false), List.of(ClaimsProtection.blockEntityWriteAllowed(level, ADMIN), ClaimsProtection.blockEntityWriteAllowed(level, ADMIN.offset(1, 0, 0))));
        AbilityScope.enter(op);
        // An ability cast cancels the restore's allowance.
        assertFalse(ClaimsProtection.blockEntityWriteAllowed(level, ADMIN));
        AbilityScope.exit();
        // A nested chunk restore widens the allowance to all of chunk 2. Exiting it returns to the
        // block-only restore, which refuses x+1 again.
        ChunkRestoreScope.enterChunk(level, new ChunkPos(ADMIN));
        assertTrue(ClaimsProtection.blockEntityWriteAllowed(level, ADMIN.offset(1, 0, 0)));
        ChunkRestoreScope.exit();
        assertFalse(ClaimsProtection.blockEntityWriteAllowed(level, ADMIN.offset(1, 0, 0)));
        ChunkRestoreScope.exit();
        // Elsewhere the spell caster's build and skills rights decide, unless a restore covers the chunk (x -1 is in chunk -1).
        SpellScope.enter(vic);
        // With Vic as the caster, Oth's claim is refused and the wild is allowed.
        assertEquals(List.of(false, true), List.of(ClaimsProtection.blockEntityWriteAllowed(level, OTH), ClaimsProtection.blockEntityWriteAllowed(level, WILD)));
        ChunkRestoreScope.enterChunk(level, new ChunkPos(-1, 0));
        // A chunk restore of chunk -1 allows Oth's block but not Own's in chunk 0.
        assertEquals(List.of(true, false), List.of(ClaimsProtection.blockEntityWriteAllowed(level, OTH), ClaimsProtection.blockEntityWriteAllowed(level, OWN)));
        ChunkRestoreScope.exit();
        SpellScope.exit();
        SpellScope.enter(host.player("Own"));
        assertTrue(ClaimsProtection.blockEntityWriteAllowed(level, OWN));
        SpellScope.exit();
        // An operator's manual edit at ADMIN also allows that block entity's write.
        ManualEditScope.enter(op, level, ADMIN);
        assertTrue(ClaimsProtection.blockEntityWriteAllowed(level, ADMIN));
        ManualEditScope.exit();
    }
}
