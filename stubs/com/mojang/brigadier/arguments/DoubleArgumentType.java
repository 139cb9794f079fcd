// Stand-in for the command library (not served by Maven Central): a decimal number within bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class DoubleArgumentType implements ArgumentType<Double> {
	private final double minimum;
	private final double maximum;

	private DoubleArgumentType(double minimum, double maximum) {
		this.minimum = minimum;
		this.maximum = maximum;
	}

	public static DoubleArgumentType doubleArg(double min, double max) {
		return new DoubleArgumentType(min, max);
	}

	@Override
	public Double parse(String word) throws CommandSyntaxException {
		if (!word.matches("-?(\\d+\\.?\\d*|\\.\\d+)")) {
			throw new CommandSyntaxException("Expected a number, found '" + word + "'");
		}
		double value = Double.parseDouble(word);
		// Brigadier itself reports this as "Double must not be less/more than" the bound, so this
		// stub's message is its own.
		if (value < minimum || value > maximum) {
			throw new CommandSyntaxException("Number must be between " + minimum + " and " + maximum + ", found " + word);
		}
		return value;
	}
}
