/*
 * Intercepts single effect-tick calls inside the Mahoutsukai server handler and reroutes each one
 * through a wrapper keyed on the entity being ticked. Plain ticks are handed to
 * MahouSanctuary.run. The two Borrowed Authority calls first ask ClaimsProtection.abilityBlocked
 * and pause authority instead of ticking when it holds. Binding Eyes returns a boolean, so it
 * opens AbilityScope and SpellScope itself rather than going through the sanctuary. Player-tick
 * wrappers target tickCheck and entity wrappers target livingEvent, so a call site moved from one
 * of these methods to the other would no longer be matched.
 */
package com.chad.tensurachunks.mixin;

import com.chad.tensurachunks.server.AbilityScope;
import com.chad.tensurachunks.server.ClaimsProtection;
import com.chad.tensurachunks.server.MahouSanctuary;
import com.chad.tensurateams.combat.SpellScope;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/** Wraps the Mahoutsukai potion/effect ticks called from {@code ServerHandler}'s {@code tickCheck} and
 *  {@code livingEvent} so each one runs inside {@link MahouSanctuary#run} for the ticking entity.
 *  {@code require} matches the number of call sites wrapped, so the mixin fails to apply if they change. */
@Pseudo
@Mixin(targets = "stepsword.mahoutsukai.handlers.ServerHandler", remap = false)
public abstract class MixinAdminMahouTicks {

    /**
     * Nine player-effect call sites share one handler because each takes a single Player and
     * returns void. The wrapper passes the same player to both the scope and the original call, so
     * the effect runs for the entity the scope was opened for.
     */
    @WrapOperation(method = "tickCheck", require = 9, at = {
        @At(value = "INVOKE", target = "Lstepsword/mahoutsukai/potion/InsightEyesPotion;insightEyesPlayerTick(Lnet/minecraft/world/entity/player/Player;)V"),
        @At(value = "INVOKE", target = "Lstepsword/mahoutsukai/potion/BindingEyesPotion;bindingEyesPlayerTick(Lnet/minecraft/world/entity/player/Player;)V"),
        @At(value = "INVOKE", target = "Lstepsword/mahoutsukai/potion/ReversionEyesPotion;reversionEyesPlayerTick(Lnet/minecraft/world/entity/player/Player;)V"),
        @At(value = "INVOKE", target = "Lstepsword/mahoutsukai/potion/ClairvoyanceEyesPotion;clairvoyanceEyesPlayerTick(Lnet/minecraft/world/entity/player/Player;)V"),
        @At(value = "INVOKE", target = "Lstepsword/mahoutsukai/potion/FearPotion;fearPlayerTick(Lnet/minecraft/world/entity/player/Player;)V"),
        @At(value = "INVOKE", target = "Lstepsword/mahoutsukai/effects/projection/MorganEffect;secretCalibur(Lnet/minecraft/world/entity/player/Player;)V"),
        @At(value = "INVOKE", target = "Lstepsword/mahoutsukai/item/william/William;createWilliamCheck(Lnet/minecraft/world/entity/player/Player;)V"),
        @At(value = "INVOKE", target = "Lstepsword/mahoutsukai/potion/FaySightEyesPotion;faySightEyesPlayerTick(Lnet/minecraft/world/entity/player/Player;)V"),
        @At(value = "INVOKE", target = "Lstepsword/mahoutsukai/potion/BlackFlameEyesPotion;blackFlameEyesPlayerTick(Lnet/minecraft/world/entity/player/Player;)V")
    })
    private void tc$player(Player player, Operation<Void> original) {
        // The tick is handed over as a lambda rather than called here, so it executes from inside
        // MahouSanctuary.run for this player instead of before or after it.
        MahouSanctuary.run(player, () -> original.call(player));
    }

    // When the player's abilities are blocked, Borrowed Authority is paused instead of ticked; otherwise
    // the tick runs inside the sanctuary scope.
    @WrapOperation(method = "tickCheck", require = 1, at = @At(value = "INVOKE", target = "Lstepsword/mahoutsukai/potion/BorrowedAuthorityPotion;authorityPlayerTick(Lnet/minecraft/world/entity/player/Player;)V"))
    private void tc$authority(Player player, Operation<Void> original) {
        // The block check runs before any scope is opened, so a blocked player never reaches
        // original.call for this tick.
        if (ClaimsProtection.abilityBlocked(player)) {
            // Pausing replaces the tick rather than preceding it: on this path the original
            // authority tick is not invoked at all.
            MahouSanctuary.pauseAuthority(player);
        } else {
            // An unblocked player gets the same sanctuary-wrapped tick as the nine plain player
            // effects above.
            MahouSanctuary.run(player, () -> original.call(player));
        }
    }

    // Nobu's tick takes the event rather than the player, so the scope is bound to the event's player.
    @WrapOperation(method = "tickCheck", require = 1, at = @At(value = "INVOKE", target = "Lstepsword/mahoutsukai/item/nobu/Nobu;nobuPlayerTick(Lnet/neoforged/neoforge/event/tick/PlayerTickEvent$Post;)V"))
    private void tc$nobu(PlayerTickEvent.Post event, Operation<Void> original) {
        // The event, not the player, is what goes to original.call, so Nobu still receives the
        // full Post event. The player taken from event.getEntity() is used only to key the scope.
        MahouSanctuary.run(event.getEntity(), () -> original.call(event));
    }

    /**
     * Thirteen living-entity updates share this handler because each takes one LivingEntity and
     * returns void. If any of those call sites disappears, or another is added, the count stops
     * matching.
     */
    @WrapOperation(method = "livingEvent", require = 13, at = {
        @At(value = "INVOKE", target = "Lstepsword/mahoutsukai/potion/ReversionEyesPotion;reversionEyesLivingUpdate(Lnet/minecraft/world/entity/LivingEntity;)V"),
        @At(value = "INVOKE", target = "Lstepsword/mahoutsukai/potion/BlackFlameEyesPotion;blackFlameEyesLivingUpdate(Lnet/minecraft/world/entity/LivingEntity;)V"),
        @At(value = "INVOKE", target = "Lstepsword/mahoutsukai/potion/FearPotion;fearLivingUpdate(Lnet/minecraft/world/entity/LivingEntity;)V"),
        @At(value = "INVOKE", target = "Lstepsword/mahoutsukai/effects/familiar/FamiliarsGardenEffect;familiarsGardenLivingUpdate(Lnet/minecraft/world/entity/LivingEntity;)V"),
        @At(value = "INVOKE", target = "Lstepsword/mahoutsukai/potion/MisfortunePotion;misfortuneLivingUpdate(Lnet/minecraft/world/entity/LivingEntity;)V"),
        @At(value = "INVOKE", target = "Lstepsword/mahoutsukai/potion/ConfusionPotion;confusionLivingUpdate(Lnet/minecraft/world/entity/LivingEntity;)V"),
        @At(value = "INVOKE", target = "Lstepsword/mahoutsukai/potion/WoundedPotion;woundedLivingTick(Lnet/minecraft/world/entity/LivingEntity;)V"),
        @At(value = "INVOKE", target = "Lstepsword/mahoutsukai/item/spells/secret/ripper/TheRipper;ripperLivingTick(Lnet/minecraft/world/entity/LivingEntity;)V"),
        @At(value = "INVOKE", target = "Lstepsword/mahoutsukai/potion/RipperInvisPotion;presenceConcealmentLivingTick(Lnet/minecraft/world/entity/LivingEntity;)V"),
        @At(value = "INVOKE", target = "Lstepsword/mahoutsukai/potion/AuthorityJumpPotion;authorityJumpLivingTick(Lnet/minecraft/world/entity/LivingEntity;)V"),
        @At(value = "INVOKE", target = "Lstepsword/mahoutsukai/potion/FlungPotion;flungLivingTick(Lnet/minecraft/world/entity/LivingEntity;)V"),
        @At(value = "INVOKE", target = "Lstepsword/mahoutsukai/potion/ProbabilityAlterPotion;applyProbabilityAlter(Lnet/minecraft/world/entity/LivingEntity;)V"),
        @At(value = "INVOKE", target = "Lstepsword/mahoutsukai/potion/WallStickPotion;wallStickLivingTick(Lnet/minecraft/world/entity/LivingEntity;)V")
    })
    private void tc$living(LivingEntity entity, Operation<Void> original) {
        // The entity passed to the scope is the same object handed to the original update.
        MahouSanctuary.run(entity, () -> original.call(entity));
    }

    // Same rule as the player tick: a blocked entity has its authority paused instead of updated.
    @WrapOperation(method = "livingEvent", require = 1, at = @At(value = "INVOKE", target = "Lstepsword/mahoutsukai/potion/BorrowedAuthorityPotion;authorityLivingUpdate(Lnet/minecraft/world/entity/LivingEntity;)V"))
    private void tc$authorityHit(LivingEntity entity, Operation<Void> original) {
        // The check and the pause are both keyed on the updated entity, so a blocked entity's
        // authority is paused on every livingEvent pass that reaches this call.
        if (ClaimsProtection.abilityBlocked(entity)) {
            // No update runs on this path; the pause is the only effect.
            MahouSanctuary.pauseAuthority(entity);
        } else {
            // An unblocked entity gets its authority update inside the sanctuary, like the other
            // living updates.
            MahouSanctuary.run(entity, () -> original.call(entity));
        }
    }

    // Mental Displacement's update takes a plain Entity, so it needs its own wrap.
    @WrapOperation(method = "livingEvent", require = 1, at = @At(value = "INVOKE", target = "Lstepsword/mahoutsukai/effects/displacement/MentalDisplacementSpellEffect;mentalDisplacementLivingUpdate(Lnet/minecraft/world/entity/Entity;)V"))
    private void tc$mental(Entity entity, Operation<Void> original) {
        // MahouSanctuary.run is given a plain Entity here, so the sanctuary accepts non-living
        // entities as well as LivingEntity and Player.
        MahouSanctuary.run(entity, () -> original.call(entity));
    }

    // Binding Eyes returns a result: a blocked entity skips the update and reports false; otherwise the
    // update runs under both the ability and the spell scope.
    @WrapOperation(method = "livingEvent", require = 1, at = @At(value = "INVOKE", target = "Lstepsword/mahoutsukai/potion/BindingEyesPotion;bindingEyesLivingUpdate(Lnet/minecraft/world/entity/LivingEntity;)Z"))
    private boolean tc$binding(LivingEntity entity, Operation<Boolean> original) {
        // Refusal happens before either scope is entered.
        if (ClaimsProtection.abilityBlocked(entity)) {
            // False is returned without calling the original, so livingEvent receives the same
            // result as an update that reported false.
            return false;
        }
        // Both scopes are entered only after the block check, so the early return needs no
        // cleanup. AbilityScope goes in first and comes out last.
        AbilityScope.enter(entity);
        SpellScope.enter(entity);
        try {
            // The boolean from Binding Eyes passes through unchanged. The finally block still runs
            // after the return value is computed.
            return original.call(entity);
        } finally {
            // The exits unwind in reverse order of entry, SpellScope before AbilityScope, so the
            // two scopes stay nested even when the update throws.
            SpellScope.exit();
            AbilityScope.exit();
        }
    }
}
