// Stand-in for Bukkit's WorldEvent, written for this build from its callers; not the real API.
package org.bukkit.event.world;

import org.bukkit.World;
import org.bukkit.event.Event;

public class WorldEvent extends Event {
	private final World world;

	public WorldEvent(Type type, World world) {
		super(type);
		this.world = world;
	}

	public World getWorld() {
		return world;
	}
}
