package com.chad.tensurachunks;

import com.chad.tensurachunks.model.ClaimsSnapshot;
import com.chad.tensurachunks.network.ChunksNetwork;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.network.PacketDistributor;
import standin.Host;

/**
 * Starts the mod once per test JVM through the stand-in host (the loader's part); every start is a new server, in a
 * new folder unless one is given, and stops the one before it through the mod's own server events.
 */
public final class Servers {
    public static Host host;

    private Servers() {}

    public static Host start(String... operators) throws Exception {
        return start(Files.createTempDirectory("tchunks"), operators);
    }

    /** A fresh server whose settings file (config/tensura_chunks/claims.json) holds the given JSON. */
    public static Host startWith(String settings, String... operators) throws Exception {
        Path dir = Files.createTempDirectory("tchunks");
        Files.createDirectories(dir.resolve("config/tensura_chunks"));
        Files.writeString(dir.resolve("config/tensura_chunks/claims.json"), settings);
        return start(dir, operators);
    }

    public static Host start(Path runDir, String... operators) throws Exception {
        return start(runDir, Dist.DEDICATED_SERVER, operators);
    }

    /**
     * Loads the mod with Dist.CLIENT (so the JVM's first start must be this one; later starts keep that Dist): the
     * first player to join becomes the local player, as in the host's client mode.
     */
    public static Host startClient(String... operators) throws Exception {
        return start(Files.createTempDirectory("tchunks"), Dist.CLIENT, operators);
    }

    private static Host start(Path runDir, Dist dist, String... operators) throws Exception {
        if (host != null) host.stop();
        PacketDistributor.clientPlayer = null;
        return host = Host.start(runDir, dist, List.of(operators), System.out);
    }

    /** The snapshots the player's client receives from now on, decoded and inflated by the mod's client handler. */
    public static List<ClaimsSnapshot> client(ServerPlayer player) {
        List<ClaimsSnapshot> received = new ArrayList<>();
        PacketDistributor.clientPlayer = player;
        ChunksNetwork.receiver = received::add;
        return received;
    }
}
