// Stand-in for Bukkit's EndermanPickupEvent, written for this build from its callers; not the real API.
package org.bukkit.event.entity;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

public class EndermanPickupEvent extends Event {
	private final Block block;

	public EndermanPickupEvent(Block block) {
		super(Type.ENDERMAN_PICKUP);
		this.block = block;
	}

	public Block getBlock() {
		return block;
	}
}
