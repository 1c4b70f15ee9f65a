/*
 * Keeps plugin.checkSign and plugin.regionHash in step with loaded worlds and chunks, and stops
 * trees and other structures from growing into protected regions. Loading a chunk that holds a
 * region sign, or loading a world, adds the world name to checkSign. A world load calls
 * plugin.reload() before that add and plugin.restartTasks() after it. Unloading a world drops it
 * from checkSign and regionHash, then restarts the tasks.
 */
package de.Fentezo.BananaRegion;

import org.bukkit.Chunk;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.StructureGrowEvent;
import org.bukkit.event.world.WorldListener;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.event.world.WorldUnloadEvent;

class BRWorldListener extends WorldListener {
	private final BananaRegion plugin;
	
	BRWorldListener(BananaRegion instance) {
		plugin = instance;
	}
	
	public void onChunkLoad(ChunkLoadEvent event) {
		Chunk chunk = event.getChunk();
		// Only tile entities are scanned, and one matching sign is enough, so the loop breaks
		// after the first add.
		for(BlockState bs: chunk.getTileEntities())
			if(bs instanceof Sign && ((Sign) bs).getLine(0).equalsIgnoreCase(plugin.signText)) {
				plugin.checkSign.add(chunk.getWorld().getName());
				break;
			}
	}
	
	public void onWorldLoad(WorldLoadEvent event) {
		String world = event.getWorld().getName();
		if(plugin.debug)
			plugin.log.info(plugin.prefix + "World loaded: " + world);
		plugin.reload();
		plugin.checkSign.add(world);
		plugin.restartTasks();
	}
	
	public void onWorldUnload(WorldUnloadEvent event) {
		String world = event.getWorld().getName();
		if(plugin.debug)
			plugin.log.info(plugin.prefix + "World unloaded: " + world);
		plugin.checkSign.remove(world);
		plugin.regionHash.remove(world);
		plugin.restartTasks();
	}
	
	public void onStructureGrow(StructureGrowEvent event) {
		if(event.isCancelled())
			return;
		
		Block block = event.getLocation().getBlock();
		
		// Growth rooted outside regions is cancelled if any new block lands in a protected region.
		if(!plugin.bananAPI.isProtectedRegion(block)) {
			for(BlockState b: event.getBlocks())
				if(plugin.bananAPI.isProtectedRegion(b.getBlock())) {
					event.setCancelled(true);
					return;
				}
		} else {
			String[] owners = plugin.bananAPI.getOwners(block);
			// With no owners the loop below would run zero times and let everything grow. A
			// one-entry array with a fixed name is substituted, so canBuild is still checked for
			// each new block.
			if(owners.length == 0)
				owners = new String[] {"§"};
			
			// Growth inside a region needs every owner to be able to build on every new block, and
			// the first failure cancels.
			for(String owner: owners)
				for(BlockState b: event.getBlocks()) {
					System.out.print(owner + ": " + plugin.bananAPI.canBuild(b.getBlock(), owner));
					if(!plugin.bananAPI.canBuild(b.getBlock(), owner)) {
					    event.setCancelled(true);
					    return;
				    }
				}
		}
	}
}
