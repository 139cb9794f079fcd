// Stand-in for the command library (not served by Maven Central): holds the registered command
// trees, runs a command line (without its leading slash) and completes its last word.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CommandDispatcher<S> {
	private final LiteralArgumentBuilder<S> root = new LiteralArgumentBuilder<>("");

	public void register(LiteralArgumentBuilder<S> command) {
		root.then(command);
	}

	public int execute(String input) throws CommandSyntaxException {
		Map<String, Object> arguments = new HashMap<>();
		ArgumentBuilder<S, ?> node = walk(input.split(" ", -1), arguments);
		if (node.getCommand() == null) {
			throw new CommandSyntaxException("Incomplete command: " + input);
		}
		return node.getCommand().run(new CommandContext<>(arguments));
	}

	/**
	 * Completes the word after the last space from the literals and the suggestion providers of the
	 * node that the words before it reach; nothing when those words do not parse.
	 */
	public List<String> getCompletionSuggestions(String input) {
		int start = input.lastIndexOf(' ') + 1;
		Map<String, Object> arguments = new HashMap<>();
		List<String> completions = new ArrayList<>();
		try {
			ArgumentBuilder<S, ?> node = walk(start == 0 ? new String[0] : input.substring(0, start - 1).split(" ", -1), arguments);
			String prefix = input.substring(start).toLowerCase(Locale.ROOT);
			for (ArgumentBuilder<S, ?> child : node.getArguments()) {
				if (child instanceof LiteralArgumentBuilder<?> literal) {
					if (literal.getLiteral().toLowerCase(Locale.ROOT).startsWith(prefix)) {
						completions.add(literal.getLiteral());
					}
				} else if (child instanceof RequiredArgumentBuilder<?, ?> argument
					&& argument.getSuggestionsProvider() != null) {
					@SuppressWarnings("unchecked")
					SuggestionProvider<S> provider = (SuggestionProvider<S>) argument.getSuggestionsProvider();
					completions.addAll(provider.getSuggestions(new CommandContext<>(arguments),
						new SuggestionsBuilder(input, start)).join().getList());
				}
			}
		} catch (CommandSyntaxException exception) {
			return List.of();
		}
		completions.sort(String.CASE_INSENSITIVE_ORDER);
		return completions;
	}

	private ArgumentBuilder<S, ?> walk(String[] words, Map<String, Object> arguments) throws CommandSyntaxException {
		ArgumentBuilder<S, ?> node = root;
		for (String word : words) {
			node = child(node, word, arguments);
		}
		return node;
	}

	/**
	 * A literal that matches wins; else the first argument that parses the word. The last parse
	 * error is reported when none does.
	 */
	private ArgumentBuilder<S, ?> child(ArgumentBuilder<S, ?> node, String word, Map<String, Object> arguments)
		throws CommandSyntaxException {
		for (ArgumentBuilder<S, ?> child : node.getArguments()) {
			if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)) {
				return child;
			}
		}
		CommandSyntaxException error = new CommandSyntaxException(
			(node == root ? "Unknown command: " : "Unknown argument: ") + word);
		for (ArgumentBuilder<S, ?> child : node.getArguments()) {
			if (child instanceof RequiredArgumentBuilder<?, ?> argument) {
				try {
					arguments.put(argument.getName(), argument.getType().parse(word));
					return child;
				} catch (CommandSyntaxException exception) {
					error = exception;
				}
			}
		}
		throw error;
	}
}
