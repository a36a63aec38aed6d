package com.chad.tensurachunks.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.chad.tensurachunks.Servers;
import java.nio.file.Files;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.BeforeEach;
import standin.Host;

/**
 * The world the protection tests share, claimed through the mod's commands: Own's claim at chunk (0,0), where Full has
 * full access and Tru is trusted; team T's claim at (-2,0) (leader Lea, member Mem); admin territory at (2,0); Op, an
 * operator, bypassing; Vic a visitor.
 */
abstract class ClaimedWorld {
    Host host;
    ServerLevel level;
    ServerPlayer own, vic, mem, full, tru, op;

    @BeforeEach
    void claims() throws Exception {
        host = Servers.start("Op");
        level = host.server.overworld();
        own = host.player("Own"); vic = host.player("Vic"); full = host.player("Full"); tru = host.player("Tru"); op = host.player("Op");
        host.run("Own", "tchunks claim");
        host.run("Own", "tchunks personal grant Full");
        host.run("Own", "tchunks personal trust Tru");
        host.line("team create T Lea");
        host.line("team add T Mem");
        mem = host.player("Mem");
        host.move("Lea", -24, 8, null);
        host.run("Lea", "tchunks claim team");
        host.move("Op", 40, 8, null);
        host.run("Op", "tchunks claim admin");
        host.move("Op", 0, 0, null);
        host.run("Op", "tchunks admin bypass");
        assertEquals(3, ClaimsService.ledger().claims.size());
    }

    /** Turns protectClaims on or off in the settings file and reloads it as an operator would. */
    void protect(boolean on) throws Exception {
        var file = FMLPaths.CONFIGDIR.get().resolve("tensura_chunks/claims.json");
        Files.writeString(file, Files.readString(file).replace("\"protectClaims\": " + !on, "\"protectClaims\": " + on));
        host.run("Op", "tchunks admin reload");
        assertEquals(on, ChunksConfig.CURRENT.protectClaims);
    }
}
