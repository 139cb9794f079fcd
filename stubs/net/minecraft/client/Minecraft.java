// Stand-in for the game client (a whole game, not rebuilt): the local player, the level and the
// options that the stand-in client sets up.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public final class Minecraft {
	private static final Minecraft INSTANCE = new Minecraft();

	public final Options options = new Options();
	public Player player;
	public ClientLevel level;

	private Minecraft() {}

	public static Minecraft getInstance() {
		return INSTANCE;
	}
}
