// Stand-in for the game's key binding (a whole game, not rebuilt): a named key, up or down.
package net.minecraft.client;

public final class KeyMapping {
	private final String name;
	private boolean down;

	public KeyMapping(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isDown() {
		return down;
	}

	public void setDown(boolean down) {
		this.down = down;
	}
}
