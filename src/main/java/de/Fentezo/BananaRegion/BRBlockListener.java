/*
 * Guards blocks against fire, flowing liquids, pistons and players by cancelling Bukkit block
 * events, and adds world names to plugin.checkSign when region signs appear or disappear. Each
 * handler returns at once if the event is already cancelled. It then asks plugin.bananAPI whether
 * a block lies in a protected region, or whether a player or region owner may build there, and
 * reads per-world flags from plugin.protectedWorlds. Signs whose first line matches
 * plugin.signText are handled specially: placing one needs the admin permission and a fence below
 * it, physics updates on one are cancelled, and breaking one adds its world to checkSign one tick
 * later through UpdateTask.
 */
package de.Fentezo.BananaRegion;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockListener;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;

class BRBlockListener extends BlockListener {
	private final BananaRegion plugin;
	
	BRBlockListener(BananaRegion instance) {
		plugin = instance;
	}
	
	public void onBlockIgnite(BlockIgniteEvent event) {
		if(event.isCancelled())
			return;
		
		Block block = event.getBlock();
		// Cancels when the world's ignite flag is false, or when the block is in a protected
		// region whatever that flag says. The map lookup is dereferenced directly, so
		// protectedWorlds needs an entry for each world that fires this event.
		if(!plugin.protectedWorlds.get(block.getWorld().getName()).ignite || plugin.bananAPI.isProtectedRegion(block))
			event.setCancelled(true);
	}
	
	public void onBlockBurn(BlockBurnEvent event) {
		if(event.isCancelled())
			return;
		
		Block block = event.getBlock();
		if(!plugin.protectedWorlds.get(block.getWorld().getName()).fire || plugin.bananAPI.isProtectedRegion(block))
			event.setCancelled(true);
	}
	
	public void onSignChange(SignChangeEvent event) {
		if(event.isCancelled())
			return;
		
		String line = event.getLine(0);
		Player player = event.getPlayer();
		String world = player.getWorld().getName();
		
		// Only signs whose first line equals signText, ignoring case, are checked; other signs
		// pass untouched.
		if(line.equalsIgnoreCase(plugin.signText)) {
			if(!plugin.hasPerm(world, player, "bananaregion.admin")) {
				event.setCancelled(true);
				return;
			}
			
			// getRelative(0, -1, 0) is the block directly beneath the sign. Only a fence or nether
			// fence there lets the sign stand, and then the world is added to checkSign; anything
			// else cancels the sign.
			Material fType = event.getBlock().getRelative(0, -1, 0).getType();
			if(fType == Material.FENCE || fType == Material.NETHER_FENCE)
				plugin.checkSign.add(world);
			else
				event.setCancelled(true);
		}
	}
	
	public void onBlockPhysics(BlockPhysicsEvent event) {
		if(event.isCancelled())
			return;
		
		BlockState state = event.getBlock().getState();
		if(!(state instanceof Sign))
			return;
		
		// Cancelling physics for region signs stops neighbouring block changes from updating them.
		if(((Sign) state).getLine(0).equalsIgnoreCase(plugin.signText))
			event.setCancelled(true);
	}
	
	public void onBlockFromTo(BlockFromToEvent event) {
		if(event.isCancelled())
			return;
		
		// Liquid may flow within a region or out of one, but flow from unprotected ground into a
		// protected block is cancelled.
		if(!plugin.bananAPI.isProtectedRegion(event.getBlock()) && plugin.bananAPI.isProtectedRegion(event.getToBlock()))
			event.setCancelled(true);
	}
	
	public void onBlockPlace(BlockPlaceEvent event) {
		if(event.isCancelled())
			return;
		
		Player player = event.getPlayer();
		Block block = event.getBlock();
		if(!plugin.bananAPI.canBuild(block, player)) {
			player.sendMessage(ChatColor.RED + "[WARNING] You are in a protected area");
			event.setCancelled(true);
		}
	}
	
	public void onBlockBreak(BlockBreakEvent event) {
		if(event.isCancelled())
			return;
		
		Player player = event.getPlayer();
		Block block = event.getBlock();
		
		if(!plugin.bananAPI.canBuild(block, player)) {
			player.sendMessage(ChatColor.RED + "[WARNING] You are in a protected area");
			event.setCancelled(true);
		}
		
		BlockState state = block.getState();
		if(!(state instanceof Sign))
			return;
		
		// A broken region sign's world is added to checkSign one tick later (delay 1L), once the
		// current event handling has returned.
		if(((Sign) state).getLine(0).equalsIgnoreCase(plugin.signText)) 
			plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new UpdateTask(block.getWorld().getName()), 1L);
	}
	
	public void onBlockPistonExtend(BlockPistonExtendEvent event) {
		if(event.isCancelled())
			return;
		
		BlockFace dir = event.getDirection();
		
		// A piston outside every protected region may not push into one. Each pushed block's
		// destination, one step along dir, is checked, and the first protected hit cancels.
		if(!plugin.bananAPI.isProtectedRegion(event.getBlock())) {
			for(Block pushBlock: event.getBlocks()) {
				if(plugin.bananAPI.isProtectedRegion(pushBlock.getRelative(dir))) {
					event.setCancelled(true);
					return;
				}
			}
		} else for(String owner: plugin.bananAPI.getOwners(event.getBlock())) {
			for(Block pushBlock: event.getBlocks()) {
				pushBlock = pushBlock.getRelative(dir);
				if(plugin.bananAPI.isProtectedRegion(pushBlock) && !plugin.bananAPI.canBuild(pushBlock, owner)) {
					event.setCancelled(true);
					return;
				}
			}
		}
	}
	
	public void onBlockPistonRetract(BlockPistonRetractEvent event) {
		if(event.isCancelled())
			return;
		
		// Non-sticky pistons pull nothing back, so only sticky retractions are checked.
		if(!event.isSticky())
			return;
		
		// Inside a region, the pulled block must be buildable for every owner of the piston's
		// region. Outside any region, pulling from a protected block is cancelled.
		if(plugin.bananAPI.isProtectedRegion(event.getBlock())) {
			Block rBlock = event.getRetractLocation().getBlock();
			// Air at the retract location means nothing is pulled, so the retraction is allowed.
			if(rBlock.getType() == Material.AIR)
				return;
			
			for(String owner: plugin.bananAPI.getOwners(event.getBlock()))
				if(plugin.bananAPI.isProtectedRegion(rBlock) && !plugin.bananAPI.canBuild(rBlock, owner)) {
					event.setCancelled(true);
					return;
				}
		} else if(plugin.bananAPI.isProtectedRegion(event.getRetractLocation().getBlock()))
			event.setCancelled(true);
	}
	
	/**
	 * Runnable run on the server thread by the scheduler, which adds its stored world name to
	 * checkSign.
	 */
	private class UpdateTask implements Runnable {
		private final String world;
		
		private UpdateTask(String world) {
			this.world = world;
		}

		@Override
		public void run() {
			plugin.checkSign.add(world);
		}	
	}
}
