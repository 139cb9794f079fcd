package com.talrator.followthem;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import standin.StandInClient;

/**
 * The mod loaded once through the stand-in client, as the host loads it: commands go through the
 * dispatcher that the registration event was fired with, ticks through the registered listener.
 */
final class Game {
	static final StandInClient HOST = boot();
	static final Player LOCAL = HOST.client.player;
	static final ClientLevel LEVEL = HOST.client.level;

	private Game() {}

	private static StandInClient boot() {
		try {
			return new StandInClient();
		} catch (Exception exception) {
			throw new IllegalStateException(exception);
		}
	}

	/** No target, nobody else, the local player on the ground at 0 64 0 facing yaw 0, default settings. */
	static void reset() throws Exception {
		HOST.client.player = LOCAL;
		HOST.client.level = LEVEL;
		run("unfollow");
		LEVEL.players().removeIf(player -> player != LOCAL);
		LOCAL.setPos(0, 64, 0);
		LOCAL.setYRot(0);
		LOCAL.setXRot(0);
		LOCAL.setOnGround(true);
		LOCAL.horizontalCollision = false;
		LOCAL.setSprinting(false);
		run("follow camera off");
		run("follow sprint on");
		run("follow jump on");
		run("follow distance 2.5");
	}

	/** Runs a chat command, given without its slash, and returns what it printed. */
	static String run(String command) throws Exception {
		return printed(() -> HOST.dispatcher.execute(command));
	}

	static String tick(int count) throws Exception {
		return printed(() -> HOST.tick(count));
	}

	static List<String> complete(String command) {
		return HOST.dispatcher.getCompletionSuggestions(command);
	}

	static String keys() {
		return String.join(",", HOST.keysDown());
	}

	private static String printed(Action action) throws Exception {
		PrintStream original = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
		try {
			action.run();
		} finally {
			System.setOut(original);
		}
		return buffer.toString(StandardCharsets.UTF_8).strip();
	}

	@FunctionalInterface
	private interface Action {
		void run() throws Exception;
	}
}
