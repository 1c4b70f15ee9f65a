// Stand-in for Bukkit's Chunk, written for this build from its callers; not the real API: a
// column of 16x16 blocks whose tile entities are its signs.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;

public class Chunk {
	private final World world;
	private final int x, z;

	Chunk(World world, int x, int z) {
		this.world = world;
		this.x = x;
		this.z = z;
	}

	public World getWorld() {
		return world;
	}

	public BlockState[] getTileEntities() {
		List<BlockState> states = new ArrayList<BlockState>();
		for(Block block: world.blocks.values()) {
			if(block.getX() >> 4 != x || block.getZ() >> 4 != z)
				continue;
			BlockState state = block.getState();
			if(state instanceof Sign)
				states.add(state);
		}
		return states.toArray(new BlockState[0]);
	}
}
