// Stand-in for the mod loader's API (not served by Maven Central): the client entrypoint type.
package net.fabricmc.api;

public interface ClientModInitializer {
	void onInitializeClient();
}
