/*
 * Stores the ClaimLedger in the overworld's saved-data storage under "tensura_chunks", as gzipped
 * JSON in an NBT byte array. get loads or creates the data through computeIfAbsent and rethrows
 * any stored load failure, and save writes the ledger back. Both directions refuse JSON above
 * 32,000,000 bytes.
 */
package com.chad.tensurachunks.server;

import com.chad.tensurachunks.model.ClaimLedger;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class ClaimsSavedData extends SavedData {
    private static final Gson JSON=new Gson();
    private static final int MAX_JSON_BYTES=32_000_000;
    private ClaimLedger ledger=new ClaimLedger();
    /**
     * This is set only by load and stays on the cached instance, so every later get throws it
     * again.
     */
    private IllegalStateException failure;
    public ClaimLedger ledger(){return ledger;}
    /**
     * A world without stored data gets a fresh empty ledger through the constructor; one with
     * stored data goes through load.
     */
    public static ClaimsSavedData get(MinecraftServer server){final ClaimsSavedData data=server.overworld().getDataStorage().computeIfAbsent(new SavedData.Factory<>(ClaimsSavedData::new,ClaimsSavedData::load),"tensura_chunks");if(data.failure!=null)throw data.failure;return data;}

    private static ClaimsSavedData load(CompoundTag tag,HolderLookup.Provider provider){
        final ClaimsSavedData data=new ClaimsSavedData();
        // With no "claims" tag the ledger stays empty. A corrupt or oversized tag is kept as a
        // failure that get() throws, since the game would otherwise catch it here and start empty,
        // which would overwrite the stored claims on the next save.
        if(tag.contains("claims"))try(GZIPInputStream input=new GZIPInputStream(new ByteArrayInputStream(tag.getByteArray("claims")))){final byte[] json=input.readNBytes(MAX_JSON_BYTES+1);if(json.length>MAX_JSON_BYTES)throw new IOException("Claims exceed 32 MB");data.ledger=JSON.fromJson(new String(json,StandardCharsets.UTF_8),ClaimLedger.class);data.ledger.validate();}
        catch(Exception exception){data.failure=new IllegalStateException("Cannot read Tensura claims; preserve this world and restore a backup.",exception);}
        // On failure the instance is still returned with an empty ledger; get is what refuses to
        // hand it out.
        return data;
    }
    @Override public CompoundTag save(CompoundTag tag,HolderLookup.Provider provider){
        final byte[] json=JSON.toJson(ledger).getBytes(StandardCharsets.UTF_8);
        // An oversized ledger throws instead of writing a cut-short tag.
        if(json.length>MAX_JSON_BYTES) throw new IllegalStateException("Claims exceed 32 MB");
        // The checked IOException from gzip is rethrown unchecked, since save cannot declare it.
        try{final ByteArrayOutputStream bytes=new ByteArrayOutputStream();try(GZIPOutputStream output=new GZIPOutputStream(bytes)){output.write(json);}tag.putInt("schema",3);tag.putByteArray("claims",bytes.toByteArray());return tag;}catch(IOException exception){throw new IllegalStateException(exception);}
    }
}
