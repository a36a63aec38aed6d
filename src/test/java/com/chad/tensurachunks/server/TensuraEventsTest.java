/*
 * Checks that Tensura skill and entity events are interrupted when the caster has no rights at the
 * affected position. Setup has Own claim a chunk and Op claim an admin chunk, giving exactly two
 * claims. Each event is then invoked directly with a target and a caster. passes compares the
 * result with pass or interruptFalse. Skill grief without a source entity falls back to the caster
 * held in SpellScope.
 */
package com.chad.tensurachunks.server;

import static org.junit.jupiter.api.Assertions.*;

import com.chad.tensurachunks.Servers;
import com.chad.tensurateams.combat.SpellScope;
import dev.architectury.event.EventResult;
import io.github.manasmods.tensura.event.TensuraEntityEvents;
import io.github.manasmods.tensura.event.TensuraSkillEvents;
import java.util.List;
import java.util.function.BiFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Tensura's skill and entity events, interrupted where the caster may not reach. */
class TensuraEventsTest {
    /**
     * On x, CLAIM is in chunk 0, ADMIN in chunk 2 and WILD in chunk 12 (x >> 4).
     */
    static final BlockPos CLAIM = new BlockPos(8, 64, 8), ADMIN = new BlockPos(40, 64, 8), WILD = new BlockPos(200, 64, 8);
    Host host;
    ServerLevel level;
    ServerPlayer own, vic;

    @BeforeEach
    void claims() throws Exception {
        host = Servers.start("Op");
        level = host.server.overworld();
        own = host.player("Own");
        vic = host.player("Vic");
        host.run("Own", "tchunks claim");
        host.move("Op", ADMIN.getX(), ADMIN.getZ(), null);
        host.run("Op", "tchunks claim admin");
        // Exactly Own's claim and the admin claim; this fails if either claim command did nothing.
        assertEquals(2, ClaimsService.ledger().claims.size());
    }

    Mob mob(BlockPos pos) {
        var mob = new Mob(EntityType.ZOMBIE, level);
        // Centred on the block column so the mob's position falls inside that block's chunk.
        mob.setPos(pos.getX() + .5, pos.getY(), pos.getZ() + .5);
        return mob;
    }

    static void passes(boolean passes, EventResult result) {
        // assertSame needs the handler to return the same objects these factories give.
        assertSame(passes ? EventResult.pass() : EventResult.interruptFalse(), result);
    }

    EventResult grief(Entity source, BlockPos pos) {
        return TensuraSkillEvents.SKILL_GRIEF_PRE.invoker().grief(null, level, source, pos.getX() + .5, pos.getY(), pos.getZ() + .5);
    }

    @Test
    void skillGriefNeedsBuildAndSkillsOrElseMobGriefing() {
        // A stranger may not grief in Own's claim, the owner may, and even the owner may not in
        // admin territory.
        passes(false, grief(vic, CLAIM));
        passes(true, grief(own, CLAIM));
        passes(false, grief(own, ADMIN));
        // Without a source the spell caster acts; without either, the claim's mob-griefing rule decides.
        passes(false, grief(null, CLAIM));
        passes(true, grief(null, WILD));
        // With Own pushed as the current caster, a source-less grief in his claim is judged as his
        // and passes.
        SpellScope.enter(own);
        passes(true, grief(null, CLAIM));
        // Pops the caster; the scope is per thread, so leaving it pushed would change later
        // source-less checks on this thread.
        SpellScope.exit();
    }

    @Test
    void entitySkillsStopAtTargetsAndDestinationsTheCasterMayNotTouch() {
        var wild = Vec3.atCenterOf(WILD);
        // Every event names the target first, then the caster.
        List<BiFunction<Entity, Entity, EventResult>> events = List.of(
                (target, caster) -> TensuraSkillEvents.SKILL_PLUNDER.invoker().plunder(target, caster, true, null),
                (target, caster) -> TensuraEntityEvents.ENERGY_DRAIN_EVENT.invoker().drain(target, caster, 10, 0, null, null),
                (target, caster) -> TensuraEntityEvents.FORCE_TAME_EVENT.invoker().tame(target, caster, false),
                (target, caster) -> TensuraEntityEvents.POSSESSION_EVENT.invoker().possess(target, caster),
                (target, caster) -> TensuraEntityEvents.FORCE_MOVEMENT_EVENT.invoker().move(target, caster, null, () -> wild),
                (target, caster) -> TensuraEntityEvents.INSTANT_TRANSMISSION_EVENT.invoker().transmit(target, caster, () -> wild, null),
                (target, caster) -> TensuraEntityEvents.DIMENSION_TRAVEL_EVENT.invoker().travel(target, caster, null));
        // Four cases for each event: stranger in a claim refused, owner allowed, anyone in the
        // wild allowed, owner in admin territory refused.
        for (var event : events) {
            passes(false, event.apply(mob(CLAIM), vic));
            passes(true, event.apply(mob(CLAIM), own));
            passes(true, event.apply(mob(WILD), vic));
            passes(false, event.apply(mob(ADMIN), own));
        }
        var claim = Vec3.atCenterOf(CLAIM);
        // The target stands in the wild, but the destination is Own's claim, so Vic is refused
        // there.
        passes(false, TensuraEntityEvents.FORCE_MOVEMENT_EVENT.invoker().move(mob(WILD), vic, null, () -> claim));
        // A caster moving himself is checked against the destination: Vic may not enter Own's
        // claim, Own may.
        passes(false, TensuraEntityEvents.INSTANT_TRANSMISSION_EVENT.invoker().transmit(vic, vic, () -> claim, null));
        passes(true, TensuraEntityEvents.INSTANT_TRANSMISSION_EVENT.invoker().transmit(own, own, () -> claim, null));
    }
}
