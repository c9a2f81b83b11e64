// Stand-in for the game (not served here): FunctionArgumentType, "ns:path" for a function or
// "#ns:path" for a function tag. Every id names a function here, as no data pack is loaded.
package net.minecraft;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;

import java.util.Collection;
import java.util.List;

public class class_2284 implements ArgumentType<class_2284.class_2285> {
	public record class_2285(boolean tag, class_2960 id) {}

	@Override
	public class_2285 parse(String token) throws CommandSyntaxException {
		boolean tag = token.startsWith("#");
		try {
			return new class_2285(tag, class_2960.method_60654(tag ? token.substring(1) : token));
		} catch (IllegalArgumentException e) {
			throw new CommandSyntaxException(e::getMessage);
		}
	}

	public static Pair<class_2960, Either<class_2158, Collection<class_2158>>> method_9768(CommandContext<class_2168> context, String name) {
		class_2285 argument = context.getArgument(name, class_2285.class);
		return new Pair<>(argument.id(), argument.tag() ? Either.right(List.of()) : Either.left(new class_2158()));
	}
}
