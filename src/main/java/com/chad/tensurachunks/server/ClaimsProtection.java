/*
 * Vetoes server-side world actions that break claim rules: block breaking, placing and use,
 * buckets, attacks and damage, explosions, fluids, mob griefing, spawns and the Tensura skill,
 * teleport and drain events. init subscribes the handlers, and each handler reduces its event to
 * an actor, a position and a permission key, then asks allow, environment or a derived predicate.
 * Administrative claims are tested first via adminAt and override the ledger rules; the rest looks
 * up the claim owner through ClaimsService and its owner, member and public permission maps. When
 * an event carries no actor, AbilityScope and SpellScope supply the current caster. Handlers take
 * effect only after init has run.
 */
package com.chad.tensurachunks.server;

import com.chad.tensurachunks.model.ClaimLedger;
import com.chad.tensurateams.combat.CombatService;
import com.chad.tensurateams.combat.SpellScope;

import dev.architectury.event.EventResult;

import io.github.manasmods.tensura.event.TensuraEntityEvents;
import io.github.manasmods.tensura.event.TensuraSkillEvents;

import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityMobGriefingEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.FillBucketEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

/** Claim protection for block, entity and ability events, backed by the claim ledger and its membership rules. */
public final class ClaimsProtection {
    private ClaimsProtection(){}

    /** Registers protection event handlers for claim and admin-claim boundaries. */
    public static void init() {
        RacialSanctuary.init();
        MagicItemProtection.init();
        ArtifactsSanctuary.init();
        // HIGHEST priority lets these listeners cancel before lower-priority listeners handle the
        // event.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ClaimsProtection::breaking);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ClaimsProtection::placing);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ClaimsProtection::using);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ClaimsProtection::bucket);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ClaimsProtection::leftClick);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ClaimsProtection::entityUse);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ClaimsProtection::entityUseSpecific);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ClaimsProtection::attack);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ClaimsProtection::damage);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ClaimsProtection::explosion);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ClaimsProtection::trample);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ClaimsProtection::fluid);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ClaimsProtection::mobGrief);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ClaimsProtection::spawn);

        // With no event source, the SpellScope caster stands in. With no actor at all, the edit
        // counts as environmental mob griefing; otherwise terrainAllowed decides. pass lets the
        // skill continue and interruptFalse stops it.
        TensuraSkillEvents.SKILL_GRIEF_PRE.register((skill, level, source, tx, ty, tz) -> {
            Entity actor = source != null ? source : SpellScope.caster();
            return (actor == null ? environment(level, BlockPos.containing(tx, ty, tz), "mobGrief")
                : terrainAllowed(actor, level, BlockPos.containing(tx, ty, tz))) ? EventResult.pass() : EventResult.interruptFalse();
        });
        // This and the other drain, tame, possession and travel hooks are vetoed whenever
        // skillAllowed rejects them.
        TensuraSkillEvents.SKILL_PLUNDER.register((actor, target, finish, result) ->
            skillAllowed(target, actor) ? EventResult.pass() : EventResult.interruptFalse());
        TensuraEntityEvents.ENERGY_DRAIN_EVENT.register((actor, target, amount, drained, manasSkill, manasSkillInstance) ->
            skillAllowed(target, actor) ? EventResult.pass() : EventResult.interruptFalse());
        TensuraEntityEvents.FORCE_TAME_EVENT.register((actor, target, hostile) ->
            skillAllowed(target, actor) ? EventResult.pass() : EventResult.interruptFalse());
        TensuraEntityEvents.POSSESSION_EVENT.register((actor, target) ->
            skillAllowed(target, actor) ? EventResult.pass() : EventResult.interruptFalse());
        // Forced movement must pass both the skill check and the teleport check at the destination
        // it reads.
        TensuraEntityEvents.FORCE_MOVEMENT_EVENT.register((actor, target, skill, destination) ->
            skillAllowed(target, actor) && teleportAllowed(target, actor, destination.get()) ? EventResult.pass() : EventResult.interruptFalse());
        TensuraEntityEvents.INSTANT_TRANSMISSION_EVENT.register((actor, target, destination, type) ->
            teleportAllowed(target, actor, destination.get()) ? EventResult.pass() : EventResult.interruptFalse());
        TensuraEntityEvents.DIMENSION_TRAVEL_EVENT.register((actor, target, dimension) ->
            skillAllowed(target, actor) ? EventResult.pass() : EventResult.interruptFalse());
    }

    /** Returns whether the position is inside an administrative claim on a running server. */
    public static boolean adminAt(Level level, BlockPos pos) {
        // False on client levels and before a server exists, so callers treat those cases as
        // outside admin claims.
        return level instanceof ServerLevel s && ClaimsService.server() != null && ClaimsService.isAdminClaim(s, pos);
    }

    /**
     * Returns whether an entity or its owning player stands inside an administrative claim.
     *
     * @param actor entity performing or named as the source of the ability
     * @return whether the claim forbids the ability source
     */
    public static boolean abilityBlocked(Entity actor) {
        // A null actor is never blocked.
        if (actor == null) return false;
        if (adminAt(actor.level(), actor.blockPosition())) return true;
        // An owned entity, such as a summon, is also blocked while its owning player is online and
        // inside an admin claim, even if the entity stands elsewhere. An offline or unknown owner
        // gives a null player and no block. The player != actor test skips re-checking an actor
        // that owns itself.
        UUID owner = CombatService.ownerId(actor);
        ServerPlayer player = owner == null || actor.level().getServer() == null ? null : actor.level().getServer().getPlayerList().getPlayer(owner);
        return player != null && player != actor && adminAt(player.level(), player.blockPosition());
    }

    private static boolean protectedServer(Level level) {
        // Ledger rules apply only on a running server with protectClaims enabled; otherwise allow
        // and environment grant everything past their admin checks.
        return level instanceof ServerLevel && ClaimsService.server() != null && ChunksConfig.CURRENT.protectClaims;
    }

    /**
     * Evaluates a claim permission for a server actor at a position.
     *
     * @param actor actor to evaluate, or null for environment-owned actions
     * @param level level containing the position
     * @param pos position to evaluate
     * @param permission permission key to test
     * @return whether the action is allowed
     */
    public static boolean allow(Entity actor, Level level, BlockPos pos, String permission) {
        // Inside admin claims, build is granted only to admin players outside an ability scope,
        // and skills and pvp are always denied. Other keys, for example "containers", fall through
        // to the ordinary ledger rules below.
        if (adminAt(level, pos)) {
            if (permission.equals("build")) return actor instanceof ServerPlayer sp && ClaimsService.isAdminPlayer(sp) && !AbilityScope.active();
            if (permission.equals("skills") || permission.equals("pvp")) return false;
        }
        if (!protectedServer(level)) return true;
        ClaimLedger.Claim claim = ClaimsService.at((ServerLevel) level, pos);
        // Unclaimed positions allow every action.
        if (claim == null) return true;
        ClaimLedger.Owner owner = ClaimsService.owner(claim);
        UUID id = CombatService.ownerId(actor);
        // A missing owner id or an offline owner passes null to isBypassing.
        if (ClaimsService.isBypassing(id == null ? null : level.getServer().getPlayerList().getPlayer(id))) return true;
        // A personal (non-team) owner gets every permission except pvp, which still falls to the
        // member or public rules.
        if (id != null && !owner.team && owner.id.equals(id.toString()) && !permission.equals("pvp")) return true;
        // Ids in fullAccess on non-admin claims get the same treatment, again excluding pvp.
        if (!owner.admin && id != null && owner.fullAccess.contains(id.toString()) && !permission.equals("pvp")) return true;
        // Members need an explicit true in memberPermissions, so an absent key denies; everyone
        // else falls to the claim's public rules.
        return ClaimsService.member(owner, id) ? Boolean.TRUE.equals(owner.memberPermissions.get(permission)) : ClaimLedger.publicAllowed(claim, owner, permission);
    }

    /**
     * Checks whether an environment-owned actor may affect a position.
     *
     * @param level level containing the position
     * @param pos position to evaluate
     * @param permission environment permission key
     * @return whether the action is allowed
     */
    public static boolean environment(Level level, BlockPos pos, String permission) {
        // Environmental effects never reach admin claims. In a claim they need an explicit true in
        // the owner's environmentPermissions; unclaimed land allows them.
        if (adminAt(level, pos)) return false;
        if (!protectedServer(level)) return true;
        ClaimLedger.Claim claim = ClaimsService.at((ServerLevel) level, pos);
        return claim == null || Boolean.TRUE.equals(ClaimsService.owner(claim).environmentPermissions.get(permission));
    }

    /**
     * Territory is equal when both positions are unclaimed or both are claimed by equal owners.
     * Unclaimed next to claimed is different territory, and every pair matches off-server.
     */
    public static boolean sameTerritory(Level level, BlockPos a, BlockPos b) {
        if (!(level instanceof ServerLevel serverLevel) || ClaimsService.server()==null) return true;
        ClaimLedger.Claim ca = ClaimsService.at(serverLevel,a), cb = ClaimsService.at(serverLevel,b);
        return (ca == null && cb == null) || (ca != null && cb != null && ca.owner.equals(cb.owner));
    }
    /**
     * Used for spreading effects such as fluid flow. Lava flowing from unclaimed land into a claim
     * needs that claim's "fluids" environment key, while flow inside one owner's land is always
     * allowed, unless an admin claim is at either end.
     */
    public static boolean boundaryAllowed(Level level, BlockPos source, BlockPos target, String permission) {
        if (adminAt(level, source) || adminAt(level, target)) return false;
        return sameTerritory(level,source,target) || environment(level,target,permission);
    }
    /**
     * A player needs "containers" at the chest and, for a double chest, at its other half too.
     */
    public static boolean containerAllowed(Entity actor, Level level, BlockPos pos) {
        return containerAllowed(level, pos, p -> allow(actor, level, p, "containers"));
    }
    /**
     * Automation moving items from source into target passes when both share territory, or when
     * the target's rules allow "containers" with no actor.
     */
    public static boolean automationContainerAllowed(Level level, BlockPos source, BlockPos target) {
        return containerAllowed(level, target, p -> sameTerritory(level, source, p) || allow(null, level, p, "containers"));
    }
    /**
     * The clicked block is tested first. Only a non-single chest goes on to find its partner
     * through the connected direction.
     */
    private static boolean containerAllowed(Level level, BlockPos pos, Predicate<BlockPos> test) {
        if (!test.test(pos)) return false;
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof ChestBlock) || state.getValue(ChestBlock.TYPE) == ChestType.SINGLE) return true;
        Direction facing = ChestBlock.getConnectedDirection(state);
        BlockPos other = pos.relative(facing);
        BlockState otherState = level.getBlockState(other);
        // The partner is tested only when it truly links back: same block, not single, same
        // facing, and connected direction pointing back. So a double chest with one half in a
        // locked claim is locked from both halves; a broken or mismatched neighbour is ignored.
        return !otherState.is(state.getBlock()) || otherState.getValue(ChestBlock.TYPE)==ChestType.SINGLE || otherState.getValue(ChestBlock.FACING)!=state.getValue(ChestBlock.FACING) || ChestBlock.getConnectedDirection(otherState)!=facing.getOpposite() || test.test(other);
    }
    /**
     * Two entities count as the same party when they are identical or share a non-null owner id;
     * two owner-less entities are never the same party.
     */
    private static boolean self(Entity a, Entity b) {
        if (a == b) return true;
        UUID owner = CombatService.ownerId(a), other = CombatService.ownerId(b);
        return owner != null && owner.equals(other);
    }

    /**
     * Evaluates whether a target entity may receive an actor's targeted action.
     *
     * @param actor acting entity, or null for environment-owned actions
     * @param target target entity, or null for non-targeted actions
     * @return whether targeting is allowed
     */
    public static boolean targetingAllowed(Entity actor, Entity target) {
        // No target means nothing to protect.
        if (target == null) return true;
        UUID actorOwner = CombatService.ownerId(actor), targetOwner = CombatService.ownerId(target);
        // When the actor and target have different known owners, an actor blocked by an admin
        // claim, or a target inside one, denies the action whatever the ledger says.
        if (actorOwner != null && targetOwner != null && !actorOwner.equals(targetOwner) && (abilityBlocked(actor) || adminAt(target.level(), target.blockPosition()))) return false;
        // Unprotected levels, null actors and same-party hits pass.
        if (!protectedServer(target.level()) || actor == null || self(actor, target)) return true;
        // Owners that CombatService marks as opponents may fight regardless of claim permissions.
        if (actorOwner != null && targetOwner != null && CombatService.opponents(actorOwner, targetOwner)) return true;
        if (actorOwner == null) return true;
        // A player target needs "pvp" at the target's position and any other entity needs
        // "entities". Owner-less actors such as wild mobs were already let through above.
        return allow(actor, target.level(), target.blockPosition(), target instanceof Player ? "pvp" : "entities");
    }
    public static boolean skillAllowed(Entity actor, Entity target) {
        // The caster falls back to the AbilityScope caster while that scope is active, and
        // otherwise to the SpellScope caster.
        Entity caster = actor != null ? actor : AbilityScope.active() ? AbilityScope.caster() : SpellScope.caster();
        if (abilityBlocked(caster) || (target != null && adminAt(target.level(), target.blockPosition()))) return false;
        if (target == null || self(caster, target)) return true;
        // With no caster, the action passes unless an ability scope is active; in that case the
        // target's claim must grant "skills" to an anonymous actor.
        if (caster == null) return !AbilityScope.active() || allow(null, target.level(), target.blockPosition(), "skills");
        UUID casterOwner=CombatService.ownerId(caster), targetOwner=CombatService.ownerId(target);
        if (casterOwner == null) return true;
        if (targetOwner != null && CombatService.opponents(casterOwner, targetOwner)) return true;
        // Owned casters that are not opponents need both targeting rights and "skills" at the
        // target's position.
        return targetingAllowed(caster, target) && allow(caster, target.level(), target.blockPosition(), "skills");
    }
    /**
     * Teleport rules check both ends: the target's current position and the destination position.
     */
    public static boolean teleportAllowed(Entity actor, Entity target, Vec3 destination) {
        if (target == null || destination == null) return true;
        // An active ability scope replaces the given actor with its caster, so the scope owner is
        // judged, not the entity that carried out the ability.
        if (AbilityScope.active()) actor = AbilityScope.caster();
        // Admin vetoes apply only when someone is acting. A target standing in, or sent to, an
        // admin claim is refused; abilityBlocked(null) is false.
        if ((actor != null || AbilityScope.active()) && (abilityBlocked(actor) || adminAt(target.level(), target.blockPosition()) || adminAt(target.level(), BlockPos.containing(destination)))) return false;
        if (actor == null && AbilityScope.active()) return skillAllowed(null, target) && allow(null, target.level(), BlockPos.containing(destination), "teleport");
        // With no actor the target teleports itself and is judged as the actor. It still needs
        // "teleport" at the destination, since self only removes the skill check.
        Entity tested = actor == null ? target : actor;
        if (CombatService.ownerId(tested) == null) return true;
        return (self(tested,target) || skillAllowed(tested,target)) && allow(tested, target.level(), BlockPos.containing(destination), "teleport");
    }
    /**
     * Cross-level variant: the destination position is checked in the destination level, and the
     * target may be null.
     */
    public static boolean teleportAllowed(Entity actor, Entity target, ServerLevel destination, double x, double y, double z) {
        if (AbilityScope.active()) actor = AbilityScope.caster();
        if ((actor != null || AbilityScope.active()) && (abilityBlocked(actor) || (target != null && adminAt(target.level(), target.blockPosition())) || adminAt(destination, BlockPos.containing(x,y,z)))) return false;
        if (actor == null && AbilityScope.active()) return (target == null || skillAllowed(null, target)) && allow(null, destination, BlockPos.containing(x,y,z), "teleport");
        // Without an actor, a target or an owned actor, the teleport passes; otherwise the same
        // self-or-skill plus "teleport" rule applies as above.
        return actor == null || target == null || CombatService.ownerId(actor) == null || ((self(actor, target) || skillAllowed(actor, target)) && allow(actor, destination, BlockPos.containing(x,y,z), "teleport"));
    }
    public static boolean terrainAllowed(Entity actor, Level level, BlockPos pos) {
        // Admin claims accept only edits that ManualEditScope permits.
        if (adminAt(level, pos)) return ManualEditScope.allowed(level,pos);
        if (AbilityScope.active()) actor = AbilityScope.caster();
        // An ability-driven edit by an actor blocked by an admin claim is refused outright. A
        // plain player standing in an admin claim is still judged by the normal rules below.
        if ((!AbilityScope.active() && !abilitySource(actor)) || !abilityBlocked(actor)) {
            if (!protectedServer(level)) return true;
            // A null actor passes unless an ability scope is active; then the position must grant
            // both build and skills to an anonymous actor.
            if (actor == null) return !AbilityScope.active() || (allow(null, level, pos, "build") && allow(null, level, pos, "skills"));
            // Owner-less actors count as mob griefing; owned ones need both build and skills, for
            // example a player's summon breaking blocks.
            return CombatService.ownerId(actor) == null ? environment(level, pos, "mobGrief") : allow(actor, level, pos, "build") && allow(actor, level, pos, "skills");
        }
        return false;
    }
    /** Inside admin claims defers to the manual-edit, interaction and (for an operator in this level) bucket scopes; elsewhere applies terrain rules. */
    public static boolean writeAllowed(Entity actor, Level level, BlockPos pos, BlockState state) {
        // The ServerLevel cast relies on adminAt returning true only for server levels. Any admin
        // player in this level with bucket use enabled opens the whole admin claim to writes.
        return adminAt(level,pos)?ManualEditScope.stateAllowed(level,pos,state)||InteractionScope.allowed(level,pos,state)
            ||((ServerLevel)level).players().stream().anyMatch(p->ClaimsService.isAdminPlayer(p)&&ManualEditScope.bucketAllowed(p)):terrainAllowed(actor,level,pos);
    }

    /** Allows block-entity writes during chunk restores or where the current spell caster may edit terrain. */
    public static boolean blockEntityWriteAllowed(Level level, BlockPos pos) { return ChunkRestoreScope.allows(level,pos)||terrainAllowed(SpellScope.caster(),level,pos); }
    /**
     * Ability sources are projectiles, non-living entities whose type id is outside the minecraft
     * namespace, and non-player entities with an owner id. Players and vanilla non-living entities
     * are not.
     */
    private static boolean abilitySource(Entity actor) {
        return actor != null && (actor instanceof Projectile || (!(actor instanceof LivingEntity) && !BuiltInRegistries.ENTITY_TYPE.getKey(actor.getType()).getNamespace().equals("minecraft")) || (!(actor instanceof Player) && CombatService.ownerId(actor) != null));
    }

    /** Returns whether the current protection decision originates from a mod ability rather than vanilla behaviour. */
    public static boolean abilityContext() { return AbilityScope.active() || abilitySource(SpellScope.caster()); }

    /** Authorizes a natively triggered teleport of an entity to the given coordinates. */
    public static boolean nativeTeleportAllowed(Entity target, ServerLevel destination, double x, double y, double z) {
        // A caster from the ability scope takes priority over the spell caster.
        Entity caster = AbilityScope.active() ? AbilityScope.caster() : SpellScope.caster();
        // A plain caster teleporting only itself into or out of an admin claim skips the admin
        // veto of teleportAllowed and needs just the "teleport" grant at the destination.
        if (!AbilityScope.active() && !abilitySource(caster) && caster == target && (adminAt(target.level(),target.blockPosition()) || adminAt(destination,BlockPos.containing(x,y,z)))) return allow(caster,destination,BlockPos.containing(x,y,z),"teleport");
        return teleportAllowed(caster, target, destination, x, y, z);
    }
    /** Checks whether an effect may be applied; harmful or ability-sourced effects follow the skill rules. */
    public static boolean effectAllowed(LivingEntity target, MobEffectInstance effect, Entity source) {
        // Beneficial effects from non-ability sources outside an ability context always apply.
        // Harmful ones, or any from an ability, go through skillAllowed.
        Entity caster = source != null ? source : AbilityScope.active() ? AbilityScope.caster() : SpellScope.caster();
        return (abilityContext() || abilitySource(caster) || effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL)
            ? skillAllowed(caster, target) : true;
    }
    /** Authorizes both ability sources and inherited ability damage against a final target. */
    public static boolean damageAllowed(LivingEntity target, DamageSource source) {
        Entity attacker = source.getEntity(), direct = source.getDirectEntity();
        // Inside an ability scope, a blocked caster or a target in an admin claim cancels damage
        // before the source is examined.
        if (AbilityScope.active()) {
            Entity caster = AbilityScope.caster();
            if (abilityBlocked(caster) || adminAt(target.level(),target.blockPosition())) return false;
        }
        // Damage types registered outside the minecraft namespace count as ability damage; an
        // unkeyed type does not.
        boolean abilityType = source.typeHolder().unwrapKey().map(k -> !k.location().getNamespace().equals("minecraft")).orElse(false);
        // Admin-claim targets take no ability damage. Vanilla damage, such as fall damage with no
        // entity, continues to targetingAllowed.
        if (adminAt(target.level(),target.blockPosition()) && (abilitySource(attacker) || abilitySource(direct) || abilityType)) return false;
        if (!abilitySource(attacker) && !abilitySource(direct)) {
            // Plain damage is judged against the attacker, else the direct entity, else the spell
            // caster; a null result passes in targetingAllowed.
            Entity actor = attacker != null ? attacker : direct != null ? direct : SpellScope.caster();
            return targetingAllowed(actor,target);
        }
        // For ability damage, either the owning attacker or the carrying entity being blocked by
        // an admin claim stops it.
        if (abilityBlocked(attacker) || abilityBlocked(direct)) return false;
        return targetingAllowed(attacker != null ? attacker : direct, target);
    }

    /** Authorizes health changes; inside admin claims only when the entity safety scope allows them. */
    public static boolean healthChangeAllowed(LivingEntity target) {
        // Outside admin claims health may always change.
        return !adminAt(target.level(), target.blockPosition()) || EntitySafetyScope.allows(target);
    }

    private static void breaking(BlockEvent.BreakEvent event) {
        // The level check skips events whose level is not a full Level.
        if (event.getLevel() instanceof Level level && !allow(event.getPlayer(), level, event.getPos(), "build")) event.setCanceled(true);
    }
    private static boolean placementAllowed(Entity actor, Level level, BlockPos pos) {
        // Owner-less placers follow the terrain rules; owned placers need build at the position.
        return CombatService.ownerId(actor) == null ? terrainAllowed(actor, level, pos) : allow(actor, level, pos, "build");
    }
    private static void placing(BlockEvent.EntityPlaceEvent event) {
        if (event.getLevel() instanceof Level level && !placementAllowed(event.getEntity(), level, event.getPos())) event.setCanceled(true);
        // A multi-block placement is cancelled if any replaced position fails, stopping at the
        // first failure.
        if (event instanceof BlockEvent.EntityMultiPlaceEvent multi && event.getLevel() instanceof Level level) for (var snapshot : multi.getReplacedBlockSnapshots()) if (!placementAllowed(event.getEntity(), level, snapshot.getPos())) { event.setCanceled(true); break; }
    }
    /**
     * Caches per class whether the class implements the Lootr block-entity interface, compared by
     * name so the mod need not be present. It searches interfaces and superclasses recursively,
     * and each visited class's answer is cached too.
     */
    private static final ClassValue<Boolean> LOOTR_CONTAINER = new ClassValue<>() {
        protected Boolean computeValue(Class<?> type) {
            if (type.getName().equals("noobanidus.mods.lootr.common.api.data.blockentity.ILootrBlockEntity")) return true;
            for (Class<?> iface : type.getInterfaces()) if (get(iface)) return true;
            return type.getSuperclass() != null && get(type.getSuperclass());
        }
    };

    /** Identifies vanilla, menu, and Lootr containers without requiring chest block-model access. */
    public static boolean isContainer(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        // A block counts as a container through its block entity, the Lootr interface, or a menu
        // provider on its block state.
        return blockEntity instanceof Container || blockEntity instanceof MenuProvider || (blockEntity != null && LOOTR_CONTAINER.get(blockEntity.getClass())) || level.getBlockState(pos).getMenuProvider(level,pos) != null;
    }
    private static void using(PlayerInteractEvent.RightClickBlock event) {
        String rule = isContainer(event.getLevel(), event.getPos()) ? "containers" : "interact";
        // Holding a block or bucket means the click may place something on the clicked face.
        boolean item = event.getItemStack().getItem() instanceof BlockItem || event.getItemStack().getItem() instanceof BucketItem;
        // Containers need the "containers" rule including the double-chest partner; other blocks
        // need "interact". A block or bucket in hand also needs build at the neighbour on the
        // clicked face, for example a position above when clicking the top of a door. FAIL stops
        // the click from falling back to other uses.
        if ((rule.equals("containers") ? !containerAllowed(event.getEntity(), event.getLevel(), event.getPos()) : !allow(event.getEntity(), event.getLevel(), event.getPos(), rule)) || (!rule.equals("containers") && item && event.getFace() != null && !allow(event.getEntity(), event.getLevel(), event.getPos().relative(event.getFace()), "build"))) { event.setCanceled(true); event.setCancellationResult(InteractionResult.FAIL); }
    }
    /** A bucket acts through its own use, after the click on the block: it needs build where it hits and where its fluid lands. */
    private static void bucket(FillBucketEvent event) { if (event.getTarget() instanceof BlockHitResult hit && (!allow(event.getEntity(), event.getLevel(), hit.getBlockPos(), "build") || !allow(event.getEntity(), event.getLevel(), hit.getBlockPos().relative(hit.getDirection()), "build"))) event.setCanceled(true); }
    /**
     * Denying the left click stops a block from even being hit in a claim without build.
     */
    private static void leftClick(PlayerInteractEvent.LeftClickBlock event) { if (!allow(event.getEntity(), event.getLevel(), event.getPos(), "build")) event.setCanceled(true); }
    private static void entityUse(PlayerInteractEvent.EntityInteract event) {
        // The check uses the target entity's position, not the player's.
        if (!allow(event.getEntity(), event.getLevel(), event.getTarget().blockPosition(), "entities")) { event.setCanceled(true); event.setCancellationResult(InteractionResult.FAIL); }
    }
    private static void entityUseSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (!allow(event.getEntity(), event.getLevel(), event.getTarget().blockPosition(), "entities")) { event.setCanceled(true); event.setCancellationResult(InteractionResult.FAIL); }
    }
    /**
     * Melee hits follow the same targeting rules as other actions.
     */
    private static void attack(AttackEntityEvent event) { if (!targetingAllowed(event.getEntity(), event.getTarget())) event.setCanceled(true); }
    private static void damage(LivingIncomingDamageEvent event) { if (!damageAllowed(event.getEntity(), event.getSource())) event.setCanceled(true); }
    private static void explosion(ExplosionEvent.Detonate event) {
        // The indirect source, such as whoever lit the charge, is preferred over the direct
        // source.
        Entity actor = event.getExplosion().getIndirectSourceEntity() != null ? event.getExplosion().getIndirectSourceEntity() : event.getExplosion().getDirectSourceEntity();
        // Blocks survive where the claim forbids explosions, or where the known actor may not edit
        // terrain.
        event.getAffectedBlocks().removeIf(p -> !environment(event.getLevel(), p, "explosions") || actor != null && !terrainAllowed(actor, event.getLevel(), p));
        // Entities are spared per the targeting rules; with no actor, every entity stays affected.
        event.getAffectedEntities().removeIf(entity -> !targetingAllowed(actor, entity));
    }
    /**
     * Players trampling farmland need build; any other entity needs the mobGrief environment key.
     */
    private static void trample(BlockEvent.FarmlandTrampleEvent event) { if (event.getLevel() instanceof Level level && (event.getEntity() instanceof Player ? !allow(event.getEntity(), level, event.getPos(), "build") : !environment(level, event.getPos(), "mobGrief"))) event.setCanceled(true); }
    private static void fluid(BlockEvent.FluidPlaceBlockEvent event) {
        // Fluid may only move into another territory when the target claim grants "fluids".
        if (event.getLevel() instanceof Level level && !boundaryAllowed(level, event.getLiquidPos(), event.getPos(), "fluids")) event.setCanceled(true);
    }
    /**
     * The check runs at the mob's own position and only turns griefing off, never on.
     */
    private static void mobGrief(EntityMobGriefingEvent event) { Entity entity = event.getEntity(); if (!environment(entity.level(), entity.blockPosition(), "mobGrief")) event.setCanGrief(false); }
    /**
     * Only fresh mob spawns in admin claims are cancelled; mobs loaded from disk there stay.
     */
    private static void spawn(EntityJoinLevelEvent event) { if (!event.loadedFromDisk() && event.getEntity() instanceof Mob && adminAt(event.getLevel(), event.getEntity().blockPosition())) event.setCanceled(true); }
}
