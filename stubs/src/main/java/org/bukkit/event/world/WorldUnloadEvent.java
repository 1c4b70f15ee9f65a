// Stand-in for Bukkit's WorldUnloadEvent, written for this build from its callers; not the real API.
package org.bukkit.event.world;

import org.bukkit.World;

public class WorldUnloadEvent extends WorldEvent {
	public WorldUnloadEvent(World world) {
		super(Type.WORLD_UNLOAD, world);
	}
}
