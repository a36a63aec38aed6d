/*
 * Wraps incoming custom payload handlers so that most payloads run inside an ability scope and are
 * dropped when ClaimsProtection.abilityBlocked reports the sending player as blocked. Payloads
 * whose simple class name is in NON_CASTING go straight to their handler. run is the shared entry
 * point: it checks the claim, pushes AbilityScope and, for a non-null entity, SpellScope, then
 * pops both in reverse order. deferred lets work that is scheduled later re-enter the same check
 * for the caster that was active at scheduling time. pauseAuthority removes a speed modifier and,
 * through reflection, clears a hit flag on a per-entity object fetched from a class loaded by
 * name.
 */
package com.chad.tensurachunks.server;

import com.chad.tensurateams.combat.SpellScope;

import java.lang.reflect.Method;
import java.util.Set;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class MahouSanctuary {
    // Payloads that are handled without the ability scope and claim check.
    private static final Set<String> NON_CASTING = Set.of(
            "ChunkMahouRequestPacket",
            "DoneMentalPacket",
            "DonePossessingPacket",
            "FogProjectorUpdatePacket",
            "MahoujinProjectorUpdatePacket",
            "MysticCodeSwitchPacket",
            "ReplicaSwitchPacket",
            "SavePagePacket",
            "TurnedPagePacket",
            "SettingsUpdatePacket");

    private MahouSanctuary() {
    }

    /**
     * Matching uses only the simple class name, so a payload class with one of these names in any
     * package counts as non-casting. For example, a SavePagePacket returns false, and any unlisted
     * payload returns true.
     */
    public static boolean abilityPayload(CustomPacketPayload payload) {
        return !NON_CASTING.contains(payload.getClass().getSimpleName());
    }

    /**
     * The caster passed to run is context.player(). If run refuses the call, the handler is never
     * invoked for that payload.
     */
    public static <T extends CustomPacketPayload> IPayloadHandler<T> guard(IPayloadHandler<T> handler) {
        return (payload, context) -> {
            if (!abilityPayload(payload)) {
                handler.handle(payload, context);
                return;
            }
            run(context.player(), () -> handler.handle(payload, context));
        };
    }

    public static void run(Entity entity, Runnable runnable) {
        // The claim check comes before any scope is entered, so a refused call leaves both scope
        // stacks untouched.
        if (ClaimsProtection.abilityBlocked(entity)) {
            return;
        }
        // AbilityScope is entered even for a null entity, but SpellScope is entered only for a
        // non-null one. The finally block mirrors this, so each enter is paired with its exit even
        // when the runnable throws.
        AbilityScope.enter(entity);
        if (entity != null) {
            SpellScope.enter(entity);
        }
        try {
            runnable.run();
        } finally {
            if (entity != null) {
                SpellScope.exit();
            }
            AbilityScope.exit();
        }
    }

    /**
     * The caster is captured when deferred is called, not when the result runs. Outside an active
     * scope the runnable is returned unchanged. Inside run(player, …), deferred(task) returns a
     * lambda that later calls run(player, task) and repeats the claim check at that time.
     */
    public static Runnable deferred(Runnable runnable) {
        Entity entity = AbilityScope.caster();
        return !AbilityScope.active() ? runnable : () -> run(entity, runnable);
    }

    /**
     * The holder defers the reflective lookups until pauseAuthority first touches these fields. A
     * failed lookup throws ExceptionInInitializerError on that first access, and later accesses
     * throw NoClassDefFoundError.
     */
    private static final class AuthorityState {
        static final Method GET;
        static final Method HIT;
        static final Method SET_HIT;

        static {
            try {
                GET = Class.forName("stepsword.mahoutsukai.util.Utils")
                        .getMethod("getLivingMahou", LivingEntity.class);
                // The getter and setter are resolved on the declared return type of GET, not on
                // the runtime class of the returned object.
                Class<?> returnType = GET.getReturnType();
                HIT = returnType.getMethod("getAuthorityHit");
                SET_HIT = returnType.getMethod("setAuthorityHit", Boolean.TYPE);
            } catch (ReflectiveOperationException exception) {
                throw new ExceptionInInitializerError(exception);
            }
        }
    }

    /**
     * The entity must be non-null, because getAttribute is called on it directly.
     */
    public static void pauseAuthority(LivingEntity entity) {
        AttributeInstance attribute = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        if (attribute != null) {
            // The modifier is removed by its id whether or not the hit flag below is set.
            attribute.removeModifier(
                    ResourceLocation.fromNamespaceAndPath("mahoutsukai", "authority_speed"));
        }
        try {
            Object mahou = AuthorityState.GET.invoke(null, entity);
            // A null object, or a hit flag that is already false, leaves the flag and noPhysics
            // unchanged.
            if (mahou != null && ((Boolean) AuthorityState.HIT.invoke(mahou)).booleanValue()) {
                AuthorityState.SET_HIT.invoke(mahou, false);
                entity.noPhysics = false;
            }
        } catch (ReflectiveOperationException exception) {
            // Failures during the reflective invocations are rethrown unchecked, so callers do not
            // have to declare them.
            throw new IllegalStateException("Could not clear suspended Mahou authority state", exception);
        }
    }
}
