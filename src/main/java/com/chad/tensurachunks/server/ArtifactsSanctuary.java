/*
 * On every server entity tick it asks ClaimsProtection whether the entity's abilities are blocked
 * and, if so, suspends its Artifacts effects. Players get a SanctuaryState packet only when their
 * flag changes, and LAST records the last flag sent. On the client, blocked defers to the
 * clientBlocked predicate. init registers nothing when the artifacts mod is absent.
 */
package com.chad.tensurachunks.server;

import com.chad.tensurachunks.network.ChunksNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public final class ArtifactsSanctuary {
    private static final Map<UUID,Boolean> LAST=new HashMap<>();
    public static Predicate<Entity> clientBlocked=ignored->false;
    private ArtifactsSanctuary(){}
    /**
     * A null entity counts as not blocked.
     */
    public static boolean blocked(Entity entity){return entity!=null&&(entity.level().isClientSide()?clientBlocked.test(entity):ClaimsProtection.abilityBlocked(entity));}
    public static void init(){
        if(!ModList.get().isLoaded("artifacts"))return;
        NeoForge.EVENT_BUS.addListener((EntityTickEvent.Pre event)->{
            final Entity entity=event.getEntity();
            if(entity.level().isClientSide())return;
            final boolean blocked=blocked(entity);
            // previous is null on a player's first tick after login or a server restart, so the
            // client always receives an initial flag.
            if(entity instanceof ServerPlayer player){final Boolean previous=LAST.put(player.getUUID(),blocked);if(previous==null||previous!=blocked)ChunksNetwork.sendSanctuary(player,blocked);}
            // Suspension repeats on every tick while blocked, not only when the flag changes.
            if(blocked&&entity instanceof LivingEntity living)suspend(living);
        });
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event)->LAST.remove(event.getEntity().getUUID()));
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event)->LAST.clear());
    }
    /**
     * The loaded check keeps ArtifactsNative, which refers to Artifacts classes, from being
     * reached without the mod.
     */
    public static void suspend(LivingEntity entity){if(ModList.get().isLoaded("artifacts"))ArtifactsNative.suspend(entity);}
    public static void clearDynamic(LivingEntity entity){if(ModList.get().isLoaded("artifacts"))ArtifactsNative.clearDynamic(entity);}
}
