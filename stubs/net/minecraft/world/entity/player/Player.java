// Stand-in for the game's player (a whole game, not rebuilt): a name, a position and a facing,
// set by the stand-in client. No physics: nothing moves it by itself.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;

public class Player {
	private final String name;
	private double x;
	private double y;
	private double z;
	private float yRot;
	private float xRot;
	private boolean onGround = true;
	private boolean sprinting;
	public boolean horizontalCollision;

	public Player(String name) {
		this.name = name;
	}

	public Component getName() {
		return Component.literal(name);
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public double getEyeY() {
		return y + 1.62;
	}

	public void setPos(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public float getYRot() {
		return yRot;
	}

	public void setYRot(float yRot) {
		this.yRot = yRot;
	}

	public float getXRot() {
		return xRot;
	}

	public void setXRot(float xRot) {
		this.xRot = xRot;
	}

	public boolean onGround() {
		return onGround;
	}

	public void setOnGround(boolean onGround) {
		this.onGround = onGround;
	}

	public boolean isSprinting() {
		return sprinting;
	}

	public void setSprinting(boolean sprinting) {
		this.sprinting = sprinting;
	}

	/** Chat for the local player: printed on standard output. */
	public void displayClientMessage(Component message, boolean overlay) {
		System.out.println(message.getString());
	}
}
