// Stand-in for Bukkit's Entity, written for this build from its callers; not the real API.
package org.bukkit.entity;

import org.bukkit.Location;

public class Entity {
	private Location location;

	public Entity(Location location) {
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}

	public void teleport(Location location) {
		this.location = location;
	}
}
