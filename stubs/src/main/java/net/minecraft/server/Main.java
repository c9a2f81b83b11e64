// Stand-in for the game (not served here): the dedicated server's start. It has the loader
// initialize the mods, starts a server on the world folder given as the argument and runs the
// commands typed at its console, a line each; the end of the input stops the server.
package net.minecraft.server;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.loader.standin.MixinClassLoader;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3112;

public class Main {
	public static void main(String[] args) throws IOException, ReflectiveOperationException {
		MinecraftServer server = start(Path.of(args.length > 0 ? args[0] : "world"), System.out);
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		for (String line; server.method_3806() && (line = console.readLine()) != null; ) command(server, line);
		if (server.method_3806()) command(server, "stop");
	}

	public static MinecraftServer start(Path worldFolder, PrintStream out) throws ReflectiveOperationException {
		MixinClassLoader.initializeMods();
		MinecraftServer server = new MinecraftServer(worldFolder, out);
		class_3112.register(server.dispatcher);
		server.dispatcher.register(class_2170.method_9247("save-all").executes(context -> {
			out.println("Saving the game");
			return server.save(false, true, true) ? 1 : 0;
		}));
		server.dispatcher.register(class_2170.method_9247("stop").executes(context -> {
			out.println("Stopping the server");
			server.stop(false);
			return 1;
		}));
		server.startThread();
		out.println("Done! Type schedule, save-all or stop");
		return server;
	}

	/** Runs one typed line on the server thread and waits for it, printing why it cannot run. */
	public static void command(MinecraftServer server, String line) {
		CompletableFuture.runAsync(() -> {
			try {
				server.dispatcher.execute(line, new class_2168(server));
			} catch (CommandSyntaxException e) {
				server.out.println(e.getMessage());
			} catch (RuntimeException e) {
				server.out.println("An unexpected error occurred trying to execute that command: " + e);
			}
		}, server).join();
	}
}
