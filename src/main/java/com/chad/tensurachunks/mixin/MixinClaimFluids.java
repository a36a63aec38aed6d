package com.chad.tensurachunks.mixin;

import com.chad.tensurachunks.server.TerrainScope;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Server-side fluid spread runs inside a terrain scope at the spreading position.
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

}
