package com.chad.tensurachunks.mixin;

import com.chad.tensurachunks.server.ManualEditScope;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Runs block and bucket use by server players inside a manual edit scope, so claim protection can judge the edit.
 */
@Mixin(ItemStack.class)
public abstract class MixinAdminPlacement {

	/**
	 * A block item or bucket used on a block: block items go through placeBlock with their place context, buckets enter
	 * the scope at the position in front of the clicked face. The scope is left once the use returns.
	 */
	@WrapMethod(method = "useOn")
	private InteractionResult tensuraChunks$place(UseOnContext context, Operation<InteractionResult> original) {
		// Only server players using a block item or a bucket get a scope. Every other use,
		// including client-side and player-less ones, runs unchanged.
		ItemStack self = (ItemStack) (Object) this;
		if (!(context.getPlayer() instanceof ServerPlayer player) ||
				!(self.getItem() instanceof BlockItem || self.getItem() instanceof BucketItem)) return original.call(context);

		// the block an item places is the one in front of the face you clicked
		var clicked = context.getClickedPos();
		// Only the bucket branch uses this. For example, clicking the top face of 5,64,5 gives
		// 5,65,5.
		var placedAt = clicked.relative(context.getClickedFace());

		if (self.getItem() instanceof BlockItem blockItem) ManualEditScope.placeBlock(player, new BlockPlaceContext(context), blockItem.getBlock());
		else ManualEditScope.enter(player, context.getLevel(), placedAt);

		// Both branches are closed by the same exit(), so whatever placeBlock and enter open must
		// be what exit() leaves. The finally leaves it even when the use throws.
		try {
			return original.call(context);
		} finally {
			ManualEditScope.exit();
		}
	}

	/**
	 * Buckets used through use() by a server player run inside the bucket scope.
	 */
	@WrapMethod(method = "use")
	private InteractionResultHolder<ItemStack> tensuraChunks$bucket(Level level, Player player, InteractionHand hand,
			Operation<InteractionResultHolder<ItemStack>> original) {
		ItemStack self = (ItemStack) (Object) this;
		// This path goes through enterBucket and is paired with exitBucket rather than exit().
		if (!(player instanceof ServerPlayer sp) || !(self.getItem() instanceof BucketItem)) return original.call(level, player, hand);

		ManualEditScope.enterBucket(sp);
		try {
			return original.call(level, player, hand);
		} finally {
			ManualEditScope.exitBucket();
		}
	}

}
