// Stand-in for the command library (not served by Maven Central): the parsed arguments that a
// command runs with.
package com.mojang.brigadier.context;

import java.util.Map;

public class CommandContext<S> {
	private final Map<String, Object> arguments;

	public CommandContext(Map<String, Object> arguments) {
		this.arguments = arguments;
	}

	public <V> V getArgument(String name, Class<V> type) {
		Object value = arguments.get(name);
		if (!type.isInstance(value)) {
			throw new IllegalArgumentException("No argument '" + name + "' of type " + type.getSimpleName());
		}
		return type.cast(value);
	}
}
