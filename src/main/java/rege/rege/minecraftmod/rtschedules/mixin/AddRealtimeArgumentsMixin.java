/*
 * Extends the /schedule command tree with a realtime branch that either waits a duration given in
 * one of several units or waits until an instant given as a string, then runs the parsed function
 * or tag. Durations go to executeTimer, which creates one java.util.Timer per schedule, registers
 * it in RtSchedulesMain.TIMERS and records the schedule through RealtimeSchedules. Instants go to
 * executeSerializable, which uses SerializableTimerTask and the per-server ServerBuffer. Both
 * cancel their own timer when it fires, so each timer thread ends after one run, and both send
 * translated feedback to the command source.
 */
package rege.rege.minecraftmod.rtschedules.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2284;
import net.minecraft.class_229;
import net.minecraft.class_231;
import net.minecraft.class_236;
import net.minecraft.class_2960;
import net.minecraft.class_3112;
import net.minecraft.server.MinecraftServer;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import rege.rege.minecraftmod.rtschedules.RtSchedulesMain;
import rege.rege.minecraftmod.rtschedules.util.CommandHelper;
import rege.rege.minecraftmod.rtschedules.util.RealtimeSchedules;
import rege.rege.minecraftmod.rtschedules.util.SerializableTimerTask;
import rege.rege.minecraftmod.rtschedules.util.buffer.ServerBuffer;

/**
 * The injection wraps the value returned by the first suggests call inside class_3112's register
 * method, so the realtime branch hangs off that argument builder, which the lambdas read back
 * under the name "function".
 */
@Mixin(class_3112.class)
public abstract class AddRealtimeArgumentsMixin {
	
	/**<p>Adds the {@code realtime} subcommands after the function argument of {@code /schedule}.</p>
	 */
	@ModifyExpressionValue(method = "register", at = @At(value = "INVOKE", remap = false, target = "Lcom/mojang/brigadier/builder/RequiredArgumentBuilder;suggests(Lcom/mojang/brigadier/suggestion/SuggestionProvider;)Lcom/mojang/brigadier/builder/RequiredArgumentBuilder;", ordinal = 0))
	private static RequiredArgumentBuilder<class_2168, class_2284.class_2285> addRealtimeArguments(RequiredArgumentBuilder<class_2168, class_2284.class_2285> target) {
		// Each unit multiplies the double magnitude into milliseconds and casts to long, dropping
		// any fraction: 1.5 s gives 1500, 0.5 ms gives 0. The unit a uses 365.25 days, since
		// 365.25 × 86400000 = 31557600000. A bare unit and "replace" both pass replace = true, and
		// only "append" passes false. doubleArg(0) rejects negative magnitudes before any lambda
		// runs.
		return target.then(class_2170.method_9247("realtime")
			.then(class_2170.method_9244("magnitude", DoubleArgumentType.doubleArg(0))
				.then(class_2170.method_9247("ms")
					.executes((CommandContext<class_2168> context) -> executeTimer(context.getSource(), CommandHelper.getFunctOrTag(context, "function"), (long)DoubleArgumentType.getDouble(context, "magnitude"), true))
					.then(class_2170.method_9247("append")
						.executes((CommandContext<class_2168> context) -> executeTimer(context.getSource(), CommandHelper.getFunctOrTag(context, "function"), (long)DoubleArgumentType.getDouble(context, "magnitude"), false))
					).then(class_2170.method_9247("replace")
						.executes((CommandContext<class_2168> context) -> executeTimer(context.getSource(), CommandHelper.getFunctOrTag(context, "function"), (long)DoubleArgumentType.getDouble(context, "magnitude"), true))
					)
				).then(class_2170.method_9247("s")
					.executes((CommandContext<class_2168> context) -> executeTimer(context.getSource(), CommandHelper.getFunctOrTag(context, "function"), (long)(DoubleArgumentType.getDouble(context, "magnitude") * 1000), true))
					.then(class_2170.method_9247("append")
						.executes((CommandContext<class_2168> context) -> executeTimer(context.getSource(), CommandHelper.getFunctOrTag(context, "function"), (long)(DoubleArgumentType.getDouble(context, "magnitude") * 1000), false))
					).then(class_2170.method_9247("replace")
						.executes((CommandContext<class_2168> context) -> executeTimer(context.getSource(), CommandHelper.getFunctOrTag(context, "function"), (long)(DoubleArgumentType.getDouble(context, "magnitude") * 1000), true))
					)
				).then(class_2170.method_9247("min")
					.executes((CommandContext<class_2168> context) -> executeTimer(context.getSource(), CommandHelper.getFunctOrTag(context, "function"), (long)(DoubleArgumentType.getDouble(context, "magnitude") * 60000), true))
					.then(class_2170.method_9247("append")
						.executes((CommandContext<class_2168> context) -> executeTimer(context.getSource(), CommandHelper.getFunctOrTag(context, "function"), (long)(DoubleArgumentType.getDouble(context, "magnitude") * 60000), false))
					).then(class_2170.method_9247("replace")
						.executes((CommandContext<class_2168> context) -> executeTimer(context.getSource(), CommandHelper.getFunctOrTag(context, "function"), (long)(DoubleArgumentType.getDouble(context, "magnitude") * 60000), true))
					)
				).then(class_2170.method_9247("h")
					.executes((CommandContext<class_2168> context) -> executeTimer(context.getSource(), CommandHelper.getFunctOrTag(context, "function"), (long)(DoubleArgumentType.getDouble(context, "magnitude") * 3600000), true))
					.then(class_2170.method_9247("append")
						.executes((CommandContext<class_2168> context) -> executeTimer(context.getSource(), CommandHelper.getFunctOrTag(context, "function"), (long)(DoubleArgumentType.getDouble(context, "magnitude") * 3600000), false))
					).then(class_2170.method_9247("replace")
						.executes((CommandContext<class_2168> context) -> executeTimer(context.getSource(), CommandHelper.getFunctOrTag(context, "function"), (long)(DoubleArgumentType.getDouble(context, "magnitude") * 3600000), true))
					)
				).then(class_2170.method_9247("d")
					.executes((CommandContext<class_2168> context) -> executeTimer(context.getSource(), CommandHelper.getFunctOrTag(context, "function"), (long)(DoubleArgumentType.getDouble(context, "magnitude") * 86400000), true))
					.then(class_2170.method_9247("append")
						.executes((CommandContext<class_2168> context) -> executeTimer(context.getSource(), CommandHelper.getFunctOrTag(context, "function"), (long)(DoubleArgumentType.getDouble(context, "magnitude") * 86400000), false))
					).then(class_2170.method_9247("replace")
						.executes((CommandContext<class_2168> context) -> executeTimer(context.getSource(), CommandHelper.getFunctOrTag(context, "function"), (long)(DoubleArgumentType.getDouble(context, "magnitude") * 86400000), true))
					)
				).then(class_2170.method_9247("a")
					.executes((CommandContext<class_2168> context) -> executeTimer(context.getSource(), CommandHelper.getFunctOrTag(context, "function"), (long)(DoubleArgumentType.getDouble(context, "magnitude") * 31557600000d), true))
					.then(class_2170.method_9247("append")
						.executes((CommandContext<class_2168> context) -> executeTimer(context.getSource(), CommandHelper.getFunctOrTag(context, "function"), (long)(DoubleArgumentType.getDouble(context, "magnitude") * 31557600000d), false))
					).then(class_2170.method_9247("replace")
						.executes((CommandContext<class_2168> context) -> executeTimer(context.getSource(), CommandHelper.getFunctOrTag(context, "function"), (long)(DoubleArgumentType.getDouble(context, "magnitude") * 31557600000d), true))
					)
				)
			).then(class_2170.method_9247("at")
				.then(class_2170.method_9244("time", StringArgumentType.string())
					.executes((CommandContext<class_2168> context) -> {
						// Without a mode keyword the instant form also runs in replace mode,
						// matching the duration forms.
						return executeSerializable(context.getSource(), CommandHelper.getFunctOrTag(context, "function"), StringArgumentType.getString(context, "time"), true);
					}).then(class_2170.method_9247("append")
						.executes((CommandContext<class_2168> context) -> {
							// Append leaves earlier stored instants of the same function in
							// ServerBuffer, because executeSerializable removes them only when
							// replace is true.
							return executeSerializable(context.getSource(), CommandHelper.getFunctOrTag(context, "function"), StringArgumentType.getString(context, "time"), false);
						})
					).then(class_2170.method_9247("replace")
						.executes((CommandContext<class_2168> context) -> executeSerializable(context.getSource(), CommandHelper.getFunctOrTag(context, "function"), StringArgumentType.getString(context, "time"), true))
					)
				)
			)
		);
	}
	
	/**<p>Schedules the function (or tag) to run after the given number of real-time milliseconds, returning that number as an {@code int}, at most {@link Integer#MAX_VALUE}.</p>
	 */
	private static int executeTimer(class_2168 source, final Pair<@NotNull Boolean, class_2960> function, long millisecs, boolean replace) {
		// The pair's left is true for a tag and its right is the identifier; both are copied into
		// finals so the anonymous task can capture them.
		final boolean IS_TAG = function.getLeft();
		final class_2960 IDEN = function.getRight();
		// Each schedule gets its own Timer, and therefore its own thread. Registering it in TIMERS
		// lets the server stop cancel it; the task cancels it once it runs.
		Timer timer = new Timer();
		RtSchedulesMain.TIMERS.add(timer);
		timer.schedule(new TimerTask() {
			public final class_2168 commandSource = source;
			public final boolean isTag = IS_TAG;
			public final class_2960 iden = IDEN;
			// This initializer runs when the task object is built, before timer.schedule, so the
			// schedule is recorded in RealtimeSchedules at command time with the replace flag. A
			// null result makes run return without executing anything.
			public final @Nullable Long spawnedMilli = RealtimeSchedules.createSchedule(isTag, iden, replace);
			@Override
			public void run() {
				// run is called first on the timer thread, which holds this task alone and ends once
				// cancelled. While the server runs, the task is then handed on to the server thread,
				// which also runs the commands that change RealtimeSchedules.
				timer.cancel();
				MinecraftServer server = commandSource.method_9211();
				// This check runs on every call, including the later run made by the server
				// executor. While method_3806 holds and method_18854 does not, the task goes to
				// server.execute and this call ends, so the checks below run only once that
				// condition fails.
				if(server.method_3806() && !server.method_18854()) {
					server.execute(this);
					return;
				}
				if(spawnedMilli == null) return;
				// The function runs only if isAlive still reports the schedule created with
				// spawnedMilli and method_3806 still holds; otherwise the task ends without
				// output.
				if(!RealtimeSchedules.isAlive(isTag, iden, spawnedMilli) || !server.method_3806()) return;
				// Tags are run through class_229 and functions through class_231, both via
				// method_974(server, eventTimer, -1).
				class_236<MinecraftServer> eventTimer = null;
				try {
					// If this chain throws a LinkageError, eventTimer stays null and is passed on as
					// null.
					eventTimer = server.method_27728().method_27859().method_143();
				} catch(LinkageError ignored) {}
				
				(isTag ? new class_229(iden) : new class_231(iden)).method_974(server, eventTimer, -1);
			}
		}, millisecs);
		// Feedback is sent as soon as the timer is armed, before the function runs. The
		// translation gets the identifier and the truncated millisecond count as format arguments.
		CommandHelper.sendFeedback(source, RtSchedulesMain.literalText(RtSchedulesMain.translate(IS_TAG ? "commands.schedule.created.tag.realtime" : "commands.schedule.created.function.realtime", IDEN, millisecs)), true);
		// The command result is the delay capped to int: 1 d gives 86400000, while 30 d gives
		// 2592000000, which exceeds Integer.MAX_VALUE, so 2147483647 is returned.
		return (int)Math.min(millisecs, Integer.MAX_VALUE);
	}
	/**
	 * Schedules the function or tag at an absolute instant parsed from time, which java.util.Date
	 * reads as milliseconds since the epoch.
	 */
	private static int executeSerializable(class_2168 source, Pair<@NotNull Boolean, class_2960> function, String time, boolean replace) throws CommandSyntaxException {
		final Long TIME = SerializableTimerTask.processTimeString(time);
		// An unparsable string throws a command syntax error before anything is removed, scheduled
		// or reported.
		if(TIME == null) throw SerializableTimerTask.WRONG_FORMAT.create(time);
		final MinecraftServer SERVER = source.method_9211();
		final boolean IS_TAG = function.getLeft();
		final class_2960 IDEN = function.getRight();
		// In replace mode the whole stored list of instants for this kind and identifier is
		// dropped from the server's ServerBuffer first; append leaves it in place.
		if(replace) {
			ServerBuffer.get(SERVER).schedules.remove(Pair.of(IS_TAG, IDEN));
		}
		Timer timer = new Timer();
		RtSchedulesMain.TIMERS.add(timer);
		// If the instant is already past, Timer runs the task immediately. The timer holds this task
		// alone, so the task cancels it once it runs, and the timer's thread ends.
		timer.schedule(new SerializableTimerTask(IS_TAG, IDEN, TIME, SERVER) {
			@Override
			public void run() {
				// Cancelling first does not stop this run, because Timer.cancel lets a task that
				// is already executing finish.
				timer.cancel();
				super.run();
			}
		}, new Date(TIME));
		// The feedback echoes the original time string, not the parsed instant.
		CommandHelper.sendFeedback(source, RtSchedulesMain.literalText(RtSchedulesMain.translate(IS_TAG ? "commands.schedule.created.tag.realtime.time" : "commands.schedule.created.function.realtime.time", IDEN, time)), true);
		// intValue keeps only the low 32 bits of the epoch milliseconds for the command result.
		return TIME.intValue();
	}
	
}
