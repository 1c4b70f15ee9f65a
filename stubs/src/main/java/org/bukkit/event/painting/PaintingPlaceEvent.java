// Stand-in for Bukkit's PaintingPlaceEvent, written for this build from its callers; not the real API.
package org.bukkit.event.painting;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PaintingPlaceEvent extends Event {
	private final Player player;
	private final Block block;

	public PaintingPlaceEvent(Player player, Block block) {
		super(Type.PAINTING_PLACE);
		this.player = player;
		this.block = block;
	}

	public Player getPlayer() {
		return player;
	}

	public Block getBlock() {
		return block;
	}
}
