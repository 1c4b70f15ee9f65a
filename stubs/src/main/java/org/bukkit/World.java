// Stand-in for Bukkit's World, written for this build from its callers; not the real API. Blocks
// that were never set are AIR; one position always gives the same Block.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.block.Block;

public class World {
	private final String name;
	final Map<String, Block> blocks = new HashMap<String, Block>();

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Block getBlockAt(int x, int y, int z) {
		String key = new StringBuilder().append(x).append(",").append(y).append(",").append(z).toString();
		Block block = blocks.get(key);
		if(block == null) {
			block = new Block(this, x, y, z);
			blocks.put(key, block);
		}
		return block;
	}

	public Chunk getChunkAt(Block block) {
		return new Chunk(this, block.getX() >> 4, block.getZ() >> 4);
	}

	// A chunk is loaded when it holds a block that was set.
	public Chunk[] getLoadedChunks() {
		Set<String> seen = new HashSet<String>();
		List<Chunk> chunks = new ArrayList<Chunk>();
		for(Block block: blocks.values())
			if(block.getType() != Material.AIR && seen.add((block.getX() >> 4) + "," + (block.getZ() >> 4)))
				chunks.add(getChunkAt(block));
		return chunks.toArray(new Chunk[0]);
	}
}
