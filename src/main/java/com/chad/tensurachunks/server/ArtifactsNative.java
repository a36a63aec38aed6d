/*
 * Strips Artifacts equipment effects from a living entity. It calls onUnequip for every ticking
 * ability component on each equipped stack, removes known attribute modifiers, clamps health and
 * stops Artifacts swimming. ArtifactsSanctuary calls in only after checking that the mod is
 * loaded.
 */
package com.chad.tensurachunks.server;

import artifacts.component.ability.TickingAbility;
import artifacts.equipment.EquipmentHelper;
import artifacts.platform.PlatformServices;
import artifacts.registry.ModDataComponents;

import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

final class ArtifactsNative {
    private ArtifactsNative(){}

    static void suspend(LivingEntity entity){
        // Inside this scope EntitySafetyScope.allows is true for this entity, unless an ability is
        // being cast, so the unequip calls may change it.
        EntitySafetyScope.enter(entity);
        try{
            EquipmentHelper.iterateEquipment(entity,stack->{
                for(Supplier<?> component:(Set<Supplier<?>>)(Set<?>)ModDataComponents.TICKING_COMPONENTS){
                    // Each registered ticking component type is looked up on the stack; stacks
                    // without it return null and are skipped.
                    final TickingAbility ability=(TickingAbility)stack.get((DataComponentType<?>)component.get());
                    if(ability!=null)ability.onUnequip(entity);
                }
            });
            clearDynamic(entity);
            // Health above the current maximum is brought down to it, except while an ability cast
            // is active.
            if(!AbilityScope.active()&&entity.getHealth()>entity.getMaxHealth())entity.setHealth(entity.getMaxHealth());
        }finally{EntitySafetyScope.exit();}
        // This runs after the safety scope has closed. Swimming is stopped only when the swim data
        // implements ArtifactsSwimState.
        if(entity instanceof Player player&&PlatformServices.getPlatformHelper().getSwimData(player) instanceof ArtifactsSwimState state)state.chunks$stopSwimming(player);
    }

    static void clearDynamic(LivingEntity entity){
        // Removes five Artifacts modifier ids from movement speed, step height and gravity.
        // Attributes the entity lacks are skipped.
        for(Holder<Attribute> holder:List.of(Attributes.MOVEMENT_SPEED,Attributes.STEP_HEIGHT,Attributes.GRAVITY)){
            final AttributeInstance instance=entity.getAttribute(holder);
            if(instance==null)continue;
            for(String name:List.of("mount_speed","sprinting_speed","sprinting_step_height","umbrella_gravity","movement_speed_on_snow"))instance.removeModifier(ResourceLocation.fromNamespaceAndPath("artifacts",name));
        }
    }
}
