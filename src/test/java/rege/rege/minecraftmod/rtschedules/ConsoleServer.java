package rege.rege.minecraftmod.rtschedules;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

/** The stand-in dedicated server, started as its Main starts it, with commands typed at its console. */
final class ConsoleServer {
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	final MinecraftServer server;

	ConsoleServer(Path world) throws ReflectiveOperationException {
		server = Main.start(world, new PrintStream(printed, true, StandardCharsets.UTF_8));
	}

	void type(String line) {
		Main.command(server, line);
	}

	String printed() {
		return printed.toString(StandardCharsets.UTF_8);
	}

	/** How many lines the console has printed that are exactly this one. */
	long count(String line) {
		return printed().lines().filter(line::equals).count();
	}

	/** Waits up to ten seconds for the console to print the text. */
	void await(String text) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10_000; !printed().contains(text); Thread.sleep(50)) {
			assertTrue(System.currentTimeMillis() < end, "No \"" + text + "\" in:\n" + printed());
		}
	}

	static boolean timerThreadAlive() {
		return Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread.getName().startsWith("Timer-"));
	}

	/** Waits up to ten seconds for every timer thread to end. */
	static void awaitTimerThreadsEnd() throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10_000; timerThreadAlive(); Thread.sleep(50)) {
			assertTrue(System.currentTimeMillis() < end, "A timer thread is still alive");
		}
	}
}
