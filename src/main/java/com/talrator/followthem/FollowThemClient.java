/*
 * Fabric client entry point that connects one shared follow manager to the end-of-client-tick
 * event and to client command registration. Each listener is a dynamic proxy of a Fabric callback
 * interface that is loaded by name. The tick proxy forwards its first argument to tick, and the
 * command proxy hands its first argument to CommandRegistrar. Any reflection failure during
 * registration aborts initialization with a RuntimeException.
 */
package com.talrator.followthem;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.fabricmc.api.ClientModInitializer;

public final class FollowThemClient implements ClientModInitializer {
	/**
	 * One instance serves both listeners, so options and targets set by commands take effect on
	 * the next tick.
	 */
	private static final FollowManager FOLLOW_MANAGER = new FollowManager();

	@Override
	public void onInitializeClient() {
		try {
			registerTickHandler();
			registerCommands();
			System.out.println("[Follow Them] Loaded version 2.1.0 for Minecraft 26.2");
		} catch (ReflectiveOperationException exception) {
			throw new RuntimeException("Follow Them could not initialize", exception);
		}
	}

	private static void registerTickHandler() throws ReflectiveOperationException {
		ClassLoader loader = FollowThemClient.class.getClassLoader();
		Class<?> clientTickEvents = Class.forName(
			"net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents", true, loader);
		Class<?> endTickType = Class.forName(
			"net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents$EndTick", true, loader);
		Object event = clientTickEvents.getField("END_CLIENT_TICK").get(null);
		// Object methods are answered locally; any other call forwards its first argument to tick
		// and returns null.
		Object callback = Proxy.newProxyInstance(loader, new Class<?>[] { endTickType }, (proxy, method, arguments) -> {
			if (method.getDeclaringClass() == Object.class) {
				return handleObjectMethod(proxy, method, arguments);
			}
			if (arguments != null && arguments.length > 0) {
				FOLLOW_MANAGER.tick(arguments[0]);
			}
			return null;
		});
		registerEventListener(event, callback);
	}

	private static void registerCommands() throws ReflectiveOperationException {
		ClassLoader loader = FollowThemClient.class.getClassLoader();
		Class<?> registrationType = Class.forName(
			"net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback", true, loader);
		Object event = registrationType.getField("EVENT").get(null);
		Object callback = Proxy.newProxyInstance(loader, new Class<?>[] { registrationType },
			(proxy, method, arguments) -> {
				if (method.getDeclaringClass() == Object.class) {
					return handleObjectMethod(proxy, method, arguments);
				}
				if (arguments != null && arguments.length > 0) {
					CommandRegistrar.register(arguments[0], FOLLOW_MANAGER);
				}
				return null;
			});
		registerEventListener(event, callback);
	}

	/**
	 * Calls Event.register(Object) reflectively, because the callbacks exist only as proxies typed
	 * as Object.
	 */
	private static void registerEventListener(Object event, Object callback) throws ReflectiveOperationException {
		Class<?> eventType = Class.forName("net.fabricmc.fabric.api.event.Event", true,
			FollowThemClient.class.getClassLoader());
		eventType.getMethod("register", Object.class).invoke(event, callback);
	}

	/**
	 * Gives each proxy identity semantics: equals is true only for the same proxy instance, and
	 * hashCode is the identity hash.
	 */
	private static Object handleObjectMethod(Object proxy, Method method, Object[] arguments) {
		return switch (method.getName()) {
			case "toString" -> "FollowThemCallback";
			case "hashCode" -> System.identityHashCode(proxy);
			case "equals" -> proxy == (arguments == null ? null : arguments[0]);
			default -> null;
		};
	}
}
