// Stand-in for brigadier (not served here): a number argument with a minimum.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Parses one whole token; unlike Brigadier's class, it takes no maximum and no StringReader.
 */
public class DoubleArgumentType implements ArgumentType<Double> {
	private final double minimum;

	private DoubleArgumentType(double minimum) {
		this.minimum = minimum;
	}

	public static DoubleArgumentType doubleArg(double min) {
		return new DoubleArgumentType(min);
	}

	public static double getDouble(CommandContext<?> context, String name) {
		return context.getArgument(name, Double.class);
	}

	@Override
	public Double parse(String token) throws CommandSyntaxException {
		double value;
		try {
			value = Double.parseDouble(token);
		} catch (NumberFormatException e) {
			throw new CommandSyntaxException(() -> "Invalid double '" + token + "'");
		}
		if (value < minimum) throw new CommandSyntaxException(() -> "Double must not be less than " + minimum + ", found " + value);
		return value;
	}
}
