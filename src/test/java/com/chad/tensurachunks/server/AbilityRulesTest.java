/*
 * Checks claim protection for entities and abilities across three neighbouring chunks on row 0:
 * Own's claim at chunk 0, the unclaimed chunk 1 where Vic stands, and Op's admin claim at chunk 2.
 * Each test starts a server with Op, who then claims admin territory. It asks ClaimsProtection,
 * MahouSanctuary and MagicItemProtection directly while entering and leaving the safety, ability
 * and spell scopes by hand, always in matching pairs. The answers show the innermost scope
 * deciding: an entity's own safety scope, then the current cast's caster, then the spell caster.
 */
package com.chad.tensurachunks.server;

import static org.junit.jupiter.api.Assertions.*;

import com.chad.tensurachunks.Servers;
import com.chad.tensurateams.combat.SpellScope;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;
import stepsword.mahoutsukai.util.Utils;

/** The entity and ability rules the living, Mahou Tsukai and Mysticism mixins rest on, asked as they ask them. */
class AbilityRulesTest {
    // Own's claim, the wild (where Vic stands), admin territory (where Op stands).
    static final BlockPos OWN = new BlockPos(8, 64, 8), WILD = new BlockPos(24, 64, 8), ADMIN = new BlockPos(40, 64, 8);
    Host host;
    ServerLevel level;
    ServerPlayer own, vic, op;

    @BeforeEach
    void claims() throws Exception {
        host = Servers.start("Op");
        level = host.server.overworld();
        host.run("Own", "tchunks claim");
        host.move("Op", ADMIN.getX(), ADMIN.getZ(), null);
        host.run("Op", "tchunks claim admin");
        host.move("Vic", WILD.getX(), WILD.getZ(), null);
        own = host.player("Own");
        vic = host.player("Vic");
        op = host.player("Op");
        // Exactly two claims prove both claim commands took effect before any rule is asked.
        assertEquals(2, ClaimsService.ledger().claims.size());
    }

    /**
     * The mob stands at the block's centre, so its chunk is the block's chunk.
     */
    Mob mob(BlockPos pos) {
        var mob = new Mob(EntityType.ZOMBIE, level);
        mob.setPos(pos.getX() + .5, pos.getY(), pos.getZ() + .5);
        level.addFreshEntity(mob);
        return mob;
    }

    static MobEffectInstance effect(MobEffectCategory category) {
        // A directly held effect of the given category lasting 100 ticks.
        return new MobEffectInstance(Holder.direct(new MobEffect(category)), 100);
    }

    boolean teleport(Entity target, BlockPos to) {
        return ClaimsProtection.nativeTeleportAllowed(target, level, to.getX() + .5, to.getY(), to.getZ() + .5);
    }

    @Test
    void healthInAdminTerritoryChangesOnlyInTheEntitysOwnSafetyScopeAndAbilityDamageNeverLandsThere() {
        Mob inAdmin = mob(ADMIN), other = mob(ADMIN), wild = mob(WILD);
        // Outside any scope, a mob in admin territory cannot change health while one in the wild
        // can.
        assertEquals(List.of(false, true), List.of(ClaimsProtection.healthChangeAllowed(inAdmin), ClaimsProtection.healthChangeAllowed(wild)));
        EntitySafetyScope.enter(inAdmin);
        // Inside its own safety scope the admin mob may change health but another admin mob may
        // not; entering the other's scope moves the permission to it.
        assertEquals(List.of(true, false), List.of(ClaimsProtection.healthChangeAllowed(inAdmin), ClaimsProtection.healthChangeAllowed(other)));
        EntitySafetyScope.enter(other);
        assertFalse(ClaimsProtection.healthChangeAllowed(inAdmin));
        EntitySafetyScope.exit();
        // A cast entered inside the safety scope overrides it, and leaving the cast restores the
        // safety scope's permission.
        AbilityScope.enter(vic);
        assertFalse(ClaimsProtection.healthChangeAllowed(inAdmin));
        AbilityScope.exit();
        assertTrue(ClaimsProtection.healthChangeAllowed(inAdmin));
        EntitySafetyScope.exit();
        // Vic's plain hit lands in admin territory; damage of a mod's type does not.
        var hit = new DamageSource(DamageTypes.GENERIC, vic);
        // Only the damage type differs: tensura:magic is refused on the admin mob and allowed on
        // the wild one.
        var magic = new DamageSource(DamageTypes.holder(ResourceLocation.fromNamespaceAndPath("tensura", "magic")), vic);
        assertEquals(List.of(true, false, true), List.of(ClaimsProtection.damageAllowed(inAdmin, hit), ClaimsProtection.damageAllowed(inAdmin, magic), ClaimsProtection.damageAllowed(wild, magic)));
        // Inside a cast, nothing is hurt in admin territory, nor by a caster standing there.
        AbilityScope.enter(vic);
        assertEquals(List.of(false, true), List.of(ClaimsProtection.damageAllowed(inAdmin, hit), ClaimsProtection.damageAllowed(wild, hit)));
        AbilityScope.exit();
        // A caster standing in admin territory cannot hurt even a wild mob.
        AbilityScope.enter(op);
        assertFalse(ClaimsProtection.damageAllowed(wild, hit));
        AbilityScope.exit();
    }

    @Test
    void effectsAndTeleportsFollowTheSourceThenTheCastThenTheSpellCaster() {
        Mob inAdmin = mob(ADMIN), inClaim = mob(OWN), wild = mob(WILD);
        var harm = effect(MobEffectCategory.HARMFUL);
        var help = effect(MobEffectCategory.BENEFICIAL);
        // Vic may help an admin mob but not harm it; harm is allowed in the wild and refused on
        // Own's claim.
        assertEquals(List.of(true, false, true, false), List.of(ClaimsProtection.effectAllowed(inAdmin, help, vic),
                ClaimsProtection.effectAllowed(inAdmin, harm, vic), ClaimsProtection.effectAllowed(wild, harm, vic), ClaimsProtection.effectAllowed(inClaim, harm, vic)));
        SpellScope.enter(vic);
        // With no direct source, the spell scope's caster Vic is used, so harm on Own's claim is
        // refused.
        assertFalse(ClaimsProtection.effectAllowed(inClaim, harm, null));
        // A cast by Own takes precedence over the spell caster and allows harm on Own's claim, yet
        // within this cast even a beneficial effect on an admin mob is refused.
        AbilityScope.enter(own);
        assertTrue(ClaimsProtection.effectAllowed(inClaim, harm, null));
        assertFalse(ClaimsProtection.effectAllowed(inAdmin, help, null));
        AbilityScope.exit();
        // Vic moving itself by its spell needs only the teleport setting where it lands, admin territory included;
        // a cast or moving another entity into admin territory is refused.
        assertEquals(List.of(true, false, false), List.of(teleport(vic, ADMIN), teleport(vic, OWN), teleport(wild, ADMIN)));
        // During a cast, even moving itself into admin territory is refused.
        AbilityScope.enter(vic);
        assertFalse(teleport(vic, ADMIN));
        AbilityScope.exit();
        SpellScope.exit();
        // With no scope left, the wild mob may be moved into admin territory.
        assertTrue(teleport(wild, ADMIN));
    }

    /**
     * Payloads with Mahou Tsukai's cast and save_page ids; only the resource path tells them
     * apart.
     */
    record CastPacket() implements CustomPacketPayload {
        public Type<CastPacket> type() { return new Type<>(ResourceLocation.fromNamespaceAndPath("mahoutsukai", "cast")); }
    }

    record SavePagePacket() implements CustomPacketPayload {
        public Type<SavePagePacket> type() { return new Type<>(ResourceLocation.fromNamespaceAndPath("mahoutsukai", "save_page")); }
    }

    @Test
    void mahouCastsRunScopedAsTheirCasterAndNotFromAdminTerritory() {
        List<Object> seen = new ArrayList<>();
        // Records the ability and spell casters the running code sees.
        Runnable cast = () -> seen.addAll(List.of(AbilityScope.caster(), SpellScope.caster()));
        MahouSanctuary.run(vic, cast);
        // Op stands in admin territory, so its cast does not run and only Vic's two entries are
        // recorded.
        MahouSanctuary.run(op, cast);
        assertEquals(List.of(vic, vic), seen);
        // A throwing cast still leaves both scopes closed afterwards.
        assertThrows(IllegalStateException.class, () -> MahouSanctuary.run(vic, () -> { throw new IllegalStateException(); }));
        assertFalse(AbilityScope.active());
        assertNull(SpellScope.caster());
        // Work scheduled during a cast runs later as that caster, and not once it stands in admin territory.
        assertSame(cast, MahouSanctuary.deferred(cast));
        var later = new AtomicReference<Runnable>();
        // Inside Vic's cast, deferred wraps the runnable so it later runs as Vic; the run made
        // while Vic stands in admin territory adds nothing.
        MahouSanctuary.run(vic, () -> later.set(MahouSanctuary.deferred(cast)));
        host.move("Vic", ADMIN.getX(), ADMIN.getZ(), null);
        later.get().run();
        host.move("Vic", WILD.getX(), WILD.getZ(), null);
        later.get().run();
        assertEquals(List.of(vic, vic, vic, vic), seen);
        // A casting payload from a sender in admin territory is dropped; a non-casting one is handled.
        seen.clear();
        // The wrapped handler records the payload's path and the ability caster it sees; the
        // sender comes from the context supplier.
        IPayloadHandler<CustomPacketPayload> guarded = MahouSanctuary.guard((payload, context) -> seen.add(payload.type().id().getPath() + " by " + AbilityScope.caster()));
        guarded.handle(new CastPacket(), () -> op);
        guarded.handle(new SavePagePacket(), () -> op);
        guarded.handle(new CastPacket(), () -> vic);
        // Op's cast is dropped, Op's save_page runs with no caster, and Vic's cast runs as Vic.
        assertEquals(List.of("save_page by null", "cast by " + vic), seen);
    }

    @Test
    void blockedCastersPauseBorrowedAuthorityAndSendNoMysticismRequests() {
        var speed = op.getAttribute(Attributes.MOVEMENT_SPEED);
        var id = ResourceLocation.fromNamespaceAndPath("mahoutsukai", "authority_speed");
        // The transient speed modifier under mahoutsukai:authority_speed, the hit flag and
        // noPhysics together give Op borrowed authority while standing in admin territory.
        speed.addTransientModifier(new AttributeModifier(id, 1, AttributeModifier.Operation.ADD_VALUE));
        Utils.getLivingMahou(op).setAuthorityHit(true);
        op.noPhysics = true;
        assertTrue(ClaimsProtection.abilityBlocked(op));
        // Pausing removes the modifier, clears the hit flag and, because the flag was set, turns
        // physics back on.
        MahouSanctuary.pauseAuthority(op);
        assertEquals(List.of(false, false, false), List.of(speed.hasModifier(id), Utils.getLivingMahou(op).getAuthorityHit(), op.noPhysics));
        // Physics come back only with the hit flag.
        op.noPhysics = true;
        // The flag is now clear, so a second pause leaves noPhysics as it is.
        MahouSanctuary.pauseAuthority(op);
        assertTrue(op.noPhysics);
        Mob inAdmin = mob(ADMIN), wild = mob(WILD);
        // The enchantment request is refused with no sender and for Op in admin territory, but
        // allowed for Vic in the wild.
        assertEquals(List.of(true, true, false), List.of(MagicItemProtection.mysticismBlocked(new RequestChangeEnchantmentLevelPacket(), null),
                MagicItemProtection.mysticismBlocked(new RequestChangeEnchantmentLevelPacket(), op), MagicItemProtection.mysticismBlocked(new RequestChangeEnchantmentLevelPacket(), vic)));
        // A butchering target in admin territory is refused, while a wild target or the unknown id
        // -1 passes.
        assertEquals(List.of(true, false, false), List.of(MagicItemProtection.mysticismBlocked(new RequestButcheringEffects(inAdmin.getId()), vic),
                MagicItemProtection.mysticismBlocked(new RequestButcheringEffects(wild.getId()), vic), MagicItemProtection.mysticismBlocked(new RequestButcheringEffects(-1), vic)));
        // A rupture is refused when any of its targets stands in admin territory.
        assertEquals(List.of(true, false), List.of(MagicItemProtection.mysticismBlocked(new RequestRuptureOnTarget(List.of(wild.getId(), inAdmin.getId())), vic),
                MagicItemProtection.mysticismBlocked(new RequestRuptureOnTarget(List.of(wild.getId())), vic)));
    }

    // Mysticism's requests, known to the mod by simple name.
    record RequestChangeEnchantmentLevelPacket() {}
    record RequestButcheringEffects(int targetId) {}
    record RequestRuptureOnTarget(List<Integer> targetIds) {}
}
