/*
 * Runs settings changes through the chat commands and checks that a fresh FollowConfig reads them
 * back from followthem.properties. It then writes that file by hand to show how unreadable or
 * out-of-range entries are handled.
 */
package com.talrator.followthem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The settings file in the loader's config folder (under target/ while testing). */
class FollowConfigTest {
	private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("followthem.properties");

	@BeforeEach
	void reset() throws Exception {
		Game.reset();
	}

	@Test
	void settingsAreWrittenOnAChangeAndReadBackByANewConfig() throws Exception {
		Game.run("follow camera on");
		Game.run("follow sprint off");
		Game.run("follow distance 4");
		FollowConfig config = new FollowConfig();
		assertTrue(config.cameraMovement());
		assertFalse(config.autoSprint());
		assertTrue(config.autoJump());
		assertEquals(4.0, config.stopDistance());
	}

	@Test
	void aFaultySettingsFileKeepsTheDefaultsOrBoundsTheValues() throws Exception {
		// The file is replaced whole, and each entry reads as follows. TRUE reads as true. yes
		// reads as false rather than keeping sprint's default of on. far keeps the 2.5 default.
		// autoJump is absent from the file and stays on.
		Files.writeString(FILE, "cameraMovement=TRUE\nautoSprint=yes\nstopDistance=far\n");
		FollowConfig config = new FollowConfig();
		assertTrue(config.cameraMovement());
		assertFalse(config.autoSprint());
		assertTrue(config.autoJump());
		assertEquals(2.5, config.stopDistance());
		// A value of 40 is bounded to 16 here, although the distance command refuses it.
		Files.writeString(FILE, "stopDistance=40\n");
		assertEquals(16.0, new FollowConfig().stopDistance());
	}
}
