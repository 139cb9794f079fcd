// Stand-in for the command library (not served by Maven Central): a single word.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
	private StringArgumentType() {}

	public static StringArgumentType word() {
		return new StringArgumentType();
	}

	@Override
	public String parse(String word) throws CommandSyntaxException {
		if (word.isEmpty()) {
			throw new CommandSyntaxException("Expected a word");
		}
		return word;
	}
}
