/*
 * Pins down the rules behind following: which keys each heading and distance presses, when sprint
 * and jump join, and how far the camera turns in a tick. It also covers how the missing count
 * resets, what a missing player or level does, and how distance parsing and name completion
 * behave. Each test starts with Alex as the target and the local player at 0 64 0 facing yaw 0,
 * where positive z is ahead and positive x is to the left.
 */
package com.talrator.followthem;

import static com.talrator.followthem.Game.HOST;
import static com.talrator.followthem.Game.LEVEL;
import static com.talrator.followthem.Game.LOCAL;
import static com.talrator.followthem.Game.complete;
import static com.talrator.followthem.Game.keys;
import static com.talrator.followthem.Game.run;
import static com.talrator.followthem.Game.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.List;
import net.minecraft.world.entity.player.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules and error paths that following, the commands and completion rest on. */
class FollowRulesTest {
	@BeforeEach
	void reset() throws Exception {
		Game.reset();
		run("follow Alex");
	}

	private static String keysWithAlexAt(double x, double y, double z) throws Exception {
		HOST.place("Alex", x, y, z);
		tick(1);
		return keys();
	}

	@Test
	void keysAreChosenBySectorOfTheHeading() throws Exception {
		assertEquals("forward,sprint", keysWithAlexAt(0, 64, 10));
		// At 45 degrees to the left and about 4.2 blocks away, both forward and left are held.
		// There is no sprint because the distance is under six.
		assertEquals("forward,left", keysWithAlexAt(3, 64, 3));
		assertEquals("right", keysWithAlexAt(-10 * Math.sin(Math.toRadians(100)), 64, 10 * Math.cos(Math.toRadians(100))));
		assertEquals("back", keysWithAlexAt(0, 64, -10));
		assertEquals("back,right", keysWithAlexAt(-3, 64, -3));
	}

	@Test
	void insideTheStopDistanceEveryKeyIsReleased() throws Exception {
		LOCAL.horizontalCollision = true;
		assertEquals("forward,jump,sprint", keysWithAlexAt(0, 64, 10));
		assertTrue(LOCAL.isSprinting());
		// A distance of 2.5 equals the default stop distance, so the boundary counts as inside and
		// sprinting is switched off as well.
		assertEquals("", keysWithAlexAt(0, 64, 2.5));
		assertFalse(LOCAL.isSprinting());
	}

	@Test
	void sprintOnlyBeyondSixBlocksAndFacingWithin55Degrees() throws Exception {
		assertEquals("forward", keysWithAlexAt(0, 64, 6));
		assertEquals("forward,sprint", keysWithAlexAt(0, 64, 6.1));
		assertEquals("forward,left,sprint", keysWithAlexAt(10 * Math.sin(Math.toRadians(54)), 64, 10 * Math.cos(Math.toRadians(54))));
		assertEquals("forward,left", keysWithAlexAt(10 * Math.sin(Math.toRadians(56)), 64, 10 * Math.cos(Math.toRadians(56))));
		run("follow sprint off");
		assertEquals("forward", keysWithAlexAt(0, 64, 10));
		assertFalse(LOCAL.isSprinting());
	}

	@Test
	void jumpsOnTheGroundWhenBlockedOrWhenTheTargetIsHigherAndNear() throws Exception {
		LOCAL.horizontalCollision = true;
		assertEquals("forward,jump,sprint", keysWithAlexAt(0, 64, 10));
		LOCAL.setOnGround(false);
		assertEquals("forward,sprint", keysWithAlexAt(0, 64, 10));
		LOCAL.setOnGround(true);
		LOCAL.horizontalCollision = false;
		// With its feet 0.7 higher at 4.4 blocks, the target makes the player jump. At 0.6 higher,
		// or at 4.6 blocks away, it does not, so both limits lie between these values.
		assertEquals("forward,jump", keysWithAlexAt(0, 64.7, 4.4));
		assertEquals("forward", keysWithAlexAt(0, 64.6, 4.4));
		assertEquals("forward", keysWithAlexAt(0, 64.7, 4.6));
		run("follow jump off");
		assertEquals("forward", keysWithAlexAt(0, 64.7, 4.4));
	}

	@Test
	void cameraStepsAreCappedAt12DegreesOfYawAnd8OfPitchATick() throws Exception {
		run("follow camera on");
		// Alex is 10 blocks along positive x and 16 higher, so the aim is yaw -90 and pitch about
		// -58. One tick turns only 12 and 8 degrees, and at yaw -12 Alex is still to the left.
		assertEquals("left", keysWithAlexAt(10, 80, 0));
		assertEquals(-12.0F, LOCAL.getYRot());
		assertEquals(-8.0F, LOCAL.getXRot());
		tick(10);
		// Eleven ticks in all are enough. Yaw needs 8 steps of 12 degrees and pitch needs 8 steps
		// of 8, after which Alex is straight ahead at 10 blocks.
		assertEquals(-90.0F, LOCAL.getYRot());
		assertEquals(-Math.toDegrees(Math.atan2(16, 10)), LOCAL.getXRot(), 0.001);
		assertEquals("forward,sprint", keys());
	}

	@Test
	void aTickThatFindsTheTargetResetsTheMissingCount() throws Exception {
		Player alex = HOST.place("Alex", 0, 64, 10);
		LEVEL.players().remove(alex);
		assertEquals("", tick(39));
		LEVEL.players().add(alex);
		// One tick that finds Alex restarts the count. After that, 39 more misses stay silent and
		// only the 40th reports.
		tick(1);
		LEVEL.players().remove(alex);
		assertEquals("", tick(39));
		assertEquals("[Follow Them] Could not find Alex.", tick(1));
	}

	@Test
	void withoutPlayerOrLevelTheKeysAreReleasedAndFollowingGoesOn() throws Exception {
		assertEquals("forward,sprint", keysWithAlexAt(0, 64, 10));
		HOST.client.player = null;
		// Fifty ticks go past the 40-tick limit. Yet once the player is back, Alex is followed
		// again without a new command.
		tick(50);
		assertEquals("", keys());
		HOST.client.player = LOCAL;
		assertEquals("forward,sprint", keysWithAlexAt(0, 64, 10));
		HOST.client.level = null;
		tick(50);
		assertEquals("", keys());
		HOST.client.level = LEVEL;
		assertEquals("forward,sprint", keysWithAlexAt(0, 64, 10));
	}

	@Test
	void theParserTurnsDownABadDistance() throws Exception {
		assertEquals("Number must be between 0.5 and 16.0, found 40",
			assertThrows(CommandSyntaxException.class, () -> run("follow distance 40")).getMessage());
		assertThrows(CommandSyntaxException.class, () -> run("follow distance 0.4"));
		assertThrows(CommandSyntaxException.class, () -> run("follow distance far"));
		assertTrue(run("follow options").endsWith("distance=2.5."));
	}

	@Test
	void completionFiltersByPrefixWithoutRegardToCaseAndLeavesOutTheLocalPlayer() {
		HOST.place("alex", 1, 64, 1);
		HOST.place("Alfred", 2, 64, 2);
		HOST.place("Bob", 3, 64, 3);
		// AL matches both alex and Alfred whatever their case, and the results are sorted
		// case-insensitively. pla finds nothing because the local player, named Player, is left
		// out.
		assertEquals(List.of("alex", "Alfred"), complete("follow AL"));
		assertEquals(List.of(), complete("follow pla"));
	}
}
