// Stand-in for the game (not served here): ServerCommandSource, the console that types a command.
package net.minecraft;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
	private final MinecraftServer server;

	public class_2168(MinecraftServer server) {
		this.server = server;
	}

	public MinecraftServer method_9211() {
		return server;
	}

	public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
		server.out.println(feedback.get().getString());
	}
}
