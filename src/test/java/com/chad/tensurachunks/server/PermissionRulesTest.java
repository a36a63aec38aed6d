/*
 * Calls the static checks of ClaimsProtection directly, without posting events, against the claim
 * layout of ClaimedWorld. allow judges one permission at a position, environment and
 * boundaryAllowed judge spreads, and targetingAllowed, skillAllowed and teleportAllowed judge
 * actions between entities. Commands run through host change owner and team rules between
 * assertions. Every protect(false) is followed by protect(true), and AbilityScope and SpellScope
 * are entered and exited in pairs, so no setting or caster reaches later checks.
 */
package com.chad.tensurachunks.server;

import static com.chad.tensurachunks.server.ClaimsProtection.*;
import static org.junit.jupiter.api.Assertions.*;

import com.chad.tensurateams.combat.CombatService;
import com.chad.tensurateams.combat.SpellScope;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The permission rules of ClaimsProtection the event handlers rest on. */
class PermissionRulesTest extends ClaimedWorld {
    // Own's claim (0,0), team T's claim (-2,0), admin territory (2,0), the wild.
    static final BlockPos CLAIM = new BlockPos(8, 64, 8), TEAM = new BlockPos(-24, 64, 8), ADMIN = new BlockPos(40, 64, 8), WILD = new BlockPos(200, 64, 8);

    /**
     * A zombie that reports the UUID of the entity passed at construction as its owner through
     * CombatService.Owned, so the checks treat it as acting for that entity.
     */
    static final class Pet extends Mob implements CombatService.Owned {
        final UUID owner;

        Pet(Level level, Entity owner) {
            super(EntityType.ZOMBIE, level);
            this.owner = owner.getUUID();
        }

        public UUID getOwnerUUID() { return owner; }
    }

    <T extends Entity> T at(T entity, BlockPos pos) {
        // Centres the entity on the block horizontally so its position falls inside the block's
        // chunk, and returns the same entity so it can be placed and used in one expression.
        entity.setPos(pos.getX() + .5, pos.getY(), pos.getZ() + .5);
        return entity;
    }

    Mob mob(BlockPos pos) { return at(new Mob(EntityType.ZOMBIE, level), pos); }

    boolean allows(Entity actor, BlockPos pos, String permission) { return allow(actor, level, pos, permission); }

    @Test
    void allowGoesOwnerFullAccessMembersThenPublicRulesWithAdminTerritoryFirst() {
        // Even own and full are refused pvp in their own claim, while skills are allowed.
        for (var player : List.of(own, full)) assertEquals(List.of(true, false), List.of(allows(player, CLAIM, "skills"), allows(player, CLAIM, "pvp")));
        host.run("Lea", "tchunks team permission members build false");
        host.run("Own", "tchunks personal permission members containers false");
        assertEquals(List.of(true, false), List.of(allows(mem, TEAM, "interact"), allows(mem, TEAM, "build")));
        // Turning off containers for members also refuses tru, while full and own keep it.
        assertEquals(List.of(true, false, true, true), List.of(allows(tru, CLAIM, "build"), allows(tru, CLAIM, "containers"), allows(full, CLAIM, "containers"), allows(own, CLAIM, "containers")));
        // A bypassing operator passes even pvp; without bypass an operator is a visitor.
        assertTrue(allows(op, CLAIM, "pvp"));
        // Started from a bypassing state, the command turns bypass off, so op is then refused
        // build like any visitor.
        host.run("Op", "tchunks admin bypass");
        assertFalse(allows(op, CLAIM, "build"));
        // Visitors and the environment get the public rules, which a chunk's own setting overrides.
        assertEquals(List.of(false, false), List.of(allows(vic, CLAIM, "interact"), allows(null, CLAIM, "interact")));
        host.run("Own", "tchunks personal permission public interact true");
        assertEquals(List.of(true, true), List.of(allows(vic, CLAIM, "interact"), allows(null, CLAIM, "interact")));
        // The chunk setting refuses interact even though the public rule now allows it.
        host.run("Own", "tchunks personal chunk permission interact false");
        assertFalse(allows(vic, CLAIM, "interact"));
        host.run("Own", "tchunks personal chunk public true");
        assertTrue(allows(vic, CLAIM, "build"));
        // Admin territory: build only for an operator outside an ability, skills and pvp for nobody, the rest public.
        assertEquals(List.of(false, true, false, false, true), List.of(allows(vic, ADMIN, "build"), allows(op, ADMIN, "build"),
                allows(op, ADMIN, "skills"), allows(op, ADMIN, "pvp"), allows(vic, ADMIN, "teleport")));
        AbilityScope.enter(op);
        assertFalse(allows(op, ADMIN, "build"));
        AbilityScope.exit();
    }

    @Test
    void environmentAndBoundariesKeepClaimsAndAdminTerritoryApart() throws Exception {
        assertEquals(List.of(false, false, true), List.of(environment(level, CLAIM, "fire"), environment(level, ADMIN, "fire"), environment(level, WILD, "fire")));
        host.run("Own", "tchunks personal permission environment fire true");
        assertTrue(environment(level, CLAIM, "fire"));
        // Within one territory always (admin territory excepted); into another claim by that claim's environment rule.
        assertTrue(boundaryAllowed(level, CLAIM, CLAIM.offset(-1, 0, 0), "pistons"));
        assertTrue(boundaryAllowed(level, CLAIM, WILD, "pistons"));
        assertFalse(boundaryAllowed(level, WILD, CLAIM, "pistons"));
        // Into a claim the target claim's rule decides: pistons are off by default, while fire was
        // just enabled for Own's claim, so the team claim may spread fire into it.
        assertFalse(boundaryAllowed(level, TEAM, CLAIM, "pistons"));
        assertTrue(boundaryAllowed(level, TEAM, CLAIM, "fire"));
        // x = 41 is still chunk 2, so even a move within admin territory is refused.
        assertFalse(boundaryAllowed(level, ADMIN, ADMIN.offset(1, 0, 0), "fire"));
        assertFalse(boundaryAllowed(level, WILD, ADMIN, "fire"));
        // With protection off a claim's environment opens, but admin territory still refuses
        // pistons.
        protect(false);
        assertEquals(List.of(true, false), List.of(environment(level, CLAIM, "pistons"), environment(level, ADMIN, "pistons")));
        assertTrue(boundaryAllowed(level, WILD, CLAIM, "pistons"));
        protect(true);
    }

    @Test
    void targetingLetsOwnersOpponentsAndMobsThroughButNotIntoAdminTerritory() throws Exception {
        var foe = host.player("Foe");
        var pet = at(new Pet(level, own), CLAIM);
        var foePet = at(new Pet(level, foe), WILD);
        assertEquals(List.of(true, true, true, true), List.of(targetingAllowed(null, pet), targetingAllowed(mob(WILD), pet),
                targetingAllowed(own, pet), targetingAllowed(pet, own)));
        // A pet acts as its owner.
        assertEquals(List.of(false, false, false), List.of(targetingAllowed(vic, pet), targetingAllowed(foePet, pet), targetingAllowed(foePet, own)));
        // Once Foe and Own are opponents, Foe and Foe's pet may target Own and Own's pet in the
        // claim, but not a pet standing in admin territory.
        host.line("opponents Foe Own");
        assertEquals(List.of(true, true), List.of(targetingAllowed(foePet, pet), targetingAllowed(foe, own)));
        assertFalse(targetingAllowed(foe, at(new Pet(level, own), ADMIN)));
        // Only Foe moves and foePet stays in the wild, yet foePet is now refused, so the owner
        // standing in admin territory is enough to stop the pet.
        host.move("Foe", ADMIN.getX(), ADMIN.getZ(), null);
        assertFalse(targetingAllowed(foePet, own));
        protect(false);
        // With protection off the visitor may target the pet in the claim; moving the same pet
        // into admin territory refuses it again.
        assertTrue(targetingAllowed(vic, pet));
        assertFalse(targetingAllowed(vic, at(pet, ADMIN)));
        protect(true);
    }

    @Test
    void skillsAndTeleportsFollowTheAbilityOrSpellCaster() {
        var target = mob(CLAIM);
        assertEquals(List.of(false, true, true), List.of(skillAllowed(vic, target), skillAllowed(own, target), skillAllowed(null, target)));
        assertFalse(skillAllowed(op, mob(ADMIN)));
        // Inside a spell scope its caster, vic, decides for a null caster and is refused.
        SpellScope.enter(vic);
        assertFalse(skillAllowed(null, target));
        SpellScope.exit();
        // Inside Own's ability a null caster counts as Own, and even vic's teleport of a wild mob
        // into the claim is allowed.
        AbilityScope.enter(own);
        assertTrue(skillAllowed(null, target));
        assertTrue(teleportAllowed(vic, mob(WILD), Vec3.atCenterOf(CLAIM)));
        AbilityScope.exit();
        // An ability without a caster needs the public rules.
        AbilityScope.enter(null);
        assertEquals(List.of(false, true), List.of(skillAllowed(null, target), skillAllowed(null, mob(WILD))));
        assertEquals(List.of(false, true), List.of(teleportAllowed(vic, mob(WILD), Vec3.atCenterOf(CLAIM)), teleportAllowed(vic, mob(WILD), Vec3.atCenterOf(WILD))));
        AbilityScope.exit();
        assertEquals(List.of(false, true, false), List.of(teleportAllowed(vic, mob(WILD), Vec3.atCenterOf(CLAIM)),
                teleportAllowed(own, own, Vec3.atCenterOf(CLAIM)), teleportAllowed(own, own, Vec3.atCenterOf(ADMIN))));
        // Nothing moving the target: admin territory does not stop it.
        assertTrue(teleportAllowed(null, mob(WILD), Vec3.atCenterOf(ADMIN)));
        var nether = host.server.getLevel(Level.NETHER);
        // The coordinate overload checks the level given: the same block lies in Own's claim in
        // the overworld but is unclaimed in the nether.
        assertEquals(List.of(false, true), List.of(teleportAllowed(vic, vic, level, 8, 64, 8), teleportAllowed(vic, vic, nether, 8, 64, 8)));
        // A caster standing in admin territory reaches nobody.
        host.move("Own", ADMIN.getX(), ADMIN.getZ(), null);
        assertFalse(skillAllowed(own, mob(WILD)));
    }
}
