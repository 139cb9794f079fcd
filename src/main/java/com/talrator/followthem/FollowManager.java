/*
 * Drives the local player toward a named player on each client tick by pressing the movement, jump
 * and sprint keys through reflection, and can also turn the camera toward that player. Each tick
 * stores the game instance and caches the key bindings once. It then looks up the target by
 * case-insensitive name among the level's players other than the local player, and either steers
 * with follow or counts missed ticks until it gives up. start and stop switch the active and
 * targetName state that tick reads, while command handlers call the option setters and feedback.
 * Every game access goes through readField, invoke and findMethod, so a missing member surfaces as
 * a ReflectiveOperationException.
 */
package com.talrator.followthem;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class FollowManager {
	private static final double SPRINT_DISTANCE = 6.0;
	/**
	 * Number of consecutive ticks without a visible target before following stops on its own.
	 */
	private static final int LOST_TARGET_GRACE_TICKS = 40;
	/**
	 * Largest yaw change per tick in degrees, so a 90 degree turn takes 8 ticks.
	 */
	private static final float CAMERA_YAW_SPEED = 12.0F;
	/**
	 * Largest pitch change per tick in degrees; pitch does not wrap around, unlike yaw.
	 */
	private static final float CAMERA_PITCH_SPEED = 8.0F;
	private final FollowConfig config = new FollowConfig();
	private String targetName;
	private boolean active;
	private int missingTicks;
	/**
	 * Last game instance seen by tick, reused by feedback and suggestions, and filled by
	 * minecraftInstance if tick has not run yet.
	 */
	private Object minecraft;
	/**
	 * The six key bindings are read from the game options by cacheKeys and stay null until the
	 * first active tick that has a player and a level; setKey skips null keys, so releasing keys
	 * before then does nothing.
	 */
	private Object keyUp;
	private Object keyDown;
	private Object keyLeft;
	private Object keyRight;
	private Object keyJump;
	private Object keySprint;

	/**
	 * Stores the trimmed name and resets the miss counter; a null or blank name only prints usage
	 * and leaves any current follow running.
	 */
	void start(String name) {
		if (name == null || name.isBlank()) {
			feedback("Usage: /follow <player>");
			return;
		}
		targetName = name.trim();
		active = true;
		missingTicks = 0;
		feedback("Now following " + targetName + ". Use /unfollow to stop.");
	}

	/**
	 * State is cleared before the keys are released, so a later tick sees the manager inactive and
	 * will not press them again; the message is shown only when notify is true and the message is
	 * non-null.
	 */
	void stop(String message, boolean notify) {
		active = false;
		targetName = null;
		missingTicks = 0;
		releaseKeys();
		if (notify && message != null) {
			feedback(message);
		}
	}

	/**
	 * The game instance is stored even while inactive, so feedback can reach chat later.
	 */
	void tick(Object minecraft) {
		this.minecraft = minecraft;
		if (!active) {
			return;
		}
		try {
			Object player = readField(minecraft, "player");
			Object level = readField(minecraft, "level");
			// Without a player or level, for example between worlds, the keys are released but the
			// miss counter does not advance.
			if (player == null || level == null) {
				releaseKeys();
				return;
			}
			cacheKeys(minecraft);
			Object target = findTarget(level, player, targetName);
			if (target == null) {
				releaseMovementKeys();
				setKey(keyJump, false);
				setKey(keySprint, false);
				// The 40th consecutive miss reaches the limit, and stop then reports the loss and
				// clears the target.
				if (++missingTicks >= LOST_TARGET_GRACE_TICKS) {
					stop("Could not find " + targetName + ".", true);
				}
				return;
			}
			missingTicks = 0;
			follow(player, target);
		} catch (ReflectiveOperationException exception) {
			// Any reflection failure stops following without a chat message and logs the exception
			// instead.
			stop(null, false);
			System.err.println("[Follow Them] Following failed: " + exception);
			exception.printStackTrace();
		}
	}

	/**
	 * Lowercases the typed prefix, preferring getRemainingLowerCase and falling back to
	 * getRemaining, and suggests each visible player whose lowercased name starts with it. On a
	 * reflection failure it still tries buildFuture, so the completion request gets a result, and
	 * it throws only if that also fails.
	 */
	Object completePlayerSuggestions(Object builder) {
		try {
			String remaining;
			try {
				remaining = String.valueOf(builder.getClass().getMethod("getRemainingLowerCase").invoke(builder));
			} catch (NoSuchMethodException ignored) {
				remaining = String.valueOf(builder.getClass().getMethod("getRemaining").invoke(builder))
					.toLowerCase(Locale.ROOT);
			}
			Method suggest = builder.getClass().getMethod("suggest", String.class);
			for (String name : visiblePlayerNames()) {
				if (name.toLowerCase(Locale.ROOT).startsWith(remaining)) {
					suggest.invoke(builder, name);
				}
			}
			return builder.getClass().getMethod("buildFuture").invoke(builder);
		} catch (ReflectiveOperationException exception) {
			try {
				return builder.getClass().getMethod("buildFuture").invoke(builder);
			} catch (ReflectiveOperationException buildException) {
				throw new RuntimeException("Could not create player-name suggestions", buildException);
			}
		}
	}

	/**
	 * A null value toggles the current setting. An unknown option throws from booleanOption before
	 * anything changes. Turning sprint or jump off releases that key at once instead of waiting
	 * for the next tick.
	 */
	void setBooleanOption(String option, Boolean value) {
		boolean current = booleanOption(option);
		boolean next = value == null ? !current : value;
		switch (option) {
			case "camera" -> config.setCameraMovement(next);
			case "sprint" -> config.setAutoSprint(next);
			case "jump" -> config.setAutoJump(next);
			default -> throw new IllegalArgumentException("Unknown option: " + option);
		}
		if (option.equals("sprint") && !next) {
			setKeyQuietly(keySprint, false);
		}
		if (option.equals("jump") && !next) {
			setKeyQuietly(keyJump, false);
		}
		feedback(optionLabel(option) + " is now " + onOff(next) + ".");
	}

	void showBooleanOption(String option) {
		feedback(optionLabel(option) + " is " + onOff(booleanOption(option)) + ".");
	}

	void setStopDistance(double distance) {
		config.setStopDistance(distance);
		// Reports the value read back from the config rather than the argument.
		feedback("Follow distance set to " + formatDistance(config.stopDistance()) + " blocks.");
	}

	void showOptions() {
		feedback("Target=" + (active && targetName != null ? targetName : "none")
			+ ", camera=" + onOff(config.cameraMovement())
			+ ", sprint=" + onOff(config.autoSprint())
			+ ", jump=" + onOff(config.autoJump())
			+ ", distance=" + formatDistance(config.stopDistance()) + ".");
	}

	void showHelp() {
		feedback("/follow <player>, /unfollow, /follow camera|sprint|jump <on|off|toggle>, "
			+ "/follow distance <0.5-16>, /follow options");
	}

	/**
	 * Writes to chat through Component.literal and displayClientMessage with false. It falls back
	 * to standard output when there is no player or any reflection step fails, and it ignores null
	 * messages.
	 */
	void feedback(String message) {
		if (message == null) {
			return;
		}
		try {
			Object player = readField(minecraftInstance(), "player");
			if (player == null) {
				System.out.println("[Follow Them] " + message);
				return;
			}
			Class<?> component = Class.forName("net.minecraft.network.chat.Component");
			Object text = component.getMethod("literal", String.class).invoke(null, "[Follow Them] " + message);
			player.getClass().getMethod("displayClientMessage", component, boolean.class).invoke(player, text, false);
		} catch (ReflectiveOperationException exception) {
			System.out.println("[Follow Them] " + message);
		}
	}

	/**
	 * Only the horizontal X and Z distance decides when to stop; inside the stop distance, every
	 * key is released and sprinting is cleared.
	 */
	private void follow(Object player, Object target) throws ReflectiveOperationException {
		double playerX = number(player, "getX");
		double playerY = number(player, "getY");
		double playerZ = number(player, "getZ");
		double targetX = number(target, "getX");
		double targetY = number(target, "getY");
		double targetZ = number(target, "getZ");
		double distanceX = targetX - playerX;
		double distanceZ = targetZ - playerZ;
		double horizontalDistance = Math.sqrt(distanceX * distanceX + distanceZ * distanceZ);

		if (horizontalDistance <= config.stopDistance()) {
			releaseMovementKeys();
			setKey(keyJump, false);
			setKey(keySprint, false);
			invokeOptional(player, "setSprinting", new Class<?>[] { boolean.class }, false);
			return;
		}

		// Yaw toward the target, computed as atan2(-dx, dz): a target straight along +Z (dx 0, dz
		// 5) gives 0 degrees, and a target along +X (dx 5, dz 0) gives -90.
		double desiredYaw = Math.toDegrees(Math.atan2(-distanceX, distanceZ));
		float currentYaw = ((Number) invoke(player, "getYRot")).floatValue();
		// With camera steering off, currentYaw stays at the player's own yaw, so the keys are
		// chosen relative to where the player already looks.
		if (config.cameraMovement()) {
			currentYaw = approachDegrees(currentYaw, desiredYaw, CAMERA_YAW_SPEED);
			invokeOptional(player, "setYRot", new Class<?>[] { float.class }, currentYaw);
			float currentPitch = ((Number) invoke(player, "getXRot")).floatValue();
			double eyeY = optionalNumber(player, "getEyeY", playerY + 1.62);
			double targetEyeY = optionalNumber(target, "getEyeY", targetY + 1.62);
			// The pitch is negated, so a target's eyes 3 blocks higher at 3 blocks away give -45
			// degrees; the 0.001 floor keeps the adjacent side non-zero.
			float desiredPitch = (float) -Math.toDegrees(Math.atan2(targetEyeY - eyeY, Math.max(0.001, horizontalDistance)));
			float nextPitch = Math.max(-90.0F,
				Math.min(90.0F, approachLinear(currentPitch, desiredPitch, CAMERA_PITCH_SPEED)));
			invokeOptional(player, "setXRot", new Class<?>[] { float.class }, nextPitch);
		}

		// relativeYaw lies in [-180, 180). Forward covers within 67.5 degrees, backward beyond
		// 112.5, and left or right cover 22.5 to 157.5 on each side, so the sectors overlap on
		// diagonals: 45 presses forward and right, while 90 presses right only.
		double relativeYaw = wrapDegrees(desiredYaw - currentYaw);
		double absoluteRelativeYaw = Math.abs(relativeYaw);
		boolean forward = absoluteRelativeYaw < 67.5;
		boolean backward = absoluteRelativeYaw > 112.5;
		boolean left = relativeYaw < -22.5 && relativeYaw > -157.5;
		boolean right = relativeYaw > 22.5 && relativeYaw < 157.5;
		setKey(keyUp, forward);
		setKey(keyDown, backward);
		setKey(keyLeft, left);
		setKey(keyRight, right);

		boolean jump = false;
		if (config.autoJump()) {
			boolean onGround = booleanValue(player, "onGround");
			boolean blocked = readBooleanFieldOrMethod(player, "horizontalCollision", "horizontalCollision");
			// && binds tighter than ||, so the player jumps on the ground when blocked, or when
			// the target is more than 0.65 higher and under 4.5 blocks away horizontally.
			jump = onGround && (blocked || targetY - playerY > 0.65 && horizontalDistance < 4.5);
		}
		setKey(keyJump, jump);

		// Sprinting needs more than 6 blocks of distance and a target within 55 degrees, which is
		// narrower than the 67.5 degree forward sector.
		boolean sprint = config.autoSprint()
			&& horizontalDistance > SPRINT_DISTANCE
			&& forward
			&& absoluteRelativeYaw < 55.0;
		setKey(keySprint, sprint);
		invokeOptional(player, "setSprinting", new Class<?>[] { boolean.class }, sprint);
	}

	/**
	 * Returns non-blank names of the other players, sorted case-insensitively; the list is empty
	 * when there is no level or players() does not return a List.
	 */
	private List<String> visiblePlayerNames() throws ReflectiveOperationException {
		Object minecraft = minecraftInstance();
		Object level = readField(minecraft, "level");
		Object self = readField(minecraft, "player");
		if (level == null) {
			return List.of();
		}

		Object players = invoke(level, "players");
		if (!(players instanceof List<?> list)) {
			return List.of();
		}

		List<String> names = new ArrayList<>();
		for (Object player : list) {
			if (player == null || player == self) {
				continue;
			}
			String name = playerName(player);
			if (!name.isBlank()) {
				names.add(name);
			}
		}
		names.sort(Comparator.comparing(String::toLowerCase));
		return names;
	}

	/**
	 * Returns the first player whose name matches while ignoring case, skipping the local player;
	 * the name must be non-null, which tick guarantees while active.
	 */
	private Object findTarget(Object level, Object self, String name) throws ReflectiveOperationException {
		Object players = invoke(level, "players");
		if (!(players instanceof List<?> list)) {
			return null;
		}
		String lowerCaseName = name.toLowerCase(Locale.ROOT);
		for (Object player : list) {
			if (player == null || player == self) {
				continue;
			}
			if (playerName(player).toLowerCase(Locale.ROOT).equals(lowerCaseName)) {
				return player;
			}
		}
		return null;
	}

	private String playerName(Object player) throws ReflectiveOperationException {
		return String.valueOf(invoke(invoke(player, "getName"), "getString"));
	}

	private Object minecraftInstance() throws ReflectiveOperationException {
		if (minecraft == null) {
			minecraft = Class.forName("net.minecraft.client.Minecraft").getMethod("getInstance").invoke(null);
		}
		return minecraft;
	}

	/**
	 * A non-null keyUp marks the bindings as already cached, so the options are read only once per
	 * manager.
	 */
	private void cacheKeys(Object minecraft) throws ReflectiveOperationException {
		if (keyUp != null) {
			return;
		}
		Object options = readField(minecraft, "options");
		keyUp = readField(options, "keyUp");
		keyDown = readField(options, "keyDown");
		keyLeft = readField(options, "keyLeft");
		keyRight = readField(options, "keyRight");
		keyJump = readField(options, "keyJump");
		keySprint = readField(options, "keySprint");
	}

	private boolean booleanOption(String option) {
		return switch (option) {
			case "camera" -> config.cameraMovement();
			case "sprint" -> config.autoSprint();
			case "jump" -> config.autoJump();
			default -> throw new IllegalArgumentException("Unknown option: " + option);
		};
	}

	private static String optionLabel(String option) {
		return switch (option) {
			case "camera" -> "Camera steering";
			case "sprint" -> "Automatic sprinting";
			case "jump" -> "Automatic jumping";
			default -> option;
		};
	}

	private static String onOff(boolean value) {
		return value ? "on" : "off";
	}

	private static String formatDistance(double distance) {
		return String.format(Locale.ROOT, "%.1f", distance);
	}

	private void releaseMovementKeys() {
		setKeyQuietly(keyUp, false);
		setKeyQuietly(keyDown, false);
		setKeyQuietly(keyLeft, false);
		setKeyQuietly(keyRight, false);
	}

	private void releaseKeys() {
		releaseMovementKeys();
		setKeyQuietly(keyJump, false);
		setKeyQuietly(keySprint, false);
	}

	private static void setKey(Object key, boolean down) throws ReflectiveOperationException {
		if (key != null) {
			key.getClass().getMethod("setDown", boolean.class).invoke(key, down);
		}
	}

	private static void setKeyQuietly(Object key, boolean down) {
		try {
			setKey(key, down);
		} catch (ReflectiveOperationException ignored) {
		}
	}

	/**
	 * Walks up the superclass chain so that private and inherited fields are found; the thrown
	 * NoSuchFieldException names the runtime class.
	 */
	private static Object readField(Object object, String name) throws ReflectiveOperationException {
		for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(object);
			} catch (NoSuchFieldException ignored) {
			}
		}
		throw new NoSuchFieldException(object.getClass().getName() + "." + name);
	}

	private static Object invoke(Object object, String name, Object... arguments)
		throws ReflectiveOperationException {
		Method method = findMethod(object.getClass(), name, arguments.length);
		method.setAccessible(true);
		return method.invoke(object, arguments);
	}

	private static void invokeOptional(Object object, String name, Class<?>[] parameters, Object... arguments) {
		try {
			object.getClass().getMethod(name, parameters).invoke(object, arguments);
		} catch (ReflectiveOperationException ignored) {
		}
	}

	/**
	 * Matches on name and parameter count only, not parameter types. It tries public methods,
	 * inherited ones included, first, then declared methods up the hierarchy; among overloads with
	 * the same count, the first in reflection order wins.
	 */
	private static Method findMethod(Class<?> type, String name, int parameterCount) throws NoSuchMethodException {
		for (Method method : type.getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == parameterCount) {
				return method;
			}
		}
		for (Class<?> current = type; current != null; current = current.getSuperclass()) {
			for (Method method : current.getDeclaredMethods()) {
				if (method.getName().equals(name) && method.getParameterCount() == parameterCount) {
					return method;
				}
			}
		}
		throw new NoSuchMethodException(type.getName() + "." + name);
	}

	private static double number(Object object, String method) throws ReflectiveOperationException {
		return ((Number) invoke(object, method)).doubleValue();
	}

	private static double optionalNumber(Object object, String method, double fallback) {
		try {
			return number(object, method);
		} catch (ReflectiveOperationException ignored) {
			return fallback;
		}
	}

	private static boolean booleanValue(Object object, String method) throws ReflectiveOperationException {
		return ((Boolean) invoke(object, method)).booleanValue();
	}

	/**
	 * The field is preferred, and the method is used only when no field of that name exists
	 * anywhere in the hierarchy.
	 */
	private static boolean readBooleanFieldOrMethod(Object object, String fieldName, String methodName)
		throws ReflectiveOperationException {
		try {
			return ((Boolean) readField(object, fieldName)).booleanValue();
		} catch (NoSuchFieldException ignored) {
			return booleanValue(object, methodName);
		}
	}

	/**
	 * Steps along the shorter arc: from 170 toward -170 the wrapped delta is 20, clamped to 12,
	 * giving 182, which is returned without rewrapping.
	 */
	private static float approachDegrees(float current, double desired, float maxStep) {
		double delta = wrapDegrees(desired - current);
		if (delta > maxStep) {
			delta = maxStep;
		} else if (delta < -maxStep) {
			delta = -maxStep;
		}
		return current + (float) delta;
	}

	/**
	 * No wrapping is done here; the caller clamps the result to plus or minus 90.
	 */
	private static float approachLinear(float current, float desired, float maxStep) {
		float delta = desired - current;
		if (delta > maxStep) {
			delta = maxStep;
		} else if (delta < -maxStep) {
			delta = -maxStep;
		}
		return current + delta;
	}

	/**
	 * Maps any angle into [-180, 180): 350 becomes -10 and -190 becomes 170.
	 */
	private static double wrapDegrees(double value) {
		double wrapped = value % 360.0;
		if (wrapped >= 180.0) {
			wrapped -= 360.0;
		}
		if (wrapped < -180.0) {
			wrapped += 360.0;
		}
		return wrapped;
	}
}
