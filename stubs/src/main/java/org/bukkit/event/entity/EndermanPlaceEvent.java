// Stand-in for Bukkit's EndermanPlaceEvent, written for this build from its callers; not the real API.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.event.Event;

public class EndermanPlaceEvent extends Event {
	private final Location location;

	public EndermanPlaceEvent(Location location) {
		super(Type.ENDERMAN_PLACE);
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}
}
