/*
 * Checks that date-and-time schedules outlive a restart through the JSON file in the world folder.
 * It also checks that stop cancels pending timers but still saves, that delay schedules are not
 * saved, and that unreadable parts of the file are logged and skipped.
 */
package rege.rege.minecraftmod.rtschedules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rege.rege.minecraftmod.rtschedules.util.SerializableTimerTask;

class PersistenceTest {
	/**
	 * A fixed future time keeps saved schedules pending across restarts, and parsing it with the
	 * same parser makes the expected milliseconds match exactly.
	 */
	private static final long TIME = SerializableTimerTask.processTimeString("2030-01-01 12:00");

	private static JsonElement saved(Path world) throws Exception {
		return JsonParser.parseString(Files.readString(world.resolve(RtSchedulesMain.CONFIG_FILE_NAME)));
	}

	@Test
	void dateAndTimeSchedulesAreSavedAndRestoredOnRestart(@TempDir Path world) throws Exception {
		ConsoleServer first = new ConsoleServer(world);
		first.type("save-all");
		// With nothing scheduled, save-all writes no file.
		assertFalse(Files.exists(world.resolve(RtSchedulesMain.CONFIG_FILE_NAME)));
		first.type("schedule function demo:hello realtime at \"2030-01-01 12:00\"");
		first.type("schedule function #demo:tick realtime at \"2030-01-01 12:00\" append");
		first.type("save-all");
		// The file maps each id, with # before a tag, to a list of epoch milliseconds.
		JsonElement expected = JsonParser.parseString("{\"schedules\": {\"demo:hello\": [" + TIME + "], \"#demo:tick\": [" + TIME + "]}}");
		assertEquals(expected, saved(world));
		first.type("stop");

		JsonElement withPastTime = saved(world);
		// Time 1000 is long past, so on restart demo:past runs at once and is dropped, which makes
		// the file equal the expected one again.
		withPastTime.getAsJsonObject().getAsJsonObject("schedules").add("demo:past", JsonParser.parseString("[1000]"));
		Files.writeString(world.resolve(RtSchedulesMain.CONFIG_FILE_NAME), withPastTime.toString());
		ConsoleServer second = new ConsoleServer(world);
		second.await("Ran function demo:past");
		second.type("save-all");
		assertEquals(expected, saved(world));
		second.type("stop");
	}

	@Test
	void stopCancelsEveryTimer(@TempDir Path world) throws Exception {
		ConsoleServer console = new ConsoleServer(world);
		console.type("schedule function demo:late realtime 1 s");
		console.type("schedule function demo:hello realtime at \"2030-01-01 12:00\"");
		console.type("stop");
		// 1.5 s is past the 1 s delay, so a run of demo:late would have been printed by now.
		Thread.sleep(1500);
		assertFalse(console.printed().contains("Ran function demo:late"));
		assertFalse(ConsoleServer.timerThreadAlive());
		// Only the date-and-time schedule is saved; the delay schedule is not.
		assertEquals(JsonParser.parseString("{\"schedules\": {\"demo:hello\": [" + TIME + "]}}"), saved(world));
	}

	@Test
	void restoreLogsAndSkipsWhatItCannotRead(@TempDir Path world) throws Exception {
		List<String> warnings = new ArrayList<>();
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				if (record.getLevel() == Level.WARNING) warnings.add(record.getMessage());
			}

			@Override
			public void flush() {}

			@Override
			public void close() {}
		};
		RtSchedulesMain.LOGGER.addHandler(handler);
		try {
			Files.writeString(world.resolve(RtSchedulesMain.CONFIG_FILE_NAME), "{not json");
			new ConsoleServer(world).type("stop");
			assertTrue(warnings.contains("Cannot resolve the content of " + RtSchedulesMain.CONFIG_FILE_NAME), warnings.toString());

			Files.writeString(world.resolve(RtSchedulesMain.CONFIG_FILE_NAME), "{\"schedules\": {\"Bad Id!\": [" + TIME + "], \"demo:hello\": [\"soon\", " + TIME + "]}}");
			ConsoleServer console = new ConsoleServer(world);
			assertTrue(warnings.stream().anyMatch(warning -> warning.contains("Bad Id!")), warnings.toString());
			console.type("save-all");
			assertEquals(JsonParser.parseString("{\"schedules\": {\"demo:hello\": [" + TIME + "]}}"), saved(world));
			console.type("stop");
		} finally {
			// LOGGER is static, so the handler is removed even when an assertion fails, or it
			// would keep collecting warnings from other tests.
			RtSchedulesMain.LOGGER.removeHandler(handler);
		}
	}
}
