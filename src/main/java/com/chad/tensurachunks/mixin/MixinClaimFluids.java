package com.chad.tensurachunks.mixin;

import com.chad.tensurachunks.server.TerrainScope;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Server-side fluid spread runs inside a terrain scope at the spreading position, and each block it flows into is
 * judged from there.
 */
@Mixin(FlowingFluid.class)
public abstract class MixinClaimFluids {

	@WrapMethod(method = "spread")
	private void tensuraChunks$spread(Level level, BlockPos pos, FluidState state, Operation<Void> original) {
		if (level.isClientSide()) {
			// the client spreads unscoped
			original.call(level, pos, state);
			return;
		}

		// The scope sits at the spreading position with the tag fluids, not at each block the
		// fluid flows into.
		TerrainScope.enter(pos, "fluids");
		try {
			original.call(level, pos, state);
		} finally {
			TerrainScope.exit();
		}
	}

	@WrapOperation(method = "spreadTo", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/LevelAccessor;setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;I)Z"))
	private boolean tensuraChunks$flow(LevelAccessor level, BlockPos pos, BlockState state, int flags, Operation<Boolean> original) {
		return (!(level instanceof Level world) || TerrainScope.allowed(world, pos)) && original.call(level, pos, state, flags);
	}

}
