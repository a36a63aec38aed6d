/*
 * Posts game events on the NeoForge bus against the claim layout of ClaimedWorld and checks
 * whether the mod's handlers cancel them, prune their lists or change their results. Most cases go
 * through guards, which runs one event-building lambda for the fixture players at the test
 * positions, with and without claim protection. passes and interacts read the cancellation back,
 * and click, snap and blast build events aimed at one block. The positions sit on the east edge of
 * their chunks, so offset(1, 0, 0) reaches the neighbouring chunk.
 */
package com.chad.tensurachunks.server;

import static org.junit.jupiter.api.Assertions.*;

import com.chad.tensurachunks.network.ChunksNetwork;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityMobGriefingEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.FillBucketEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import org.junit.jupiter.api.Test;

/** The game's events, posted on the bus, refused or let through by the mod's handlers. */
class ProtectionEventsTest extends ClaimedWorld {
    // Each on the east edge of its chunk: Own's claim (0,0), team T's claim (-2,0), admin territory (2,0), the wild.
    static final BlockPos CLAIM = new BlockPos(15, 64, 8), TEAM = new BlockPos(-17, 64, 8), ADMIN = new BlockPos(47, 64, 8), WILD = new BlockPos(200, 64, 8);

    /** Refused for a visitor; let through for the owner, a team member, full access, trust and a bypassing operator.
     *  With protectClaims off the claims are open, while admin territory refuses as before (where it refuses at all). */
    void guards(boolean adminRefuses, BiPredicate<ServerPlayer, BlockPos> ok) throws Exception {
        assertFalse(ok.test(vic, CLAIM));
        assertTrue(ok.test(vic, WILD));
        // The player's name is the failure message, so a failing run shows which player broke.
        for (var player : List.of(own, full, tru, op)) assertTrue(ok.test(player, CLAIM), player.getGameProfile().getName());
        assertTrue(ok.test(mem, TEAM));
        // The visitor's answer in admin territory is !adminRefuses, and it must stay the same once
        // protection is switched off.
        assertEquals(!adminRefuses, ok.test(vic, ADMIN));
        protect(false);
        assertTrue(ok.test(vic, CLAIM));
        assertEquals(!adminRefuses, ok.test(vic, ADMIN));
        protect(true);
    }

    static <E extends Event & ICancellableEvent> boolean passes(E event) {
        // post returns the event after the handlers have run, so a cancel by any handler shows
        // here.
        return !NeoForge.EVENT_BUS.post(event).isCanceled();
    }

    /** As passes, with the cancellation result FAIL when refused. */
    static <E extends PlayerInteractEvent & ICancellableEvent> boolean interacts(E event) {
        boolean passes = passes(event);
        assertEquals(passes ? InteractionResult.PASS : InteractionResult.FAIL, event.getCancellationResult());
        return passes;
    }

    Mob mob(BlockPos pos) {
        var mob = new Mob(EntityType.ZOMBIE, level);
        mob.setPos(pos.getX() + .5, pos.getY(), pos.getZ() + .5);
        return mob;
    }

    BlockEvent.BlockSnapshot snap(BlockPos pos) {
        // The snapshot carries the level and position the placement is checked at; the old state
        // given is air.
        return new BlockEvent.BlockSnapshot(level, pos, Blocks.AIR.defaultBlockState());
    }

    boolean click(ServerPlayer player, BlockPos pos, Item item, Direction face) {
        // The item goes into the main hand first because what the click does depends on it: a
        // stick only interacts, while a block or bucket places.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        return interacts(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos, new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false)));
    }

    ExplosionEvent.Detonate blast(ServerPlayer source, BlockPos pos) {
        // A radius 4 explosion caused by source, with pos as its only block and one mob at pos;
        // the posted event is returned so its lists can be read after the handlers have pruned
        // them.
        var event = new ExplosionEvent.Detonate(level, new Explosion(level, source, pos.getX(), pos.getY(), pos.getZ(), 4, List.of(pos)), List.of(mob(pos)));
        return NeoForge.EVENT_BUS.post(event);
    }

    @Test
    void breakingPlacingLeftClickAndTramplingNeedBuild() throws Exception {
        var stone = Blocks.STONE.defaultBlockState();
        guards(true, (p, pos) -> passes(new BlockEvent.BreakEvent(level, pos, stone, p)));
        guards(true, (p, pos) -> passes(new BlockEvent.EntityPlaceEvent(snap(pos), stone, p)));
        // The wild snapshot is allowed, so a refusal here comes from the second position alone.
        guards(true, (p, pos) -> passes(new BlockEvent.EntityMultiPlaceEvent(List.of(snap(WILD), snap(pos)), stone, p)));
        guards(true, (p, pos) -> passes(new PlayerInteractEvent.LeftClickBlock(p, pos, Direction.UP)));
        guards(true, (p, pos) -> passes(new BlockEvent.FarmlandTrampleEvent(level, pos, Blocks.FARMLAND.defaultBlockState(), 1, p)));
        // An ownerless mob places and tramples only where the claim lets mobs grief.
        assertFalse(passes(new BlockEvent.EntityPlaceEvent(snap(CLAIM), stone, mob(CLAIM))));
        assertFalse(passes(new BlockEvent.FarmlandTrampleEvent(level, CLAIM, Blocks.FARMLAND.defaultBlockState(), 1, mob(CLAIM))));
        host.run("Own", "tchunks personal permission environment mobGrief true");
        assertTrue(passes(new BlockEvent.EntityPlaceEvent(snap(CLAIM), stone, mob(CLAIM))));
        assertTrue(passes(new BlockEvent.FarmlandTrampleEvent(level, CLAIM, Blocks.FARMLAND.defaultBlockState(), 1, mob(CLAIM))));
    }

    @Test
    void rightClickNeedsInteractContainersOrBuildWhereTheItemLands() throws Exception {
        // A stick on a block only interacts, which admin territory does not refuse.
        guards(false, (p, pos) -> click(p, pos, Items.STICK, Direction.UP));
        // A block item or bucket used on the wild block next door lands in the block behind the face.
        guards(true, (p, pos) -> click(p, pos.offset(1, 0, 0), Items.STONE, Direction.WEST));
        assertFalse(click(vic, CLAIM.offset(1, 0, 0), Items.WATER_BUCKET, Direction.WEST));
        assertTrue(click(vic, CLAIM.offset(1, 0, 0), Items.STICK, Direction.WEST));
        // The bucket itself acts on its own look: it needs build where its fluid lands and where it hits (a source taken, a block filled).
        guards(true, (p, pos) -> passes(new FillBucketEvent(p, new ItemStack(Items.WATER_BUCKET), level, new BlockHitResult(Vec3.atCenterOf(pos), Direction.WEST, pos.offset(1, 0, 0), false))));
        // Here the fluid would land in the wild east of CLAIM, but the hit block is in the claim,
        // so the event is refused.
        assertFalse(passes(new FillBucketEvent(vic, new ItemStack(Items.WATER_BUCKET), level, new BlockHitResult(Vec3.atCenterOf(CLAIM), Direction.EAST, CLAIM, false))));
        // A double chest whose wild half is clicked is guarded by its other half.
        guards(false, (p, pos) -> {
            // LEFT at pos and RIGHT at pos + 1 form one double chest across the chunk border, and
            // the RIGHT half, in the next chunk, is the one clicked.
            level.setBlock(pos, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.TYPE, ChestType.LEFT));
            level.setBlock(pos.offset(1, 0, 0), Blocks.CHEST.defaultBlockState().setValue(ChestBlock.TYPE, ChestType.RIGHT));
            return click(p, pos.offset(1, 0, 0), Items.STICK, Direction.UP);
        });
    }

    @Test
    void entityInteractionAttacksAndDamageNeedEntitiesOrPvp() throws Exception {
        guards(false, (p, pos) -> interacts(new PlayerInteractEvent.EntityInteract(p, InteractionHand.MAIN_HAND, mob(pos))));
        guards(false, (p, pos) -> interacts(new PlayerInteractEvent.EntityInteractSpecific(p, InteractionHand.MAIN_HAND, mob(pos), new Vec3(0, 0, 0))));
        guards(false, (p, pos) -> passes(new AttackEntityEvent(p, mob(pos))));
        // Damage through an ability source (an arrow) never lands in admin territory.
        guards(true, (p, pos) -> {
            // The arrow belongs to the player, so the damage is judged as that player's.
            var arrow = new Projectile(EntityType.ARROW, level);
            arrow.setOwner(p);
            return passes(new LivingIncomingDamageEvent(mob(pos), new DamageSource(DamageTypes.GENERIC, arrow, p), 1));
        });
        // PvP in a claim follows the member rules alone, so full access does not reach it; opponents may fight,
        // but not in admin territory.
        var target = host.player("Tar");
        target.setPos(CLAIM.getX(), 64, CLAIM.getZ());
        host.run("Own", "tchunks personal permission members pvp true");
        // own and tru pass by the member pvp rule; full and vic are refused.
        for (var player : List.of(own, tru)) assertTrue(passes(new AttackEntityEvent(player, target)));
        for (var player : List.of(full, vic)) assertFalse(passes(new AttackEntityEvent(player, target)));
        host.line("opponents Vic Tar");
        assertTrue(passes(new AttackEntityEvent(vic, target)));
        target.setPos(ADMIN.getX(), 64, ADMIN.getZ());
        assertFalse(passes(new AttackEntityEvent(vic, target)));
    }

    @Test
    void explosionsKeepOnlyWhatTheirSourceMayTouch() throws Exception {
        // A sourceless blast at (0, 64, 0): the handlers drop the claim and admin blocks but keep
        // both mobs.
        var sourceless = NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level,
                new Explosion(level, null, 0, 64, 0, 4, List.of(CLAIM, ADMIN, WILD)), List.of(mob(CLAIM), mob(ADMIN))));
        assertEquals(List.of(WILD), sourceless.getAffectedBlocks());
        assertEquals(2, sourceless.getAffectedEntities().size());
        host.run("Own", "tchunks personal permission environment explosions true");
        host.run("Lea", "tchunks team permission environment explosions true");
        // With explosions allowed in both claims, a player's blast still loses its blocks where
        // that player may not build and in admin territory, while its entities are kept in admin
        // territory.
        guards(true, (p, pos) -> !blast(p, pos).getAffectedBlocks().isEmpty());
        guards(false, (p, pos) -> !blast(p, pos).getAffectedEntities().isEmpty());
    }

    @Test
    void fluidsMobGriefingAndSpawnsStopAtClaimsAndAdminTerritory() throws Exception {
        var water = Blocks.AIR.defaultBlockState();
        // Fluid flows from the wild block east of each position into it.
        Predicate<BlockPos> flows = pos -> passes(new BlockEvent.FluidPlaceBlockEvent(level, pos, pos.offset(1, 0, 0), water));
        Predicate<BlockPos> griefs = pos -> NeoForge.EVENT_BUS.post(new EntityMobGriefingEvent(mob(pos))).getCanGrief();
        for (var rule : List.of(flows, griefs)) {
            // Both rules refuse in the claim and admin territory and allow the wild; with
            // protection off only admin territory refuses.
            assertEquals(List.of(false, false, true), List.of(rule.test(CLAIM), rule.test(ADMIN), rule.test(WILD)));
            protect(false);
            assertEquals(List.of(true, false), List.of(rule.test(CLAIM), rule.test(ADMIN)));
            protect(true);
        }
        // From x = 14 into x = 15 stays inside Own's claim and passes, while fluid flowing out of
        // admin territory into the chunk east of it is refused.
        assertTrue(passes(new BlockEvent.FluidPlaceBlockEvent(level, CLAIM, CLAIM.offset(-1, 0, 0), water)));
        assertFalse(passes(new BlockEvent.FluidPlaceBlockEvent(level, ADMIN.offset(1, 0, 0), ADMIN, water)));
        host.run("Own", "tchunks personal permission environment fluids true");
        assertTrue(flows.test(CLAIM));
        // Only new mobs are kept out of admin territory.
        assertFalse(passes(new EntityJoinLevelEvent(mob(ADMIN), level, false)));
        assertTrue(passes(new EntityJoinLevelEvent(mob(ADMIN), level, true)));
        assertTrue(passes(new EntityJoinLevelEvent(mob(CLAIM), level, false)));
        var arrow = new Projectile(EntityType.ARROW, level);
        arrow.setPos(ADMIN.getX(), 64, ADMIN.getZ());
        assertTrue(passes(new EntityJoinLevelEvent(arrow, level, false)));
    }

    @Test
    void withoutArtifactsNoSanctuaryIsSent() {
        // A tick for vic inside admin territory must leave no SanctuaryState among the payloads
        // sent to vic.
        host.move("Vic", ADMIN.getX(), ADMIN.getZ(), null);
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(vic));
        assertTrue(vic.payloads.stream().noneMatch(payload -> payload instanceof ChunksNetwork.SanctuaryState));
    }
}
