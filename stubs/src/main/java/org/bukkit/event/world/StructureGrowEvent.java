// Stand-in for Bukkit's StructureGrowEvent, written for this build from its callers; not the real API.
package org.bukkit.event.world;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.BlockState;
import org.bukkit.event.Event;

public class StructureGrowEvent extends Event {
	private final Location location;
	private final List<BlockState> blocks;

	public StructureGrowEvent(Location location, List<BlockState> blocks) {
		super(Type.STRUCTURE_GROW);
		this.location = location;
		this.blocks = blocks;
	}

	public Location getLocation() {
		return location;
	}

	public List<BlockState> getBlocks() {
		return blocks;
	}
}
