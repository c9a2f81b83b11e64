// Stand-in for brigadier (not served here): suggests the values of an argument.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.CommandContext;

import java.util.Collection;

@FunctionalInterface
public interface SuggestionProvider<S> {
	Collection<String> getSuggestions(CommandContext<S> context);
}
