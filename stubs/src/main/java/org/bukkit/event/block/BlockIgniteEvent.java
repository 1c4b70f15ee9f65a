// Stand-in for Bukkit's BlockIgniteEvent, written for this build from its callers; not the real API.
package org.bukkit.event.block;

import org.bukkit.block.Block;

public class BlockIgniteEvent extends BlockEvent {
	public BlockIgniteEvent(Block block) {
		super(Type.BLOCK_IGNITE, block);
	}
}
