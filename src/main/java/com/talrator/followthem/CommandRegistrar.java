/*
 * Builds and registers the client-side /follow and /unfollow command trees without compiling
 * against the command libraries. Every class and method is looked up by name through reflection,
 * and each Command or SuggestionProvider callback is a dynamic proxy that forwards to a small
 * lambda. register assembles the literal and argument builders, and booleanOption supplies the
 * three matching on/off/toggle subtrees. Every callback ends in a call on the shared
 * FollowManager, with typed arguments read back through readArgument.
 */
package com.talrator.followthem;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Registers the client commands through reflection. The argument builders are
 * driven through the non-generic ArgumentBuilder methods, and the Command and
 * SuggestionProvider implementations are created as proxy instances for the
 * runtime-resolved types.
 */
final class CommandRegistrar {
    private CommandRegistrar() {}

    static void register(Object dispatcher, FollowManager manager) {
        try {
            // Every type is resolved through the loader that loaded this class, and the proxies
            // are created with that same loader, so they implement the same interface classes that
            // are looked up here.
            ClassLoader loader = CommandRegistrar.class.getClassLoader();
            Class<?> clientCommands = Class.forName("net.fabricmc.fabric.api.client.command.v2.ClientCommands", true, loader);
            Class<?> stringArgumentType = Class.forName("com.mojang.brigadier.arguments.StringArgumentType", true, loader);
            Class<?> doubleArgumentType = Class.forName("com.mojang.brigadier.arguments.DoubleArgumentType", true, loader);
            Class<?> argumentType = Class.forName("com.mojang.brigadier.arguments.ArgumentType", true, loader);
            Class<?> commandType = Class.forName("com.mojang.brigadier.Command", true, loader);
            Class<?> suggestionProviderType = Class.forName("com.mojang.brigadier.suggestion.SuggestionProvider", true, loader);
            Class<?> argumentBuilderType = Class.forName("com.mojang.brigadier.builder.ArgumentBuilder", true, loader);
            Class<?> literalArgumentBuilderType = Class.forName("com.mojang.brigadier.builder.LiteralArgumentBuilder", true, loader);

            Method literal = clientCommands.getMethod("literal", String.class);
            Method argument = clientCommands.getMethod("argument", String.class, argumentType);
            Method stringWord = stringArgumentType.getMethod("word");
            Method doubleArg = doubleArgumentType.getMethod("doubleArg", double.class, double.class);
            // executes and then are taken from the ArgumentBuilder base class, so one Method
            // object serves both literal and required-argument builders; invoke dispatches to the
            // runtime subclass.
            Method executes = argumentBuilderType.getMethod("executes", commandType);
            Method then = argumentBuilderType.getMethod("then", argumentBuilderType);

            // The bare /follow only shows help and returns 0, while the subcommands that act
            // return 1.
            Object root = literal.invoke(null, "follow");
            executes.invoke(root, commandProxy(loader, commandType, ctx -> {
                manager.showHelp();
                return 0;
            }));

            // word() accepts a single token without spaces, which is read back later as a String
            // under the same name "player".
            Object playerArgument = argument.invoke(null, "player", stringWord.invoke(null));
            Object suggest = suggestionProxy(loader, suggestionProviderType, manager);
            // suggests is declared on the required-argument builder subclass, not on
            // ArgumentBuilder, so it is looked up on the runtime class of playerArgument.
            playerArgument.getClass().getMethod("suggests", suggestionProviderType).invoke(playerArgument, suggest);
            executes.invoke(playerArgument, commandProxy(loader, commandType, ctx -> {
                manager.start(readArgument(ctx, "player", String.class));
                return 1;
            }));
            // Brigadier's then builds the child node at the moment it is attached, so suggests and
            // executes must already be set on playerArgument; anything added to it after this call
            // would not reach the tree.
            then.invoke(root, playerArgument);

            then.invoke(root, booleanOption("camera", loader, literal, executes, then, commandType, manager));
            then.invoke(root, booleanOption("sprint", loader, literal, executes, then, commandType, manager));
            then.invoke(root, booleanOption("jump", loader, literal, executes, then, commandType, manager));

            Object distance = literal.invoke(null, "distance");
            executes.invoke(distance, commandProxy(loader, commandType, ctx -> {
                manager.feedback("Usage: /follow distance <0.5-16>");
                return 0;
            }));
            // doubleArg(0.5, 16) makes the parser reject values outside the range FollowConfig
            // clamps to, so /follow distance 20 fails to parse instead of running the command.
            Object blocks = argument.invoke(null, "blocks", doubleArg.invoke(null, 0.5D, 16.0D));
            executes.invoke(blocks, commandProxy(loader, commandType, ctx -> {
                manager.setStopDistance(readArgument(ctx, "blocks", Double.class));
                return 1;
            }));
            then.invoke(distance, blocks);
            then.invoke(root, distance);

            Object options = literal.invoke(null, "options");
            executes.invoke(options, commandProxy(loader, commandType, ctx -> {
                manager.showOptions();
                return 1;
            }));
            then.invoke(root, options);

            Object help = literal.invoke(null, "help");
            executes.invoke(help, commandProxy(loader, commandType, ctx -> {
                manager.showHelp();
                return 1;
            }));
            then.invoke(root, help);

            // unfollow is built as a separate literal and registered as its own root, so it is
            // typed as /unfollow, not as /follow unfollow.
            Object unfollow = literal.invoke(null, "unfollow");
            executes.invoke(unfollow, commandProxy(loader, commandType, ctx -> {
                manager.stop("Stopped following.", true);
                return 1;
            }));

            // register is resolved on the dispatcher's runtime class with the
            // LiteralArgumentBuilder parameter type. Because registration builds each root, every
            // then call must come before this.
            Method register = dispatcher.getClass().getMethod("register", literalArgumentBuilderType);
            register.invoke(dispatcher, root);
            register.invoke(dispatcher, unfollow);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not register Follow Them commands", e);
        }
    }

    /**
     * Produces the literal name with the children on, off and toggle. The bare name shows the
     * current value, on and off pass true or false, and toggle passes null to setBooleanOption.
     * Each lambda captures name, so one method serves camera, sprint and jump.
     */
    private static Object booleanOption(String name, ClassLoader loader, Method literal, Method executes, Method then, Class<?> commandType, FollowManager manager) throws ReflectiveOperationException {
        Object option = literal.invoke(null, name);
        executes.invoke(option, commandProxy(loader, commandType, ctx -> {
            manager.showBooleanOption(name);
            return 1;
        }));
        Object on = literal.invoke(null, "on");
        executes.invoke(on, commandProxy(loader, commandType, ctx -> {
            manager.setBooleanOption(name, true);
            return 1;
        }));
        then.invoke(option, on);
        Object off = literal.invoke(null, "off");
        executes.invoke(off, commandProxy(loader, commandType, ctx -> {
            manager.setBooleanOption(name, false);
            return 1;
        }));
        then.invoke(option, off);
        Object toggle = literal.invoke(null, "toggle");
        executes.invoke(toggle, commandProxy(loader, commandType, ctx -> {
            manager.setBooleanOption(name, null);
            return 1;
        }));
        then.invoke(option, toggle);
        return option;
    }

    private static Object suggestionProxy(ClassLoader loader, Class<?> type, FollowManager manager) {
        return Proxy.newProxyInstance(loader, new Class<?>[]{type}, (proxy, method, args) -> {
            // Object methods are answered locally; without this, hashCode or equals would reach
            // the null fallback below.
            if (method.getDeclaringClass() == Object.class) return handleObjectMethod(proxy, method, args, "FollowThemSuggestions");
            // getSuggestions receives the command context and the suggestions builder. Only the
            // builder (the second argument) is forwarded, and the manager's result is returned
            // unchanged as the provider's result.
            if (method.getName().equals("getSuggestions") && args != null && args.length == 2) {
                return manager.completePlayerSuggestions(args[1]);
            }
            return null;
        });
    }

    private static Object commandProxy(ClassLoader loader, Class<?> type, CommandAction action) {
        return Proxy.newProxyInstance(loader, new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) return handleObjectMethod(proxy, method, args, "FollowThemCommand");
            // Command.run takes one context argument, and the action's int becomes the command
            // result. A checked exception from the action that run does not declare reaches the
            // caller wrapped in UndeclaredThrowableException, as with any proxy.
            if (method.getName().equals("run") && args != null && args.length == 1) return action.run(args[0]);
            return 0;
        });
    }

    /**
     * Of the Object methods, only toString, hashCode and equals are routed to a proxy handler.
     * They get identity semantics: equals is true only for the same proxy instance, and hashCode
     * is the identity hash.
     */
    private static Object handleObjectMethod(Object proxy, Method method, Object[] args, String name) {
        return switch (method.getName()) {
            case "toString" -> name;
            case "hashCode" -> System.identityHashCode(proxy);
            case "equals" -> proxy == (args == null ? null : args[0]);
            default -> null;
        };
    }

    /**
     * Calls CommandContext.getArgument(name, type) reflectively. type.cast throws
     * ClassCastException if the stored value has another type, such as asking for Double on the
     * player argument.
     */
    private static <T> T readArgument(Object context, String name, Class<T> type) throws ReflectiveOperationException {
        Method method = context.getClass().getMethod("getArgument", String.class, Class.class);
        return type.cast(method.invoke(context, name, type));
    }

    /**
     * run may throw any Exception, so command lambdas can call readArgument without wrapping its
     * checked reflective exceptions.
     */
    @FunctionalInterface
    private interface CommandAction {
        int run(Object context) throws Exception;
    }
}
