// Stand-in for Bukkit's BlockPistonRetractEvent, written for this build from its callers; not the
// real API: a sticky piston pulls the block two ahead of it.
package org.bukkit.event.block;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

public class BlockPistonRetractEvent extends BlockEvent {
	private final BlockFace direction;
	private final boolean sticky;

	public BlockPistonRetractEvent(Block piston, BlockFace direction, boolean sticky) {
		super(Type.BLOCK_PISTON_RETRACT, piston);
		this.direction = direction;
		this.sticky = sticky;
	}

	public boolean isSticky() {
		return sticky;
	}

	public Location getRetractLocation() {
		return getBlock().getRelative(direction).getRelative(direction).getLocation();
	}
}
