// Stand-in for Bukkit's BlockBurnEvent, written for this build from its callers; not the real API.
package org.bukkit.event.block;

import org.bukkit.block.Block;

public class BlockBurnEvent extends BlockEvent {
	public BlockBurnEvent(Block block) {
		super(Type.BLOCK_BURN, block);
	}
}
