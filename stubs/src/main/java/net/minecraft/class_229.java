// Stand-in for the game (not served here): FunctionTagTimerCallback, runs the functions of
// a tag; it prints the thread that runs it.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_229 implements class_234<MinecraftServer> {
	private final class_2960 id;

	public class_229(class_2960 id) {
		this.id = id;
	}

	@Override
	public void method_974(MinecraftServer server, class_236<MinecraftServer> events, long time) {
		server.out.println("[" + Thread.currentThread().getName() + "] Ran function tag #" + id);
	}
}
