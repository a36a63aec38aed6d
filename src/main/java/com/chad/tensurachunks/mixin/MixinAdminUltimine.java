package com.chad.tensurachunks.mixin;

import com.chad.tensurachunks.server.AbilityScope;
import com.chad.tensurachunks.server.ClaimsProtection;
import com.chad.tensurateams.combat.SpellScope;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.architectury.event.EventResult;
import dev.architectury.utils.value.IntValue;
import dev.ftb.mods.ftbultimine.api.util.CanUltimineResult;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * FTBUltimine: refused while abilities are blocked for the player or the position is in an admin claim; otherwise the
 * break and right-click dispatch run inside the player's ability and spell scopes.
 */
@Pseudo
@Mixin(targets = "dev.ftb.mods.ftbultimine.FTBUltimine", remap = false)
public abstract class MixinAdminUltimine {

	/**
	 * Refused when the player's abilities are blocked or the position lies in an admin claim. The
	 * level is a parameter because blockBroken receives it, while the other two take it from the
	 * player.
	 */
	private static boolean tc$blocked(Player player, Level level, BlockPos pos) {
		return ClaimsProtection.abilityBlocked(player) || ClaimsProtection.adminAt(level, pos);
	}

	/** A refused selection reports NO_PERMISSION. */
	@Inject(method = "canUltimine", at = @At("HEAD"), cancellable = true, require = 1)
	private void tc$can(Player player, BlockPos pos, BlockState state, CallbackInfoReturnable<CanUltimineResult> cir) {
		// Answering at HEAD means the original checks never run for a refused selection.
		if (tc$blocked(player, player.level(), pos))
			cir.setReturnValue(CanUltimineResult.NO_PERMISSION);
	}

	/** Block break dispatch: a refusal passes without running it. */
	@WrapMethod(method = "blockBroken")
	private EventResult tc$break(Level level, BlockPos pos, BlockState state, ServerPlayer player, IntValue value, Operation<EventResult> original) {
		// pass lets the event go on as if this handler had not acted, rather than cancelling the
		// break itself. No scope is entered.
		if (tc$blocked(player, level, pos)) {
			return EventResult.pass();
		}
		AbilityScope.enter(player);
		SpellScope.enter(player);
		try {
			return original.call(level, pos, state, player, value);
		} finally {
			SpellScope.exit();
			AbilityScope.exit();
		}
	}

	/** Right-click dispatch: a refusal passes without running it. */
	@WrapMethod(method = "blockRightClick")
	private EventResult tc$right(Player player, InteractionHand hand, BlockPos pos, Direction facing, Operation<EventResult> original) {
		// Same refusal as a break: the event passes and no scope is entered.
		if (tc$blocked(player, player.level(), pos)) return EventResult.pass();
		AbilityScope.enter(player);
		SpellScope.enter(player);
		try {
			return original.call(player, hand, pos, facing);
		} finally {
			SpellScope.exit();
			AbilityScope.exit();
		}
	}
}
