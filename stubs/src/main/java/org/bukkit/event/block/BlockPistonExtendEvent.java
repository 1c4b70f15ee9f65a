// Stand-in for Bukkit's BlockPistonExtendEvent, written for this build from its callers; not the
// real API: the piston, its direction and the blocks it pushes.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

public class BlockPistonExtendEvent extends BlockEvent {
	private final BlockFace direction;
	private final List<Block> blocks;

	public BlockPistonExtendEvent(Block piston, BlockFace direction, List<Block> blocks) {
		super(Type.BLOCK_PISTON_EXTEND, piston);
		this.direction = direction;
		this.blocks = blocks;
	}

	public BlockFace getDirection() {
		return direction;
	}

	public List<Block> getBlocks() {
		return blocks;
	}
}
