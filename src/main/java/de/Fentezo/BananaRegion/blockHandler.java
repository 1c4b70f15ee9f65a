/*
 * Enforces region and world protection on block events by cancelling them. Fire ignition and
 * burning stop when the world's flag is off or the block lies in a protected region. Placing and
 * breaking stop whenever canBuild refuses the player. Liquid flow and pistons may not carry blocks
 * from outside into a protected region, and a piston inside one may only move blocks where its
 * region's owners can build. Marker signs, whose first line matches signText, need admin rights
 * and a fence beneath them, and queue their world in checkSign. Each handler first returns if an
 * earlier listener already cancelled the event.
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

class blockHandler extends BlockListener {
  
  private final BananaRegion plugin;
  
  blockHandler(BananaRegion instance) {
    plugin = instance;
  }
  
  public void onBlockIgnite(BlockIgniteEvent event) {
    if(event.isCancelled())return;
    Block b = event.getBlock();
    // A protected region blocks ignition even when the world's ignite flag is on; with the flag
    // off, ignition is refused everywhere in that world.
    if(!plugin.protectedWorlds.get(b.getWorld().getName()).ignite || plugin.bananAPI.isProtectedRegion(b))event.setCancelled(true);
  }
  
  public void onBlockBurn(BlockBurnEvent event) {
    if(event.isCancelled())return;
    Block b = event.getBlock();
    if(!plugin.protectedWorlds.get(b.getWorld().getName()).fire || plugin.bananAPI.isProtectedRegion(b))event.setCancelled(true);
  }
  
  public void onSignChange(SignChangeEvent event) {
    if(event.isCancelled())return;
    String line = event.getLine(0);
    Player p = event.getPlayer();
    // The else below pairs with the permission check, so non-admins have a matching sign refused
    // outright and only admins reach the fence test. Signs with any other first line are left
    // alone.
    if(line.equalsIgnoreCase(plugin.signText))
      if(!plugin.hasPerm(p.getWorld().getName(), p, "bananaregion.admin"))
    	  event.setCancelled(true);
      else {
        // The sign must stand directly on a fence or nether fence; otherwise it is refused and
        // its world is not queued in checkSign.
        Material m = event.getBlock().getRelative(0, -1, 0).getType();
        if(m == Material.FENCE || m == Material.NETHER_FENCE)
          plugin.checkSign.add(p.getWorld().getName());
        else
          event.setCancelled(true);
      }
  }
  
  public void onBlockPhysics(BlockPhysicsEvent event) {
    if(event.isCancelled())return;
    BlockState bs = event.getBlock().getState();
    if(!(bs instanceof Sign))return;
    Sign s = (Sign) bs;
    // Physics updates are cancelled for every marker sign, wherever it stands, so the sign block
    // is not changed by updates from its neighbours.
    if(s.getLine(0).equalsIgnoreCase(plugin.signText))
      event.setCancelled(true);
  }
  
  public void onBlockFromTo(BlockFromToEvent event) {
    if(event.isCancelled())return;
    // Only flow that enters a protected region from outside is stopped; flow within a region or
    // out of it is allowed.
    if(!plugin.bananAPI.isProtectedRegion(event.getBlock()))
    	if(plugin.bananAPI.isProtectedRegion(event.getToBlock()))event.setCancelled(true);
  }
  
  public void onBlockPlace(BlockPlaceEvent event) {
    if(event.isCancelled())return;
    Player p = event.getPlayer();
    Block b = event.getBlock();
    // Only canBuild decides here; the world's build flag is not consulted, unlike in the player
    // interaction handler.
    if(!plugin.bananAPI.canBuild(b, p)) {
    	p.sendMessage(ChatColor.RED+"[WARNING] You are in a protected area");
    	event.setCancelled(true);
    }
  }
	
  public void onBlockBreak(BlockBreakEvent event) {
    if(event.isCancelled())return;
    Player p = event.getPlayer();
    Block b = event.getBlock();
    if(!plugin.bananAPI.canBuild(b, p)) {
    	p.sendMessage(ChatColor.RED+"[WARNING] You are in a protected area");
    	event.setCancelled(true);
    }
  }
  
  public void onBlockPistonExtend(BlockPistonExtendEvent event) {
    if(event.isCancelled()) return; 
    BlockFace face = event.getDirection(); 

    // A piston outside any region is stopped if any pushed block would land one step along its
    // direction inside a protected region.
    if (!plugin.bananAPI.isProtectedRegion(event.getBlock())) { 
      for(Block p : event.getBlocks()) {
        if (plugin.bananAPI.isProtectedRegion(p.getRelative(face))) {
          event.setCancelled(true); 
          return;
        } 
      } 
    } else {
	  // A piston inside a region is checked against each owner of that region: it is stopped if
	  // any destination is protected and that owner cannot build there. If getOwners returns no
	  // owners, the push is never stopped.
	  for(String owner : plugin.bananAPI.getOwners(event.getBlock()))
	    for(Block b : event.getBlocks()) {
	      // Replaces the pushed block with its destination, so the checks below test where the
	      // block ends up.
	      b = b.getRelative(face); 
	      if (plugin.bananAPI.isProtectedRegion(b) && !plugin.bananAPI.canBuild(b, owner)){ 
	        event.setCancelled(true); 
	        return; 
	      } 
	    }
    } 
  } 
  
  public void onBlockPistonRetract(BlockPistonRetractEvent event) { 
    if (event.isCancelled()) 
      return; 

    // Non-sticky pistons pull nothing back, so retraction needs no check.
    if (!event.isSticky()){
   	  return;
    }

    if (plugin.bananAPI.isProtectedRegion(event.getBlock())) { 
      Block p = event.getRetractLocation().getBlock(); 
      // Nothing is pulled back from an empty retract location.
      if (p.getType() == Material.AIR) 
   	    return; 
      for(String owner : plugin.bananAPI.getOwners(event.getBlock())) { 
        if (plugin.bananAPI.isProtectedRegion(p) && !plugin.bananAPI.canBuild(p, owner)) { 
          event.setCancelled(true); 
          return; 
        } 
      } 
    } else if (plugin.bananAPI.isProtectedRegion(event.getRetractLocation().getBlock())) { 
      event.setCancelled(true); 
      return; 
    } 
  }
}
