/*
 * Starts a server with no operators, hands Bob's claim action straight to ClaimsService as a
 * client packet would, then checks the new owner of chunk 2,3 and the result message of Bob's
 * newest snapshot.
 */
package com.chad.tensurachunks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.chad.tensurachunks.model.ClaimsAction;
import com.chad.tensurachunks.server.ClaimsService;

import org.junit.jupiter.api.Test;

class ClaimsStartTest {
    @Test
    void teamsReadyStartsTheServiceAndAPlayerClaimsAChunk() throws Exception {
        var host = Servers.start();
        var bob = host.player("Bob");
        var received = Servers.client(bob);
        // With both corners at 2,3 the action covers a single chunk.
        ClaimsService.handleAction(bob, new ClaimsAction("claim", "minecraft:overworld", 2, 3, 2, 3, false, "", "", "", true));
        var claim = ClaimsService.ledger().at("minecraft:overworld", 2, 3);
        assertEquals(bob.getUUID().toString(), ClaimsService.owner(claim).id);
        assertEquals("claim 1 chunk(s) in minecraft:overworld.", received.get(received.size() - 1).message());
    }
}
