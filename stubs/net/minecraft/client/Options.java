// Stand-in for the game's options (a whole game, not rebuilt): the movement key bindings.
package net.minecraft.client;

public final class Options {
	public final KeyMapping keyUp = new KeyMapping("forward");
	public final KeyMapping keyDown = new KeyMapping("back");
	public final KeyMapping keyLeft = new KeyMapping("left");
	public final KeyMapping keyRight = new KeyMapping("right");
	public final KeyMapping keyJump = new KeyMapping("jump");
	public final KeyMapping keySprint = new KeyMapping("sprint");
}
