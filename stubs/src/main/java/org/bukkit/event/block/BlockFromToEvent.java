// Stand-in for Bukkit's BlockFromToEvent, written for this build from its callers; not the real
// API.
package org.bukkit.event.block;

import org.bukkit.block.Block;

public class BlockFromToEvent extends BlockEvent {
	private final Block toBlock;

	public BlockFromToEvent(Block block, Block toBlock) {
		super(Type.BLOCK_FROMTO, block);
		this.toBlock = toBlock;
	}

	public Block getToBlock() {
		return toBlock;
	}
}
