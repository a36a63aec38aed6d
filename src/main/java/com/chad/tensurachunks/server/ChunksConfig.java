/*
 * Server settings for claims, read from tensura_chunks/claims.json in the config directory, or
 * written there with the defaults when the file is missing. CURRENT holds the active settings and
 * is replaced only by a parsed and validated copy. load turns any failure into an
 * IllegalStateException.
 */
package com.chad.tensurachunks.server;

import com.chad.tensurachunks.model.ClaimLedger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.loading.FMLPaths;

public final class ChunksConfig {
    /**
     * A shared mutable reference that load swaps for a new instance; the old object is left as it
     * was.
     */
    public static ChunksConfig CURRENT=new ChunksConfig();
    public int personalClaimLimit=100, teamClaimLimit=500, personalForceLoadLimit=10, teamForceLoadLimit=50, maxSelection=256, claimRangeChunks=16, offlineGraceSeconds=300;
    public boolean offlineForceLoading=false, protectClaims=true, allowPersonalClaims=true, allowTeamClaims=true;
    public List<String> disabledDimensions=new ArrayList<>();

    public static void load(){
        // next starts as CURRENT, so when no file exists the defaults just written are validated
        // and kept.
        final Path path=FMLPaths.CONFIGDIR.get().resolve("tensura_chunks/claims.json"); final Gson gson=new GsonBuilder().setPrettyPrinting().create(); ChunksConfig next=CURRENT;
        try{
            Files.createDirectories(path.getParent());
            // The 64 KB size check comes before reading, so a huge file is never loaded into
            // memory.
            if(Files.exists(path)){if(Files.size(path)>64*1024L)throw new IllegalArgumentException("Settings exceed 64 KB");next=gson.fromJson(Files.readString(path),ChunksConfig.class);}
            else Files.writeString(path,gson.toJson(CURRENT)+"\n",StandardCharsets.UTF_8,StandardOpenOption.CREATE_NEW);
            // Gson yields null for an empty file. Fields absent from the JSON keep their
            // initializer defaults. Only validated settings replace CURRENT, so a refused file
            // leaves the settings in force.
            if(next==null) throw new IllegalArgumentException("Null settings"); next.validate(); CURRENT=next;
        }catch(Exception exception){throw new IllegalStateException("Cannot load "+path,exception);}
    }
    public void validate(){
        // Allowed ranges are: claim limits 0..ClaimLedger.MAX_CLAIMS, force-load limits 0..10,000,
        // maxSelection 1..256, claimRangeChunks 0..128, grace 0..86,400 seconds, and at most 128
        // disabled dimensions. An explicit JSON null for the list fails.
        if(personalClaimLimit<0||teamClaimLimit<0||personalClaimLimit>ClaimLedger.MAX_CLAIMS||teamClaimLimit>ClaimLedger.MAX_CLAIMS||personalForceLoadLimit<0||teamForceLoadLimit<0||personalForceLoadLimit>10_000||teamForceLoadLimit>10_000||maxSelection<1||maxSelection>256||claimRangeChunks<0||claimRangeChunks>128||offlineGraceSeconds<0||offlineGraceSeconds>86_400||disabledDimensions==null||disabledDimensions.size()>128) throw new IllegalArgumentException("Invalid chunk limits");
        // Each entry must be a lower-case namespace:path id. "minecraft:the_nether" passes, while
        // "Minecraft:Nether" fails.
        for(String dimension:disabledDimensions)if(dimension==null||!dimension.matches("[a-z0-9_.-]+:[a-z0-9/._-]+"))throw new IllegalArgumentException("Invalid disabled dimension");
    }
}
