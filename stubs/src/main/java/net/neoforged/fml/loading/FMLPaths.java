// Stand-in for NeoForge: the game's folders, set by the host from its game folder.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    private Path path;

    public Path get() { return path; }

    public static void loadAbsolutePaths(Path gameDir) { CONFIGDIR.path = gameDir.resolve("config").toAbsolutePath().normalize(); }
}
