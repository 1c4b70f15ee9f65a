// Stand-in for Bukkit's old PluginManager, written for this build from its callers; not the real
// API. It loads plug-ins from a plugin.yml and calls the listeners registered for an event's type,
// by priority, through their on... method for that event.
package org.bukkit.plugin;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final Server server;
	private final Map<String, JavaPlugin> plugins = new LinkedHashMap<String, JavaPlugin>();
	private final List<Registration> registrations = new ArrayList<Registration>();

	public PluginManager(Server server) {
		this.server = server;
	}

	public JavaPlugin getPlugin(String name) {
		return plugins.get(name);
	}

	public Collection<JavaPlugin> getPlugins() {
		return plugins.values();
	}

	public JavaPlugin loadPlugin(InputStream pluginYml) throws ReflectiveOperationException {
		PluginDescriptionFile description = new PluginDescriptionFile(pluginYml);
		JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.initialize(server, description);
		plugins.put(description.getName(), plugin);
		return plugin;
	}

	/**
	 * Unlike Bukkit, there is no enabled-state check: onEnable runs on every call.
	 */
	public void enablePlugin(JavaPlugin plugin) {
		plugin.onEnable();
	}

	public void disablePlugin(JavaPlugin plugin) {
		// Unlike Bukkit, only listener registrations are dropped; scheduled tasks and services
		// stay.
		plugin.onDisable();
		for(Iterator<Registration> it = registrations.iterator(); it.hasNext();)
			if(it.next().plugin == plugin)
				it.remove();
	}

	public void registerEvent(Event.Type type, Listener listener, Event.Priority priority, JavaPlugin plugin) {
		registrations.add(new Registration(type, listener, priority, plugin));
	}

	public void callEvent(Event event) {
		for(Event.Priority priority: Event.Priority.values())
			for(Registration r: new ArrayList<Registration>(registrations))
				if(r.type == event.getType() && r.priority == priority)
					call(r.listener, event);
	}

	private static void call(Listener listener, Event event) {
		for(Method method: listener.getClass().getMethods()) {
			Class<?>[] parameters = method.getParameterTypes();
			if(!method.getName().startsWith("on") || parameters.length != 1 || !parameters[0].isInstance(event))
				continue;
			try {
				method.setAccessible(true);
				method.invoke(listener, event);
			} catch(InvocationTargetException e) {
				// Unlike Bukkit, which logs listener exceptions and goes on, this rethrows them to
				// the caller of callEvent.
				if(e.getCause() instanceof RuntimeException)
					throw (RuntimeException) e.getCause();
				throw new RuntimeException(e.getCause());
			} catch(IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private static class Registration {
		final Event.Type type;
		final Listener listener;
		final Event.Priority priority;
		final JavaPlugin plugin;

		Registration(Event.Type type, Listener listener, Event.Priority priority, JavaPlugin plugin) {
			this.type = type;
			this.listener = listener;
			this.priority = priority;
			this.plugin = plugin;
		}
	}
}
