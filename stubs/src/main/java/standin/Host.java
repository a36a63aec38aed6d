// Stand-in host: does the loader's (NeoForge) and the server's (Minecraft) part for the mod, and no more.
package standin;

import com.chad.tensurateams.combat.CombatService;
import com.chad.tensurateams.model.TeamLedger;
import com.chad.tensurateams.server.TeamService;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.annotation.Annotation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.*;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.chunk.ForcedChunkManager;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
// Client mode:
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.PacketDistributor;
// JourneyMap (client mode):
import journeymap.api.v2.client.IClientPlugin;
import journeymap.api.v2.client.StandInClientAPI;
import journeymap.api.v2.client.event.MappingEvent;
import journeymap.api.v2.common.JourneyMapPlugin;
import journeymap.api.v2.common.event.ClientEventRegistry;
import net.neoforged.fml.ModList;

public final class Host {
    public static final IEventBus MOD_BUS = BusBuilder.builder().build();
    private static Dist loaded;
    public final MinecraftServer server;
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Set<String> operators;
    private final PrintStream out;

    /** Loads the mods once per JVM (as the loader does at game start), then starts a server under runDir. */
    public static Host start(Path runDir, Dist dist, Collection<String> operators, PrintStream out) throws Exception {
        if (loaded == null) {
            loaded = dist;
            TeamService.init();
            for (Class<?> mod : annotated(Mod.class)) mod.getConstructor(IEventBus.class, Dist.class).newInstance(MOD_BUS, dist);
            MOD_BUS.post(new RegisterPayloadHandlersEvent());
            MOD_BUS.post(new RegisterTicketControllersEvent());
            if (dist == Dist.CLIENT) MOD_BUS.post(new RegisterKeyMappingsEvent());
            if (dist == Dist.CLIENT) startJourneyMap(out);
        }
        return new Host(runDir, operators, out);
    }

    private Host(Path runDir, Collection<String> operators, PrintStream out) {
        this.operators = new HashSet<>(operators);
        this.out = out;
        FMLPaths.loadAbsolutePaths(runDir);
        server = new MinecraftServer(runDir.resolve("world"));
        for (ServerLevel level : server.getAllLevels()) ForcedChunkManager.validate(level);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    /** Finds the classes marked @Mod (or another annotation) in every mod on the class path (a root holding
     *  META-INF/neoforge.mods.toml). */
    static List<Class<?>> annotated(Class<? extends Annotation> annotation) throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        String marker = "L" + annotation.getName().replace('.', '/') + ";";
        List<Class<?>> found = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            Map<String, byte[]> classes = new TreeMap<>();
            String root = url.toString().substring(0, url.toString().length() - "META-INF/neoforge.mods.toml".length());
            if (root.startsWith("jar:")) {
                try (JarFile jar = new JarFile(Paths.get(new URL(root.substring(4, root.length() - 2)).toURI()).toFile())) {
                    for (var entry : Collections.list(jar.entries()))
                        if (entry.getName().endsWith(".class")) classes.put(entry.getName(), jar.getInputStream(entry).readAllBytes());
                }
            } else {
                Path dir = Paths.get(new URL(root).toURI());
                try (Stream<Path> files = Files.walk(dir)) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList())
                        classes.put(dir.relativize(file).toString().replace('\\', '/'), Files.readAllBytes(file));
                }
            }
            for (var entry : classes.entrySet()) {
                if (!new String(entry.getValue(), StandardCharsets.ISO_8859_1).contains(marker)) continue;
                Class<?> type = Class.forName(entry.getKey().replaceAll("\\.class$", "").replace('/', '.'), false, loader);
                if (type.isAnnotationPresent(annotation)) found.add(type);
            }
        }
        return found;
    }

    /** The player of that name, joining first (at its offline-mode UUID) if new. */
    public ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player != null) return player;
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        GameProfile profile = new GameProfile(id, name);
        player = new ServerPlayer(server, server.overworld(), profile);
        player.permissionLevel = operators.contains(name) ? 2 : 0;
        server.getProfileCache().add(profile);
        server.getPlayerList().add(player);
        if (loaded == Dist.CLIENT && local == null) attachClient(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void leave(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) return;
        server.getPlayerList().remove(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        if (player == local) detachClient();
    }

    /** Runs a command typed by a player, with or without its slash; a failure is sent to the player. */
    public int run(String name, String command) {
        ServerPlayer player = player(name);
        try {
            return dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, CommandSourceStack.of(player));
        } catch (Exception exception) {
            player.sendSystemMessage(Component.literal(String.valueOf(exception.getMessage())));
            return 0;
        }
    }

    /** Server ticks in the game's order: each level's entities (players among them), then each player, then the
     *  server's ServerTickEvent.Post; the local client ticks with each. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
            for (ServerLevel level : server.getAllLevels())
                for (Entity entity : level.getAllEntities()) NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity));
            for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
            }
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
            if (local != null) clientTick();
        }
    }

    public void move(String name, double x, double z, ResourceLocation dimension) {
        ServerPlayer player = player(name);
        ServerLevel level = dimension == null ? (ServerLevel) player.level() : server.getLevel(ResourceKey.create(Registries.DIMENSION, dimension));
        if (level == null) throw new IllegalArgumentException("No dimension " + dimension);
        player.setLevel(level);
        player.setPos(x, 64, z);
        if (player == local) followLocal();
    }

    /** Saves every dirty saved data to the world folder, then stops the server. */
    public void stop() {
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) leave(player.getGameProfile().getName());
        server.overworld().getDataStorage().save();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        ForcedChunkManager.clear();
        flush();
    }

    /** Prints what the mod sent each player since the last call. */
    public void flush() {
        if (loaded == Dist.CLIENT) {
            Minecraft minecraft = Minecraft.getInstance();
            minecraft.runTasks();
            screenOpened();
            if (minecraft.player != null) print(minecraft.player.getGameProfile().getName(), minecraft.player.messages);
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            String name = player.getGameProfile().getName();
            print(name, player.messages);
            for (var payload : player.payloads) out.println("[" + name + "] " + describe(payload));
            player.payloads.clear();
        }
    }

    /** Prints the messages shown to a player, each as "[player] text" with a click's command beside it, then drops them. */
    private void print(String name, List<Component> messages) {
        for (Component message : messages) out.println("[" + name + "] " + message.getString() + clicks(message));
        messages.clear();
    }

    /**
     * One line for a payload that reached no client: its id, encoded size and, for a state (gzipped JSON bytes and an
     * open flag), whether it opens the screen and the message it carries to the player; for a sanctuary state, whether
     * the player is blocked.
     */
    private static String describe(CustomPacketPayload payload) {
        String text = "payload " + payload.type().id() + " (" + NetworkRegistry.sizeOf(payload) + " bytes)";
        try {
            Map<String, Object> parts = new HashMap<>();
            for (var component : payload.getClass().getRecordComponents()) parts.put(component.getName(), component.getAccessor().invoke(payload));
            if (parts.get("open") instanceof Boolean open && parts.get("bytes") instanceof byte[] bytes) {
                if (open) text += " opens the screen";
                var json = JsonParser.parseReader(new InputStreamReader(new GZIPInputStream(new ByteArrayInputStream(bytes)), StandardCharsets.UTF_8));
                String message = json.getAsJsonObject().get("message").getAsString();
                if (!message.isEmpty()) text += ": " + message;
            }
            if (parts.get("blocked") instanceof Boolean blocked) text += ": blocked " + blocked;
        } catch (ReflectiveOperationException | IOException exception) {
            throw new IllegalStateException(exception);
        }
        return text;
    }

    private static String clicks(Component component) {
        StringBuilder text = new StringBuilder();
        var click = component.getStyle().getClickEvent();
        if (click != null) text.append("  [click: ").append(click.getValue()).append("]");
        for (Component sibling : component.getSiblings()) text.append(clicks(sibling));
        return text.toString();
    }

    private TeamLedger.Group team(String name) {
        return TeamService.ledger().teams.values().stream().filter(group -> group.name.equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No team " + name));
    }

    /** Runs one typed line: a host line (see README) or "<player> <command>". */
    public boolean line(String line) {
        String[] words = line.trim().split("\\s+");
        if (words.length == 0 || words[0].isEmpty() || words[0].startsWith("#")) return true;
        try {
            switch (words[0]) {
                case "stop" -> {return false;}
                case "tick" -> tick(Integer.parseInt(words[1]));
                case "move" -> move(words[1], Double.parseDouble(words[2]), Double.parseDouble(words[3]), words.length > 4 ? ResourceLocation.parse(words[4]) : null);
                case "leave" -> leave(words[1]);
                case "opponents" -> CombatService.setOpponents(player(words[1]).getUUID(), player(words[2]).getUUID());
                case "tickets" -> server.getAllLevels().forEach(level -> ForcedChunkManager.forced(level).forEach(ticket ->
                        out.println("[tickets] " + level.dimension().location() + " chunk " + ticket.chunkX() + " " + ticket.chunkZ() + " owner " + ticket.owner())));
                case "team" -> {
                    switch (words[1]) {
                        case "create" -> out.println("[team] " + words[2] + " " + TeamService.create(words[2], player(words[3]).getUUID()).id);
                        case "add" -> TeamService.addMember(team(words[2]).id, player(words[3]).getUUID(), words.length > 4 ? words[4] : "member");
                        case "disband" -> TeamService.disband(team(words[2]).id);
                        default -> throw new IllegalArgumentException("team create|add|disband");
                    }
                }
                default -> {
                    if (words.length < 2) throw new IllegalArgumentException("Type: <player> <command>");
                    run(words[0], line.trim().substring(words[0].length()).trim());
                }
            }
        } catch (RuntimeException exception) {
            out.println("[host] " + exception);
        }
        flush();
        return true;
    }

    // ---- Client mode (--client): the first player to join is the local player, whose client runs in this process. ----
    private ServerPlayer local;
    private Screen shown;

    /** Makes the player the local one: Minecraft's player and level follow it, its payloads reach the mod's client
     *  handlers and its requests the server handler (both through their codecs). */
    private void attachClient(ServerPlayer player) {
        local = player;
        Minecraft minecraft = Minecraft.getInstance();
        PacketDistributor.clientPlayer = player;
        PacketDistributor.clientThread = minecraft::execute;
        minecraft.level = new ClientLevel(player.level().dimension());
        minecraft.player = new LocalPlayer(minecraft.level, player.getGameProfile());
        followLocal();
    }

    /** Carries the local player's dimension and position over to the client, as the game's movement sync does. */
    private void followLocal() {
        Minecraft minecraft = Minecraft.getInstance();
        if (!minecraft.level.dimension().equals(local.level().dimension())) {
            minecraft.level = new ClientLevel(local.level().dimension());
            minecraft.player.setLevel(minecraft.level);
        }
        minecraft.player.setPos(local.getX(), local.getY(), local.getZ());
    }

    /** One client tick (tasks, the screen, ClientTickEvent.Post), run with each server tick. */
    private void clientTick() {
        followLocal();
        Minecraft.getInstance().tick();
    }

    /** Handles what already reached the client, then logs it out. */
    private void detachClient() {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.runTasks();
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        minecraft.setScreen(null);
        minecraft.player = null;
        minecraft.level = null;
        PacketDistributor.clientPlayer = null;
        PacketDistributor.clientThread = Runnable::run;
        local = null;
    }

    /** Prints the title of a screen that opened since the last call. */
    private void screenOpened() {
        Screen screen = Minecraft.getInstance().screen;
        if (screen != null && screen != shown) out.println("[screen] " + screen.getTitle().getString() + " opens");
        shown = screen;
    }

    // ---- JourneyMap (client mode, when installed: "journeymap" in the mod list, e.g. by --journeymap). ----

    /** JourneyMap's part at client start: each @JourneyMapPlugin class is constructed and initialized with the
     *  stand-in client API, then mapping starts. */
    private static void startJourneyMap(PrintStream out) throws Exception {
        if (!ModList.get().isLoaded("journeymap")) return;
        StandInClientAPI api = new StandInClientAPI();
        for (Class<?> type : annotated(JourneyMapPlugin.class)) {
            IClientPlugin plugin = (IClientPlugin) type.getConstructor().newInstance();
            plugin.initialize(api);
            out.println("[journeymap] " + plugin.getModId() + " plugin initialized");
        }
        ClientEventRegistry.MAPPING_EVENT.post(new MappingEvent(MappingEvent.Stage.MAPPING_STARTED));
    }

    /** Usage: Host <run folder> [--client [--journeymap]] [--artifacts] [--op NAME]... ; then typed lines on standard input. */
    public static void main(String[] args) throws Exception {
        Path runDir = null;
        Dist dist = Dist.DEDICATED_SERVER;
        List<String> ops = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--client")) dist = Dist.CLIENT;
            else if (args[i].equals("--journeymap")) ModList.get().add("journeymap");
            else if (args[i].equals("--artifacts")) ModList.get().add("artifacts");
            else if (args[i].equals("--op")) ops.add(args[++i]);
            else runDir = Path.of(args[i]);
        }
        if (runDir == null) runDir = Path.of("run");
        Host host = start(runDir, dist, ops, System.out);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null && host.line(line); ) {}
        host.stop();
    }
}
