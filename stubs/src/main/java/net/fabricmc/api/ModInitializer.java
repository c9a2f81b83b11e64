// Stand-in for the Fabric loader's API: the interface of a mod's "main" entrypoint.
package net.fabricmc.api;

public interface ModInitializer {
	void onInitialize();
}
