package de.Fentezo.BananaRegion;

import org.bukkit.Chunk;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.WorldListener;
import org.bukkit.event.world.WorldLoadEvent;

class chunkHandler extends WorldListener {

	private final BananaRegion plugin;
  
	chunkHandler(BananaRegion instance) {
		plugin = instance;
	}
  
	/**
	 * One sign whose first line matches signText is enough to queue the world in checkSign, so the
	 * scan stops at the first match.
	 */
	public void onChunkLoad(ChunkLoadEvent event) {
		Chunk c = event.getChunk();
		for(BlockState bs : c.getTileEntities()) {
			if(!(bs instanceof Sign))continue;
			Sign s = (Sign) bs;
			String line = s.getLine(0);
			if(line.equalsIgnoreCase(plugin.signText)) {
				plugin.checkSign.add(c.getWorld().getName());
				break;
			}
		}
	}
  
	public void onWorldLoad(WorldLoadEvent event) {
		plugin.log.info(plugin.prefix+"New world loaded: "+event.getWorld().getName());
		// reload() runs for every loaded world, including worlds loaded after startup.
		plugin.reload();
	}
}
