package com.chad.tensurachunks.mixin;

import com.chad.tensurachunks.server.ChunkRestoreScope;
import com.chad.tensurachunks.server.ClaimsProtection;
import com.chad.tensurachunks.server.TerrainScope;
import com.chad.tensurateams.combat.SpellScope;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Guards block state and block entity writes inside admin claims, and marks block
 * entities being restored from saved chunk data with the chunk restore scope.
 */
@Mixin(LevelChunk.class)
public abstract class MixinAdminChunk {

    @Shadow
    public abstract Level getLevel();

    /**
     * Inside an admin claim the write is judged against the current spell caster, the target
     * position and the new state. Every write made inside a terrain scope (a fire tick, a fluid
     * spread) is also judged by that scope.
     */
    @Inject(method = "setBlockState", at = @At("HEAD"), cancellable = true)
    private void tensuraChunks$state(BlockPos pos, BlockState state, boolean isMoving, CallbackInfoReturnable<BlockState> cir) {
        if ((ClaimsProtection.adminAt(getLevel(), pos) && !ClaimsProtection.writeAllowed(SpellScope.caster(), getLevel(), pos, state))
                || !TerrainScope.allowed(getLevel(), pos)) {
            // null tells the caller that no change was made.
            cir.setReturnValue(null);
        }
    }

    @Inject(method = "setBlockEntity", at = @At("HEAD"), cancellable = true)
    private void tensuraChunks$put(BlockEntity blockEntity, CallbackInfo ci) {
        // Checked by the block entity's position.
        if (!ClaimsProtection.blockEntityWriteAllowed(getLevel(), blockEntity.getBlockPos())) {
            ci.cancel();
        }
    }

    /**
     * Removal inside an admin claim follows the terrain rule for the current spell caster, not the
     * block write rule.
     */
    @Inject(method = "removeBlockEntity", at = @At("HEAD"), cancellable = true)
    private void tensuraChunks$remove(BlockPos pos, CallbackInfo ci) {
        if (ClaimsProtection.adminAt(getLevel(), pos)
                && !ClaimsProtection.terrainAllowed(SpellScope.caster(), getLevel(), pos)) {
            ci.cancel();
        }
    }

    /**
     * Saved block entity data is promoted inside the restore scope for its position, so writes
     * made while loading can be recognised.
     */
    @WrapMethod(method = "promotePendingBlockEntity")
    private BlockEntity tensuraChunks$restore(BlockPos pos, CompoundTag tag, Operation<BlockEntity> original) {
        ChunkRestoreScope.enter(getLevel(), pos);
        try {
            return original.call(pos, tag);
        } finally {
            ChunkRestoreScope.exit();
        }
    }

    /**
     * The whole post-load pass runs in a chunk-wide restore scope.
     */
    @WrapMethod(method = "runPostLoad")
    private void tensuraChunks$restoreChunk(Operation<Void> original) {
        // The cast through Object is needed because the mixin class is not typed as LevelChunk.
        ChunkRestoreScope.enterChunk(getLevel(), ((LevelChunk) (Object) this).getPos());
        try {
            original.call();
        } finally {
            ChunkRestoreScope.exit();
        }
    }
}
