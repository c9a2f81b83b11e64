// Stand-in for the game (not served here): ScheduleCommand, of which only "schedule function <function>"
// is built, the node that the mod adds its "realtime" branch to.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;

import java.util.List;

public class class_3112 {
	public static void register(CommandDispatcher<class_2168> dispatcher) {
		dispatcher.register(class_2170.method_9247("schedule").then(class_2170.method_9247("function").then(class_2170.method_9244("function", new class_2284()).suggests(context -> List.of()))));
	}
}
