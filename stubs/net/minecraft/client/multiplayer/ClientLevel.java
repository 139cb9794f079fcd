// Stand-in for the game's level (a whole game, not rebuilt): the players in it.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.player.Player;

public final class ClientLevel {
	private final List<Player> players = new ArrayList<>();

	public List<Player> players() {
		return players;
	}
}
