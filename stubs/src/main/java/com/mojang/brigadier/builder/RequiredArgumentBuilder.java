// Stand-in for brigadier (not served here): a node that reads a named argument.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Map;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
	private final String name;
	private final ArgumentType<T> type;

	public RequiredArgumentBuilder(String name, ArgumentType<T> type) {
		this.name = name;
		this.type = type;
	}

	/** Suggestions are for a client's command line; the console takes none. */
	public RequiredArgumentBuilder<S, T> suggests(SuggestionProvider<S> provider) {
		return this;
	}

	@Override
	public boolean parse(String token, Map<String, Object> arguments) throws CommandSyntaxException {
		arguments.put(name, type.parse(token));
		return true;
	}
}
