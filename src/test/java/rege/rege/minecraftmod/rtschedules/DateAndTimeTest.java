/*
 * Drives the console server through the realtime schedule command for function tags and for runs
 * at a given date and time, and checks the time parser directly. The date tests read the server's
 * schedules map to see which run times are still pending. They wait on console output because each
 * run comes later, from a timer, and is logged by the server thread.
 */
package rege.rege.minecraftmod.rtschedules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static rege.rege.minecraftmod.rtschedules.util.SerializableTimerTask.processTimeString;

import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rege.rege.minecraftmod.rtschedules.util.buffer.ServerBuffer;

class DateAndTimeTest {
	@Test
	void tagRunsAsATag(@TempDir Path world) throws Exception {
		ConsoleServer console = new ConsoleServer(world);
		console.type("schedule function #demo:tick realtime 500 ms");
		assertTrue(console.printed().contains("Scheduled function tag 'demo:tick' in 500 real milliseconds"), console.printed());
		console.await("Ran function tag #demo:tick");
		assertFalse(console.printed().contains("Ran function demo:tick"));
		console.type("stop");
	}

	@Test
	void dateAndTimeIsKeptUntilItRunsAndAppendOrReplace(@TempDir Path world) throws Exception {
		ConsoleServer console = new ConsoleServer(world);
		Map<Pair<Boolean, net.minecraft.class_2960>, ?> schedules = ServerBuffer.get(console.server).schedules;
		long now = System.currentTimeMillis();
		String[] times = new String[3];
		// The three times fall 1.5 s, 1.7 s and 1.9 s ahead. They are written down to the
		// millisecond, so parsing them gives back exactly now + 1500, now + 1700 and now + 1900.
		for (int i = 0; i < 3; i++) times[i] = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(now + 1500 + 200 * i));
		console.type("schedule function demo:hello realtime at \"" + times[0] + "\"");
		assertTrue(console.printed().contains("Scheduled function 'demo:hello' at " + times[0]), console.printed());
		console.type("schedule function demo:hello realtime at \"" + times[1] + "\" append");
		// Append keeps the earlier time and adds the new one after it.
		assertEquals(List.of(now + 1500, now + 1700), schedules.get(Pair.of(false, RtSchedulesMain.identifier("demo:hello"))));
		console.type("schedule function #demo:tick realtime at \"" + times[0] + "\"");
		console.type("schedule function #demo:tick realtime at \"" + times[1] + "\"");
		console.type("schedule function #demo:tick realtime at \"" + times[2] + "\" replace");
		assertTrue(console.printed().contains("Scheduled function tag 'demo:tick' at " + times[2]), console.printed());
		// The unmoded second command already dropped the first time, as the defaulted case in
		// RealtimeDelayTest shows, and replace then leaves only now + 1900.
		assertEquals(List.of(now + 1900), schedules.get(Pair.of(true, RtSchedulesMain.identifier("demo:tick"))));
		console.await("Ran function tag #demo:tick");
		// The tag's run at now + 1900 is the latest, so by then both hello runs at 1500 and 1700
		// have happened; count matches whole lines only.
		assertEquals(2, console.count("[Server thread] Ran function demo:hello"));
		assertEquals(1, console.count("[Server thread] Ran function tag #demo:tick"));
		// Each entry leaves the map once its last time has run.
		assertTrue(schedules.isEmpty());
		ConsoleServer.awaitTimerThreadsEnd();
		console.type("stop");
	}

	@Test
	void timeOfNoKnownFormIsRefused(@TempDir Path world) throws Exception {
		ConsoleServer console = new ConsoleServer(world);
		// Hour 25 and minute 61 are out of range, so the time is refused. The 1 ms run that
		// follows shows the server still takes commands.
		console.type("schedule function demo:hello realtime at 25:61");
		assertTrue(console.printed().contains("Not a date and time of a known form: 25:61"), console.printed());
		console.type("schedule function demo:hello realtime 1 ms");
		console.await("Ran function demo:hello");
		console.type("stop");
	}

	@Test
	void processTimeStringForms() {
		LocalDate today = LocalDate.now();
		int year = today.getYear();
		assertEquals(millis(today.atTime(5, 6)), processTimeString("05:06"));
		assertEquals(millis(today.atTime(5, 6, 7)), processTimeString("05:06:07"));
		assertEquals(millis(LocalDateTime.of(year, 3, 4, 5, 6)), processTimeString("03-04 05:06"));
		assertEquals(millis(LocalDateTime.of(year, 3, 4, 5, 6, 7)), processTimeString("03-04 05:06:07"));
		assertEquals(millis(LocalDateTime.of(year, 3, 4, 5, 6)), processTimeString("4/3 05:06"));
		assertEquals(millis(LocalDateTime.of(year, 3, 4, 5, 6, 7)), processTimeString("4/3 05:06:07"));
		assertEquals(millis(LocalDateTime.of(2030, 1, 2, 3, 4)), processTimeString("2030-01-02 03:04"));
		assertEquals(millis(LocalDateTime.of(2030, 1, 2, 3, 4, 5)), processTimeString("2030-01-02 03:04:05"));
		assertEquals(millis(LocalDateTime.of(2030, 2, 1, 3, 4)), processTimeString("1/2/2030 03:04"));
		assertEquals(millis(LocalDateTime.of(2030, 2, 1, 3, 4, 5)), processTimeString("01/02/2030 03:04:05"));
		assertEquals(millis(LocalDateTime.of(2030, 1, 2, 3, 4, 5, 500_000_000)), processTimeString("2030-01-02 03:04:05.5"));
		assertEquals(millis(LocalDateTime.of(2030, 1, 2, 3, 4, 5, 120_000_000)), processTimeString("2030-01-02 03:04:05.12"));
		assertEquals(millis(LocalDateTime.of(2030, 1, 2, 3, 4, 5, 123_000_000)), processTimeString("2030-01-02 03:04:05.123"));
		assertNull(processTimeString("25:61"));
		assertNull(processTimeString("tomorrow"));
		assertNull(processTimeString("2030-01-02 03:04:05.1234"));
	}

	/**
	 * Uses the system default zone, the same zone the parsed times are compared in.
	 */
	private static long millis(LocalDateTime time) {
		return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}
}
