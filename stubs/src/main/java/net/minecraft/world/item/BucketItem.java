// Stand-in for Minecraft: a bucket, which places or picks up fluid.
package net.minecraft.world.item;

public class BucketItem extends Item {}
