// Stand-in for Bukkit's WorldLoadEvent, written for this build from its callers; not the real API.
package org.bukkit.event.world;

import org.bukkit.World;

public class WorldLoadEvent extends WorldEvent {
	public WorldLoadEvent(World world) {
		super(Type.WORLD_LOAD, world);
	}
}
