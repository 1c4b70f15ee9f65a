// Stand-in for Bukkit's BlockState, written for this build from its callers; not the real API.
package org.bukkit.block;

import org.bukkit.World;

public class BlockState {
	final Block block;

	BlockState(Block block) {
		this.block = block;
	}

	public Block getBlock() {
		return block;
	}

	public World getWorld() {
		return block.getWorld();
	}
}
