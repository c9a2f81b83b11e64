// Stand-in for brigadier (not served here): holds the command tree and runs a typed line over it,
// a word or a "quoted string" at a time.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommandDispatcher<S> {
	private static final Pattern TOKEN = Pattern.compile("\"[^\"]*\"|\\S+");
	private final List<ArgumentBuilder<S, ?>> commands = new ArrayList<>();

	public void register(LiteralArgumentBuilder<S> command) {
		commands.add(command);
	}

	public int execute(String input, S source) throws CommandSyntaxException {
		Map<String, Object> arguments = new HashMap<>();
		List<ArgumentBuilder<S, ?>> children = commands;
		ArgumentBuilder<S, ?> node = null;
		for (Matcher token = TOKEN.matcher(input); token.find(); children = node.getArguments()) {
			node = next(children, token.group(), arguments, input);
		}
		if (node == null || node.getCommand() == null) throw unknown(input);
		return node.getCommand().run(new CommandContext<>(source, arguments));
	}

	/** Literals are tried before arguments, so that a literal wins over an argument that would read the same word. */
	private ArgumentBuilder<S, ?> next(List<ArgumentBuilder<S, ?>> children, String token, Map<String, Object> arguments, String input) throws CommandSyntaxException {
		for (ArgumentBuilder<S, ?> child : children) {
			if (child instanceof LiteralArgumentBuilder && child.parse(token, arguments)) return child;
		}
		for (ArgumentBuilder<S, ?> child : children) {
			if (!(child instanceof LiteralArgumentBuilder) && child.parse(token, arguments)) return child;
		}
		throw unknown(input);
	}

	private static CommandSyntaxException unknown(String input) {
		return new CommandSyntaxException(() -> "Unknown or incomplete command: " + input);
	}
}
