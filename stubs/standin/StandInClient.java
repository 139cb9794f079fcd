// Stand-in for the mod loader's launcher and the game client (neither is served, and a game is not
// rebuilt): it creates the game with a local player, loads the mod from the client entrypoint
// that fabric.mod.json names, fires the command registration event with its dispatcher, then
// takes chat commands, other players' positions and ticks line by line from standard input.
package standin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public final class StandInClient {
	public static final String LOCAL_PLAYER = "Player";
	private static final Pattern CLIENT_ENTRYPOINT = Pattern.compile("\"client\"\\s*:\\s*\\[\\s*\"([^\"]+)\"");

	public final Minecraft client = Minecraft.getInstance();
	public final CommandDispatcher<Object> dispatcher = new CommandDispatcher<>();

	public StandInClient() throws IOException, ReflectiveOperationException {
		client.player = new Player(LOCAL_PLAYER);
		client.player.setPos(0, 64, 0);
		client.level = new ClientLevel();
		client.level.players().add(client.player);
		String metadata;
		try (InputStream stream = StandInClient.class.getResourceAsStream("/fabric.mod.json")) {
			if (stream == null) {
				throw new IOException("fabric.mod.json is not on the class path");
			}
			metadata = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher entrypoint = CLIENT_ENTRYPOINT.matcher(metadata);
		if (!entrypoint.find()) {
			throw new IOException("fabric.mod.json names no client entrypoint");
		}
		((ClientModInitializer) Class.forName(entrypoint.group(1)).getConstructor().newInstance()).onInitializeClient();
		for (ClientCommandRegistrationCallback callback : ClientCommandRegistrationCallback.EVENT.listeners()) {
			callback.register(dispatcher);
		}
	}

	public static void main(String[] arguments) throws Exception {
		StandInClient host = new StandInClient();
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = input.readLine(); line != null; line = input.readLine()) {
			host.handle(line);
		}
	}

	private void handle(String line) {
		String[] words = line.trim().split("\\s+");
		try {
			if (line.startsWith("/") && line.endsWith("\t")) {
				System.out.println(String.join(" ", dispatcher.getCompletionSuggestions(line.substring(1, line.length() - 1))));
			} else if (line.startsWith("/")) {
				dispatcher.execute(line.substring(1));
			} else if (words[0].equals("player") && words.length == 5) {
				place(words[1], Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
			} else if (words[0].equals("tick") && words.length == 2) {
				tick(Integer.parseInt(words[1]));
				System.out.println(state());
			} else if (!line.isBlank()) {
				System.out.println("Unknown input: " + line);
			}
		} catch (CommandSyntaxException exception) {
			System.out.println(exception.getMessage());
		} catch (NumberFormatException exception) {
			System.out.println("Not a number in: " + line);
		}
	}

	/** Moves the player of that name, or adds one; the local player's own name moves the local player. */
	public Player place(String name, double x, double y, double z) {
		Player player = client.level.players().stream()
			.filter(candidate -> candidate.getName().getString().equals(name))
			.findFirst()
			.orElseGet(() -> {
				Player added = new Player(name);
				client.level.players().add(added);
				return added;
			});
		player.setPos(x, y, z);
		return player;
	}

	/**
	 * Each tick here only calls the END_CLIENT_TICK listeners. Unlike the game, no player or world
	 * update runs, so held keys never move anyone and positions change only through place.
	 */
	public void tick(int count) {
		for (int tick = 0; tick < count; tick++) {
			for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners()) {
				listener.onEndTick(client);
			}
		}
	}

	/** The keys that are down, in the order forward, back, left, right, jump, sprint. */
	public List<String> keysDown() {
		Options options = client.options;
		List<String> down = new ArrayList<>();
		for (KeyMapping key : List.of(options.keyUp, options.keyDown, options.keyLeft, options.keyRight, options.keyJump, options.keySprint)) {
			if (key.isDown()) {
				down.add(key.getName());
			}
		}
		return down;
	}

	private String state() {
		List<String> down = keysDown();
		return "keys=" + (down.isEmpty() ? "none" : String.join(",", down))
			+ " yaw=" + client.player.getYRot() + " pitch=" + client.player.getXRot()
			+ " sprinting=" + client.player.isSprinting();
	}
}
