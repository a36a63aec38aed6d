/*
 * Refuses server-side piston moves that would carry or break blocks across a claim boundary that
 * the piston's position may not cross under the "pistons" permission. It builds a second resolver
 * from the same arguments that moveBlocks uses. It checks each block to be pushed at both its
 * current and its landing position, and each block to be destroyed at its current position. On the
 * first refusal it returns false and stops.
 */
package com.chad.tensurachunks.mixin;

import com.chad.tensurachunks.server.ClaimsProtection;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.piston.PistonStructureResolver;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PistonBaseBlock.class)
public abstract class MixinClaimPistons {
    /**
     * Re-resolves the structure where the original method resolves it (after a retracting piston's
     * head is cleared, before anything moves), so a forbidden move is refused as a whole. Returning
     * false aborts the piston action.
     */
    @Inject(method = "moveBlocks", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/block/piston/PistonStructureResolver;resolve()Z"), cancellable = true)
    private void tensuraChunks$piston(Level level, BlockPos source, Direction direction, boolean extended, CallbackInfoReturnable<Boolean> info) {
        // On the client nothing is checked, and the move goes ahead unchanged there.
        if (level.isClientSide())
            return;
        PistonStructureResolver resolver = new PistonStructureResolver(level, source, direction, extended);
        // If resolution fails here, nothing is cancelled, so the original resolve and the method's
        // own failure handling still run.
        if (!resolver.resolve())
            return;
        // A retracting piston pulls blocks against its facing. For example, a sticky piston facing
        // north that retracts moves blocks south, so each landing position is pos.relative(SOUTH).
        Direction move = extended ? direction : direction.getOpposite();
        for (BlockPos pos : resolver.getToPush())
            if (!ClaimsProtection.boundaryAllowed(level, source, pos, "pistons") || !ClaimsProtection.boundaryAllowed(level, source, pos.relative(move), "pistons")) {
                info.setReturnValue(false);
                return;
            }
        // Destroyed blocks do not move, so only their current position is checked.
        for (BlockPos pos : resolver.getToDestroy())
            if (!ClaimsProtection.boundaryAllowed(level, source, pos, "pistons")) {
                info.setReturnValue(false);
                return;
            }
    }
}
