// Stand-in for the game (not served here): the server of one world folder. It is running from
// construction until stop, prints to its console, and saves nothing of its own. Its server thread
// runs the tasks handed to it, one at a time, until it stops.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.class_2168;
import net.minecraft.class_5218;
import net.minecraft.class_5219;

public class MinecraftServer implements Executor {
	public final PrintStream out;
	public final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
	private final Path worldFolder;
	private final class_5219 saveProperties = new class_5219();
	private volatile boolean running = true;
	private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
	private final Thread thread = new Thread(this::runTasks, "Server thread");

	public MinecraftServer(Path worldFolder, PrintStream out) {
		this.worldFolder = worldFolder;
		this.out = out;
		worldFolder.toFile().mkdirs();
	}

	/** Starts the server thread once the server is constructed, as the game does. */
	public void startThread() {
		thread.start();
	}

	/** The server thread: a task that throws is printed, and the next one runs, as in the game. */
	private void runTasks() {
		try {
			while (running) {
				try {
					tasks.take().run();
				} catch (RuntimeException e) {
					e.printStackTrace(out);
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void execute(Runnable task) {
		tasks.add(task);
	}

	public boolean method_18854() {
		return Thread.currentThread() == thread;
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
