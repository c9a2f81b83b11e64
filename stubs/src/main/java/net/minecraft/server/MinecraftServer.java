// Stand-in for the game (not served here): the server of one world folder. It is running from
// construction until stop, prints to its console, and saves nothing of its own.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.io.PrintStream;
import java.nio.file.Path;

import net.minecraft.class_2168;
import net.minecraft.class_5218;
import net.minecraft.class_5219;

public class MinecraftServer {
	public final PrintStream out;
	public final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
	private final Path worldFolder;
	private final class_5219 saveProperties = new class_5219();
	private volatile boolean running = true;

	public MinecraftServer(Path worldFolder, PrintStream out) {
		this.worldFolder = worldFolder;
		this.out = out;
		worldFolder.toFile().mkdirs();
	}

	public Path method_27050(class_5218 path) {
		return worldFolder.resolve(path.relativePath);
	}

	public boolean method_3806() {
		return running;
	}

	public class_5219 method_27728() {
		return saveProperties;
	}

	public boolean save(boolean suppressLogs, boolean flush, boolean force) {
		return true;
	}

	/** Saves once more, as the game does when it shuts down. */
	public void stop(boolean waitForShutdown) {
		save(false, true, true);
		running = false;
	}
}
