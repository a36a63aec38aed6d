/*
 * Both hopper container lookups are checked at their head, on the server only. A refused transfer
 * makes the lookup return null, so the hopper sees no container on that side. On the client the
 * lookups run unchanged. Pushing is judged from the hopper's position to the block it faces.
 * Pulling is judged from the hopper's own block to the source position it is given.
 */
package com.chad.tensurachunks.mixin;

import com.chad.tensurachunks.server.ClaimsProtection;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.entity.Hopper;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hoppers see no container to push into or pull from when claim protection refuses the transfer between the two
 * positions.
 */
@Mixin(HopperBlockEntity.class)
public abstract class MixinClaimHoppers {

	@Inject(method = "getAttachedContainer", at = @At("HEAD"), cancellable = true)
	private static void tensuraChunks$push(Level level, BlockPos pos, HopperBlockEntity hopper, CallbackInfoReturnable<Container> cir) {
		// The push target is the neighbour on the FACING side; a hopper at (0, 64, 0) facing DOWN
		// is checked against (0, 63, 0).
		var target = pos.relative(hopper.getBlockState().getValue(HopperBlock.FACING));
		if (!level.isClientSide() && !ClaimsProtection.automationContainerAllowed(level, pos, target))
			cir.setReturnValue(null);
	}

	@Inject(method = "getSourceContainer", at = @At("HEAD"), cancellable = true)
	private static void tensuraChunks$pull(Level level, Hopper hopper, BlockPos pos, BlockState state, CallbackInfoReturnable<Container> cir) {
		// Hopper gives its position as doubles; BlockPos.containing floors them, so a level x of
		// 3.7 becomes block x 3.
		var mine = BlockPos.containing(hopper.getLevelX(), hopper.getLevelY(), hopper.getLevelZ());
		if (!level.isClientSide() && !ClaimsProtection.automationContainerAllowed(level, mine, pos))
			cir.setReturnValue(null);
	}

}
