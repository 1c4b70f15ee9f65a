/*
 * Protects players and region blocks from events driven by entities: damage, mob targeting,
 * endermen, explosions and paintings. Each handler skips events that are already cancelled. It
 * then consults plugin.bananAPI for region membership and build rights, and plugin.protectedWorlds
 * for per-world flags, cancelling the event when a check fails. In this listener, players get the
 * red warning only when their own painting place or break is refused.
 */
package de.Fentezo.BananaRegion;

import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EndermanPickupEvent;
import org.bukkit.event.entity.EndermanPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityListener;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.painting.PaintingBreakByEntityEvent;
import org.bukkit.event.painting.PaintingBreakEvent;
import org.bukkit.event.painting.PaintingPlaceEvent;

class BREntityListener extends EntityListener {
	private BananaRegion plugin;
	
	BREntityListener(BananaRegion plugin) {
		this.plugin = plugin;
	}
	
	public void onEntityDamage(EntityDamageEvent event) {
		if(event.isCancelled())
			return;
		
		Entity entity = event.getEntity();
		if(!(entity instanceof Player))
			return;
		
		Player player = (Player) entity;
		Block block = player.getLocation().getBlock();
		
		// A player standing in a protected region where they may build takes no damage. A player
		// without build rights in the same region still does.
		if(plugin.bananAPI.isProtectedRegion(block) && plugin.bananAPI.canBuild(block, player))
			event.setCancelled(true);
	}
	
	public void onEndermanPickup(EndermanPickupEvent event) {
		if(event.isCancelled())
			return;
		
		Block block = event.getBlock();
		// Endermen may not take blocks when the world's enderman flag is false, or from any
		// protected region.
		if(!plugin.protectedWorlds.get(block.getWorld().getName()).enderman || plugin.bananAPI.isProtectedRegion(block))
			event.setCancelled(true);
	}
	
	public void onEndermanPlace(EndermanPlaceEvent event) {
		if(event.isCancelled())
			return;
		
		Block block = event.getLocation().getBlock();
		// Placement uses the same rule as pickup, checked at the target location.
		if(!plugin.protectedWorlds.get(block.getWorld().getName()).enderman || plugin.bananAPI.isProtectedRegion(block))
			event.setCancelled(true);
	}
	
	public void onEntityExplode(EntityExplodeEvent event) {
		if(event.isCancelled())
			return;
		
		Block block = event.getLocation().getBlock();
		// The explosion centre is checked first. If it is allowed, each block in the blast list is
		// checked, and a single protected block cancels the whole explosion rather than shortening
		// the list.
		if(!plugin.protectedWorlds.get(block.getWorld().getName()).explosion || plugin.bananAPI.isProtectedRegion(block))
			event.setCancelled(true);
		else {
			for(Block bBlock: event.blockList())
				if(plugin.bananAPI.isProtectedRegion(bBlock)) {
					event.setCancelled(true);
					return;
				}
		}
	}
	
	public void onEntityTarget(EntityTargetEvent event) {
		if(event.isCancelled())
			return;
		
		Entity entity = event.getTarget();
		if(!(entity instanceof Player))
			return;
		
		Block block = entity.getLocation().getBlock();
		// Mirrors the damage rule: mobs lose their target when the target is a player standing
		// where they may build inside a protected region.
		if(plugin.bananAPI.isProtectedRegion(block) && plugin.bananAPI.canBuild(block, (Player) entity))
			event.setCancelled(true);
	}

	public void onPaintingPlace(PaintingPlaceEvent event) {
		if(event.isCancelled())
			return;
		
		Player player = event.getPlayer();
		Block block = event.getBlock();
		if(!plugin.bananAPI.canBuild(block, player)) {
			player.sendMessage(ChatColor.RED + "[WARNING] You are in a protected area");
			event.setCancelled(true);
		}
	}
	
	public void onPaintingBreak(PaintingBreakEvent event) {
		if(event.isCancelled())
			return;
		
		Block block = event.getPainting().getLocation().getBlock();
		
		// Removal by an entity is allowed only for a player who can build at the painting's block,
		// and any other remover cancels. Breaks with no remover entity are cancelled inside a
		// protected region or when the world's build flag is false.
		if(event instanceof PaintingBreakByEntityEvent) {
			Entity entity = ((PaintingBreakByEntityEvent) event).getRemover();
			if(entity instanceof Player) {
				Player player = (Player) entity;
				if(plugin.bananAPI.canBuild(block, player))
					return;
				
				player.sendMessage(ChatColor.RED + "[WARNING] You are in a protected area");
			}
			
			event.setCancelled(true);
		} else if(plugin.bananAPI.isProtectedRegion(block) || !plugin.protectedWorlds.get(block.getWorld().getName()).build)
			event.setCancelled(true);
	}
}
