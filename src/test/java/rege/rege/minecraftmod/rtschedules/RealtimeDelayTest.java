/*
 * Checks the delay form of the realtime schedule command: how each unit converts to milliseconds,
 * how append, replace and the default mode treat a second schedule of one function, and that a
 * negative delay is refused.
 */
package rege.rege.minecraftmod.rtschedules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RealtimeDelayTest {
	@Test
	void delayRunsTheFunctionAfterThatManyRealMilliseconds(@TempDir Path world) throws Exception {
		ConsoleServer console = new ConsoleServer(world);
		console.type("schedule function demo:hello realtime 2 s");
		assertTrue(console.printed().contains("Scheduled function 'demo:hello' in 2000 real milliseconds"), console.printed());
		assertFalse(console.printed().contains("Ran function demo:hello"));
		console.await("[Server thread] Ran function demo:hello");
		ConsoleServer.awaitTimerThreadsEnd();
		console.type("stop");
	}

	@Test
	void unitsAndAppendOrReplace(@TempDir Path world) throws Exception {
		ConsoleServer console = new ConsoleServer(world);
		// For example, 1.5 min is 90,000 ms and 1 a is 365.25 days, which is 31,557,600,000 ms.
		// Append lets every unit be added to the same function, and these long delays never come
		// due before stop.
		Map.of("5 ms", 5L, "1.5 min", 90_000L, "2 s", 2_000L, "1 h", 3_600_000L, "1 d", 86_400_000L, "1 a", 31_557_600_000L).forEach((magnitude, millis) -> {
			console.type("schedule function demo:unit realtime " + magnitude + " append");
			assertTrue(console.printed().contains("'demo:unit' in " + millis + " real milliseconds"), console.printed());
		});
		console.type("schedule function demo:appended realtime 300 ms");
		console.type("schedule function demo:appended realtime 300 ms append");
		console.type("schedule function demo:replaced realtime 300 ms");
		console.type("schedule function demo:replaced realtime 600 ms replace");
		console.type("schedule function demo:defaulted realtime 300 ms");
		console.type("schedule function demo:defaulted realtime 600 ms");
		console.type("schedule function demo:negative realtime -1 s");
		// The delay argument has a minimum, so -1 fails with "found -1.0" and nothing is
		// scheduled.
		assertTrue(console.printed().contains("found -1.0"), console.printed());
		assertFalse(console.printed().contains("'demo:negative'"));
		// 1.5 s covers both the 300 ms and 600 ms delays.
		Thread.sleep(1500);
		// Append runs twice, while replace and the default mode each keep only the last delay and
		// run once.
		assertEquals(2, console.count("[Server thread] Ran function demo:appended"));
		assertEquals(1, console.count("[Server thread] Ran function demo:replaced"));
		assertEquals(1, console.count("[Server thread] Ran function demo:defaulted"));
		console.type("stop");
	}
}
