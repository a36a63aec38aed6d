package com.chad.tensurachunks.mixin;

import com.chad.tensurachunks.server.ClaimsProtection;
import com.chad.tensurachunks.server.TerrainScope;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Fire ticks: skipped where the claim's fire setting refuses them, otherwise run inside a terrain scope at the fire's
 * position, where each block the tick changes is judged by that block's fire setting: at the chunk's block-state write
 * (MixinAdminChunk), and before a neighbour catches fire or burns away.
 */
@Mixin(FireBlock.class)
public abstract class MixinClaimFire {

	@WrapMethod(method = "tick")
	private void tensuraChunks$fire(BlockState state, ServerLevel level, BlockPos pos, RandomSource random, Operation<Void> original) {
		// A refused tick is skipped whole, and the original tick does not run at all that time.
		// The scope tag matches the setting name checked here.
		if (!ClaimsProtection.environment(level, pos, "fire")) return;
		TerrainScope.enter(pos, "fire");
		try {
			original.call(state, level, pos, random);
		} finally {
			TerrainScope.exit();
		}
	}

	@WrapMethod(method = "checkBurnOut")
	private void tensuraChunks$burn(Level level, BlockPos pos, int chance, RandomSource random, int age, Direction face, Operation<Void> original) {
		if (TerrainScope.allowed(level, pos)) original.call(level, pos, chance, random, age, face);
	}

}
