package com.chad.tensurachunks.mixin;

import com.chad.tensurachunks.server.TerrainScope;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Server-side fluid spread runs inside a terrain scope at the spreading position, and each block it flows into is
 * judged from there before it is broken or filled.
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

	@WrapMethod(method = "spreadTo")
	private void tensuraChunks$flow(LevelAccessor level, BlockPos pos, BlockState state, Direction direction, FluidState fluid, Operation<Void> original) {
		if (!(level instanceof Level world) || TerrainScope.allowed(world, pos)) original.call(level, pos, state, direction, fluid);
	}

}
