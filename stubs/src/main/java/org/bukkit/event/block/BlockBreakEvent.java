// Stand-in for Bukkit's BlockBreakEvent, written for this build from its callers; not the real API.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class BlockBreakEvent extends BlockEvent {
	private final Player player;

	public BlockBreakEvent(Block block, Player player) {
		super(Type.BLOCK_BREAK, block);
		this.player = player;
	}

	public Player getPlayer() {
		return player;
	}
}
