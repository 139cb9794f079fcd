// Stand-in for the mod loader (not served by Maven Central): the game directory is the working
// directory, and mods keep their settings in its "config" folder.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.nio.file.Paths;

public final class FabricLoader {
	private static final FabricLoader INSTANCE = new FabricLoader();

	private FabricLoader() {}

	public static FabricLoader getInstance() {
		return INSTANCE;
	}

	public Path getConfigDir() {
		return Paths.get("config").toAbsolutePath();
	}
}
