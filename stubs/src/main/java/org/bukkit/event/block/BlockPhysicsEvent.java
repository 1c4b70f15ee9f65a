// Stand-in for Bukkit's BlockPhysicsEvent, written for this build from its callers; not the real API.
package org.bukkit.event.block;

import org.bukkit.block.Block;

public class BlockPhysicsEvent extends BlockEvent {
	public BlockPhysicsEvent(Block block) {
		super(Type.BLOCK_PHYSICS, block);
	}
}
