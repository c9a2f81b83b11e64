// Stand-in for the game (not served here): ServerWorldProperties, which hold the in-game event timer.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_5268 {
	private final class_236<MinecraftServer> scheduledEvents = new class_236<>();

	public class_236<MinecraftServer> method_143() {
		return scheduledEvents;
	}
}
