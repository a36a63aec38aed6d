// Stand-in for Ars Nouveau: the context of a spell being resolved (caster, casting tile, level).
package com.hollingsworth.arsnouveau.api.spell;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public class SpellContext {
    public BlockEntity castingTile;
    public Level level;
    public LivingEntity unwrappedCaster;
    public Caster caster;

    public LivingEntity getUnwrappedCaster() { return unwrappedCaster; }
    public Caster getCaster() { return caster; }

    public interface Caster { Vec3 getPosition(); }
}
