/*
 * Builds the /tchunks Brigadier command tree and turns each command into a call on ClaimsService,
 * ChunksNetwork, ChunksConfig or LegacyClaimsMigration. Player commands go through run, which
 * needs a player source and turns any thrown exception into a failure message with result 0.
 * Chunk-scoped commands add optional coordinates and dimension through chunkTarget, and chunkRun
 * resolves them. Operator maintenance commands that take a raw owner UUID go through admin, which
 * needs no player. The static block and init each register a "tchunks" root on every
 * RegisterCommandsEvent; calling init also initializes the class, so both listeners get added.
 */
package com.chad.tensurachunks;

import com.chad.tensurachunks.model.ClaimLedger;
import com.chad.tensurachunks.model.ClaimsAction;
import com.chad.tensurachunks.network.ChunksNetwork;
import com.chad.tensurachunks.server.ChunksConfig;
import com.chad.tensurachunks.server.ClaimsService;
import com.chad.tensurachunks.server.LegacyClaimsMigration;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.DimensionArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class ChunkCommands {
    // Owner maintenance commands are registered on their own; Brigadier merges them into the same tree.
    static {
        // Each maintenance command takes the owner as a UUID string plus a team flag. A malformed
        // UUID makes UUID.fromString throw, and admin reports that as a failure. The trailing
        // "confirm" literal must be typed before forget or remove will run.
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent event) -> event.getDispatcher().register(Commands.literal("tchunks")
                .then(Commands.literal("admin").requires(source -> source.hasPermission(2))
                        .then(Commands.literal("forget")
                                .then(Commands.argument("owner", StringArgumentType.word())
                                .then(Commands.argument("team", BoolArgumentType.bool())
                                .then(Commands.literal("confirm").executes(command -> admin(command.getSource(), source -> {
                                    // The team flag picks whether the UUID is read as a team owner
                                    // or a personal owner.
                                    ClaimsService.forgetOwner(UUID.fromString(StringArgumentType.getString(command, "owner")),
                                            BoolArgumentType.getBool(command, "team"));
                                    source.sendSuccess(() -> Component.literal("Forgot that empty owner's stored access policy and limits."), true);
                                }))))))
                        .then(Commands.literal("remove")
                                .then(Commands.argument("owner", StringArgumentType.word())
                                .then(Commands.argument("team", BoolArgumentType.bool())
                                .then(Commands.literal("confirm").executes(command -> admin(command.getSource(), source -> {
                                    ClaimsService.removeClaims(UUID.fromString(StringArgumentType.getString(command, "owner")),
                                            BoolArgumentType.getBool(command, "team"));
                                    source.sendSuccess(() -> Component.literal("Removed that owner's territory; migration source records are preserved."), true);
                                }))))))
                        .then(Commands.literal("reassign")
                                .then(Commands.argument("oldOwner", StringArgumentType.word())
                                .then(Commands.argument("oldTeam", BoolArgumentType.bool())
                                .then(Commands.argument("newOwner", StringArgumentType.word())
                                .then(Commands.argument("newTeam", BoolArgumentType.bool())
                                .then(Commands.argument("name", StringArgumentType.greedyString()).executes(command ->
                                        admin(command.getSource(), source -> {
                                            // The name is a greedy string, so it has to be the
                                            // last argument, and it takes the rest of the line,
                                            // spaces included.
                                            ClaimsService.reassignOwner(
                                                    UUID.fromString(StringArgumentType.getString(command, "oldOwner")),
                                                    BoolArgumentType.getBool(command, "oldTeam"),
                                                    UUID.fromString(StringArgumentType.getString(command, "newOwner")),
                                                    BoolArgumentType.getBool(command, "newTeam"),
                                                    StringArgumentType.getString(command, "name"));
                                            source.sendSuccess(() -> Component.literal("Reassigned territory ownership and recalculated chunk loading."), true);
                                        })))))))))));
    }

    /**
     * Holds only static registration code, so it is never instantiated.
     */
    private ChunkCommands() {}

    /**
     * getPlayerOrException throws when the source is not a player, such as the server console, so
     * every command routed here fails with a message instead of running. The return value is the
     * Brigadier result: 1 for success, 0 for failure. A null exception message falls back to a
     * generic text.
     */
    private static int run(CommandSourceStack source, Consumer<ServerPlayer> action) {
        try {
            action.accept(source.getPlayerOrException());
            return 1;
        } catch (Exception exception) {
            source.sendFailure(Component.literal(exception.getMessage() == null ? "Territory command failed." : exception.getMessage()));
            return 0;
        }
    }

    public static void init() {
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent event) -> {
            // Typing bare /tchunks opens the territory screen for the calling player.
            var root = Commands.literal("tchunks").executes(command -> run(command.getSource(), ChunksNetwork::open));
            // Each iteration's lambdas capture that iteration's action string. So /tchunks unload
            // acts on the player's current chunk as a personal action, and /tchunks unload team
            // acts on it as a team action.
            for (String action : new String[]{"claim", "unclaim", "load", "unload"}) {
                var literal = Commands.literal(action).executes(command -> run(command.getSource(), player -> at(player, action, false)));
                var team = Commands.literal("team").executes(command -> run(command.getSource(), player -> at(player, action, true)));
                // Only claim gets the extra variants: "normal" for personal or team, operator-only
                // "admin", and operator-only "choose" with a token.
                if (action.equals("claim")) {
                    team.then(Commands.literal("normal").executes(command -> run(command.getSource(), player -> at(player, "claim_normal", true))));
                    literal.then(Commands.literal("normal").executes(command -> run(command.getSource(), player -> at(player, "claim_normal", false)))
                            .then(Commands.literal("team").executes(command -> run(command.getSource(), player -> at(player, "claim_normal", true)))));
                    literal.then(Commands.literal("admin").requires(source -> source.hasPermission(2))
                            .executes(command -> run(command.getSource(), player -> at(player, "claim_admin", false))));
                    var choose = Commands.literal("choose").requires(source -> source.hasPermission(2));
                    // Creates a "normal" and an "admin" branch under choose, and passes the
                    // matching boolean to chooseClaim together with the token word.
                    for (boolean admin : new boolean[]{false, true}) {
                        choose.then(Commands.literal(admin ? "admin" : "normal")
                                .then(Commands.argument("token", StringArgumentType.word())
                                        .executes(command -> run(command.getSource(), player -> ClaimsService.chooseClaim(
                                                player, admin, StringArgumentType.getString(command, "token"))))));
                    }
                    literal.then(choose);
                }
                // The team child is attached after the claim-only children, so it sits beside them
                // under the same literal.
                root.then(literal.then(team));
            }
            root.then(Commands.literal("info").executes(command -> run(command.getSource(), player -> {
                var snapshot = ClaimsService.snapshot(player);
                // Reads counts from the snapshot's limits. With 3 of 10 personal claims, 1 of 2
                // loaded and 0 of 5 team claims, it prints "Personal territory: 3/10; loaded 1/2.
                // Team territory: 0/5."
                player.sendSystemMessage(Component.literal("Personal territory: " + snapshot.limits().personalClaims() + "/"
                        + snapshot.limits().personalLimit() + "; loaded " + snapshot.limits().personalForced() + "/"
                        + snapshot.limits().personalForcedLimit() + ". Team territory: " + snapshot.limits().teamClaims() + "/"
                        + snapshot.limits().teamLimit() + "."));
            })));
            // Builds the same subcommands twice, under "personal" and under "team", with the loop
            // flag passed as the team argument of every action.
            for (boolean team : new boolean[]{false, true}) {
                var section = Commands.literal(team ? "team" : "personal");
                // Trust-style actions carry no location: dimension and coordinates are empty or
                // zero, and the target player name goes in the tenth constructor argument. The
                // final flag is true for trust and false for untrust.
                section.then(Commands.literal("trust").then(Commands.argument("player", StringArgumentType.word())
                        .executes(command -> run(command.getSource(), player -> ClaimsService.handleAction(player, new ClaimsAction(
                                "trust", "", 0, 0, 0, 0, team, "", "", StringArgumentType.getString(command, "player"), true))))));
                section.then(Commands.literal("untrust").then(Commands.argument("player", StringArgumentType.word())
                        .executes(command -> run(command.getSource(), player -> ClaimsService.handleAction(player, new ClaimsAction(
                                "untrust", "", 0, 0, 0, 0, team, "", "", StringArgumentType.getString(command, "player"), false))))));
                // The greedy name takes the rest of the line, so a display name may contain
                // spaces.
                section.then(Commands.literal("name").then(Commands.argument("name", StringArgumentType.greedyString())
                        .executes(command -> run(command.getSource(), player -> ClaimsService.setOwnerName(
                                player, team, StringArgumentType.getString(command, "name"))))));
                section.then(Commands.literal("permission")
                        .then(Commands.argument("category", StringArgumentType.word())
                        .then(Commands.argument("permission", StringArgumentType.word())
                        .then(Commands.argument("allowed", BoolArgumentType.bool())
                        .executes(command -> run(command.getSource(), player -> ClaimsService.setPermission(
                                player, team, StringArgumentType.getString(command, "category"),
                                StringArgumentType.getString(command, "permission"),
                                BoolArgumentType.getBool(command, "allowed"))))))));
                section.then(chunkScope(team));
                // Grant and revoke both pass true as the final flag; only the action string tells
                // them apart.
                for (String action : new String[]{"grant", "revoke"}) section.then(Commands.literal(action)
                        .then(Commands.argument("player", StringArgumentType.word())
                                .executes(command -> run(command.getSource(), player -> ClaimsService.handleAction(player, new ClaimsAction(
                                        action, "", 0, 0, 0, 0, team, "", "", StringArgumentType.getString(command, "player"), true))))));
                root.then(section);
            }
            // The whole admin subtree needs permission level 2, so it is hidden from players below
            // that level.
            root.then(Commands.literal("admin").requires(source -> source.hasPermission(2))
                    .then(Commands.literal("bypass").executes(command -> run(command.getSource(), player ->
                            player.sendSystemMessage(Component.literal("Territory bypass: " + ClaimsService.toggleBypass(player))))))
                    .then(Commands.literal("reload").executes(command -> {
                        ChunksConfig.load();
                        ClaimsService.changed(null, "Settings reloaded.");
                        command.getSource().sendSuccess(() -> Component.literal("Reloaded territory configuration."), true);
                        return 1;
                    }))
                    .then(Commands.literal("migration").executes(command -> {
                        // Passing true gives a dry run, which only reports counts; the apply child
                        // below passes false to actually import.
                        var report = LegacyClaimsMigration.importWorld(command.getSource().getServer(), ClaimsService.ledger(), true);
                        command.getSource().sendSuccess(() -> Component.literal("Migration preview: " + report.files()
                                + " files, " + report.imported() + " new claims, " + report.conflicts() + " conflicts."), true);
                        return 1;
                    })
                    .then(Commands.literal("apply").executes(command -> {
                        var report = LegacyClaimsMigration.importWorld(command.getSource().getServer(), ClaimsService.ledger(), false);
                        ClaimsService.changed(null, "Legacy claims imported.");
                        command.getSource().sendSuccess(() -> Component.literal("Imported " + report.imported()
                                + " claims; preserved " + report.conflicts() + " conflicts."), true);
                        return 1;
                    })))
                    .then(Commands.literal("limits")
                            .then(Commands.argument("owner", StringArgumentType.word())
                            .then(Commands.argument("team", BoolArgumentType.bool())
                            .then(Commands.argument("claims", IntegerArgumentType.integer(0, ClaimLedger.MAX_CLAIMS))
                            .then(Commands.argument("loading", IntegerArgumentType.integer(0, 10000)).executes(command -> {
                                // Handles its own errors instead of using run, because it needs no
                                // player; a malformed owner UUID ends here as a failure with
                                // result 0.
                                try {
                                    ClaimsService.setLimit(UUID.fromString(StringArgumentType.getString(command, "owner")),
                                            BoolArgumentType.getBool(command, "team"),
                                            IntegerArgumentType.getInteger(command, "claims"),
                                            IntegerArgumentType.getInteger(command, "loading"));
                                    command.getSource().sendSuccess(() -> Component.literal("Owner limits updated."), true);
                                    return 1;
                                } catch (Exception exception) {
                                    command.getSource().sendFailure(Component.literal(exception.getMessage()));
                                    return 0;
                                }
                            })))))));
            event.getDispatcher().register(root);
        });
    }

    /**
     * Builds the "chunk" subtree. "public" and "permission" end in an allowed boolean, while
     * "reset" and "info" take no value; each can be followed by an optional position through
     * chunkTarget.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> chunkScope(boolean team) {
        var chunk = Commands.literal("chunk");
        var publicAccess = Commands.literal("public").then(chunkTarget(Commands.argument("allowed", BoolArgumentType.bool()), team,
                "chunk_public"));
        chunk.then(publicAccess);
        chunk.then(Commands.literal("permission").then(Commands.argument("permission", StringArgumentType.word())
                .suggests((ignored, builder) -> {
                    for (String permission : ClaimLedger.PLAYER_PERMISSIONS) builder.suggest(permission);
                    return builder.buildFuture();
                })
                .then(chunkTarget(Commands.argument("allowed", BoolArgumentType.bool()), team, "chunk_permission"))));
        chunk.then(chunkTarget(Commands.literal("reset"), team, "chunk_reset"));
        chunk.then(chunkTarget(Commands.literal("info"), team, "info"));
        return chunk;
    }

    /**
     * Gives the builder three ways to run: with no position (the player's chunk and dimension),
     * with chunkX chunkZ (in the player's dimension), or with chunkX chunkZ dimension. The generic
     * self type lets both literal and argument builders pass through. The bound of 1875000 chunks
     * times 16 blocks per chunk gives 30,000,000 blocks, the world's coordinate limit.
     */
    private static <T extends ArgumentBuilder<CommandSourceStack, T>> T chunkTarget(T builder, boolean team,
            String action) {
        builder.executes(command -> chunkRun(command, team, action, false, false));
        builder.then(Commands.argument("chunkX", IntegerArgumentType.integer(-1875000, 1875000))
                .then(Commands.argument("chunkZ", IntegerArgumentType.integer(-1875000, 1875000))
                        .executes(command -> chunkRun(command, team, action, true, false))
                        .then(Commands.argument("dimension", DimensionArgument.dimension())
                                .executes(command -> chunkRun(command, team, action, true, true)))));
        return builder;
    }

    /**
     * The two flags record which arguments exist on the path that matched. Reading an argument
     * that was not parsed throws, and run reports it.
     */
    private static int chunkRun(CommandContext<CommandSourceStack> command, boolean team, String action,
            boolean explicit, boolean explicitDimension) {
        return run(command.getSource(), player -> {
            ResourceLocation dimensionId = explicitDimension
                    ? command.getArgument("dimension", ResourceLocation.class)
                    : player.level().dimension().location();
            int x = explicit ? IntegerArgumentType.getInteger(command, "chunkX") : player.chunkPosition().x;
            int z = explicit ? IntegerArgumentType.getInteger(command, "chunkZ") : player.chunkPosition().z;
            if (action.equals("info")) ClaimsService.chunkInfo(player, team, dimensionId, x, z);
            else {
                // Reset has no allowed argument, so it uses false instead of reading one.
                boolean allowed = action.equals("chunk_reset") ? false : BoolArgumentType.getBool(command, "allowed");
                String permission = action.equals("chunk_permission")
                        ? StringArgumentType.getString(command, "permission") : "";
                // Sends a one-chunk rectangle whose corners are both (x, z). For /tchunks personal
                // chunk public true 5 -3, the action is chunk_public at x=5, z=-3 in the player's
                // dimension, with allowed=true.
                ClaimsService.handleAction(player, new ClaimsAction(action, dimensionId.toString(), x, z, x, z, team,
                        "public", permission, "", allowed));
            }
        });
    }

    /**
     * Checks permission level 2 again inside the action, separately from the requires filter on
     * the tree, then runs the action on the raw source. This way a console source can run it too.
     */
    private static int admin(CommandSourceStack source, Consumer<CommandSourceStack> action) {
        try {
            if (!source.hasPermission(2)) throw new IllegalArgumentException("Operator permission is required.");
            action.accept(source);
            return 1;
        } catch (Exception exception) {
            source.sendFailure(Component.literal(exception.getMessage() == null ? "Admin territory operation failed."
                    : exception.getMessage()));
            return 0;
        }
    }

    /**
     * Turns a shorthand command into an action on the single chunk the player stands in, always
     * with the final flag true.
     */
    private static void at(ServerPlayer player, String action, boolean team) {
        ChunkPos position = player.chunkPosition();
        ClaimsService.handleAction(player, new ClaimsAction(action, player.level().dimension().location().toString(),
                position.x, position.z, position.x, position.z, team, "", "", "", true));
    }
}
