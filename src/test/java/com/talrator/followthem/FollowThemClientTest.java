/*
 * Drives each command and the tick handler through the entrypoint named in fabric.mod.json, as
 * StandInClient loads it. Each test checks the chat text printed, the keys held and the local
 * player's yaw. Every test begins from Game.reset, so no target is set and the defaults are camera
 * off, sprint on, jump on and distance 2.5.
 */
package com.talrator.followthem;

import static com.talrator.followthem.Game.HOST;
import static com.talrator.followthem.Game.complete;
import static com.talrator.followthem.Game.keys;
import static com.talrator.followthem.Game.run;
import static com.talrator.followthem.Game.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** One test for each job, through the mod's own entrypoint as the stand-in client loads it. */
class FollowThemClientTest {
	private static final String HELP = "[Follow Them] /follow <player>, /unfollow, "
		+ "/follow camera|sprint|jump <on|off|toggle>, /follow distance <0.5-16>, /follow options";

	@BeforeEach
	void reset() throws Exception {
		Game.reset();
	}

	@Test
	void loadingRegistersTheCommandsAndTheTickHandler() {
		// A single listener shows that the mod registers one tick handler. An empty line completes
		// to the two root commands only.
		assertEquals(1, ClientTickEvents.END_CLIENT_TICK.listeners().size());
		assertEquals(List.of("follow", "unfollow"), complete(""));
	}

	@Test
	void followStartsWithTheNameMatchedWithoutRegardToCase() throws Exception {
		HOST.place("Alex", 0, 64, 10);
		// The reply echoes the name as typed, while the case-insensitive match still finds Alex on
		// the next tick.
		assertEquals("[Follow Them] Now following aLEX. Use /unfollow to stop.", run("follow aLEX"));
		tick(1);
		assertEquals("forward,sprint", keys());
	}

	@Test
	void followingPressesTheKeysTowardsTheTarget() throws Exception {
		HOST.place("Alex", 10, 64, 0);
		run("follow Alex");
		tick(5);
		// With camera steering off the yaw stays 0, so Alex, 10 blocks along positive x, is
		// straight to the left. Only left is held, and there is no sprint.
		assertEquals("left", keys());
		assertEquals(0.0F, Game.LOCAL.getYRot());
	}

	@Test
	void aTargetMissingFor40TicksInARowEndsFollowing() throws Exception {
		run("follow Nobody");
		assertEquals("", tick(39));
		// The 40th miss in a row reports and clears the target, as the options line then shows
		// with none.
		assertEquals("[Follow Them] Could not find Nobody.", tick(1));
		assertEquals("[Follow Them] Target=none, camera=off, sprint=on, jump=on, distance=2.5.", run("follow options"));
	}

	@Test
	void unfollowStopsAndReleasesEveryKey() throws Exception {
		HOST.place("Alex", 0, 64, 10);
		run("follow Alex");
		Game.LOCAL.horizontalCollision = true;
		tick(1);
		assertEquals("forward,jump,sprint", keys());
		assertEquals("[Follow Them] Stopped following.", run("unfollow"));
		// The keys are released by the command itself, not only on the next tick.
		assertEquals("", keys());
		tick(1);
		assertEquals("", keys());
	}

	@Test
	void booleanOptionsShowAndSetTheirValue() throws Exception {
		String[][] options = { { "camera", "Camera steering", "off" }, { "sprint", "Automatic sprinting", "on" },
			{ "jump", "Automatic jumping", "on" } };
		for (String[] option : options) {
			String label = "[Follow Them] " + option[1];
			assertEquals(label + " is " + option[2] + ".", run("follow " + option[0]));
			assertEquals(label + " is now on.", run("follow " + option[0] + " on"));
			assertEquals(label + " is now off.", run("follow " + option[0] + " off"));
			assertEquals(label + " is now on.", run("follow " + option[0] + " toggle"));
			assertEquals(label + " is on.", run("follow " + option[0]));
		}
	}

	@Test
	void distanceSetsTheStopDistanceAndAloneShowsTheUsage() throws Exception {
		assertEquals("[Follow Them] Usage: /follow distance <0.5-16>", run("follow distance"));
		assertEquals("[Follow Them] Follow distance set to 4.0 blocks.", run("follow distance 4"));
		HOST.place("Alex", 0, 64, 3.9);
		run("follow Alex");
		tick(1);
		// At 3.9 blocks Alex is inside the new 4.0 stop distance, so no key is pressed.
		assertEquals("", keys());
	}

	@Test
	void optionsShowTheTargetAndEverySetting() throws Exception {
		run("follow Alex");
		run("follow camera on");
		run("follow jump off");
		assertEquals("[Follow Them] Target=Alex, camera=on, sprint=on, jump=off, distance=2.5.", run("follow options"));
	}

	@Test
	void followAloneAndHelpListTheCommands() throws Exception {
		assertEquals(HELP, run("follow"));
		assertEquals(HELP, run("follow help"));
	}

	@Test
	void completionAfterFollowListsThePlayerNames() {
		HOST.place("Steve", 5, 64, 5);
		HOST.place("Alex", 1, 64, 1);
		// Subcommand literals and player names are merged and sorted case-insensitively. The local
		// player is not offered.
		assertEquals(List.of("Alex", "camera", "distance", "help", "jump", "options", "sprint", "Steve"), complete("follow "));
	}
}
