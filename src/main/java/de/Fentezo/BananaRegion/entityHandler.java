/*
 * Shields players and protected blocks from entities. A player standing in a protected region
 * where canBuild allows them is spared damage and cannot be targeted. Enderman pickup and
 * placement are refused when the world's enderman flag is off or the block is protected.
 * Explosions are cancelled whole when the world's explosion flag is off or they start in a
 * protected region, and otherwise when any block they would destroy is protected.
 */
package de.Fentezo.BananaRegion;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EndermanPickupEvent;
import org.bukkit.event.entity.EndermanPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityListener;
import org.bukkit.event.entity.EntityTargetEvent;

class entityHandler extends EntityListener {

	private BananaRegion plugin;
	
	entityHandler(BananaRegion instance) {
		this.plugin = instance;
	}

	public void onEntityDamage(EntityDamageEvent event) {
		if(event.isCancelled())
			return;
		Entity e = event.getEntity();
		if(e instanceof Player) {
			Player p = (Player) e;
			Block b = p.getLocation().getBlock();
			// Both tests must pass: a player in a protected region who cannot build there still
			// takes damage.
			if(plugin.bananAPI.isProtectedRegion(b))
				if(plugin.bananAPI.canBuild(b, p))
					event.setCancelled(true);
		}
	}
  
	public void onEndermanPickup(EndermanPickupEvent event) {
		if(event.isCancelled())return;
		Block b = event.getBlock();
		if(!plugin.protectedWorlds.get(b.getWorld().getName()).enderman || plugin.bananAPI.isProtectedRegion(b))
			event.setCancelled(true);
	}
  
	public void onEndermanPlace(EndermanPlaceEvent event) {
		if(event.isCancelled())return;
		Block b = event.getLocation().getBlock();
		if(!plugin.protectedWorlds.get(b.getWorld().getName()).enderman || plugin.bananAPI.isProtectedRegion(b))
			event.setCancelled(true);
	}
  
	public void onEntityExplode(EntityExplodeEvent event) {
		if(event.isCancelled())return;
		Block b = event.getLocation().getBlock();
		// Example: a creeper outside any region in a world with explosions enabled is cancelled if
		// even one of its destroyed blocks lies in a protected region; the explosion is never
		// trimmed, only cancelled whole.
		if(plugin.protectedWorlds.get(b.getWorld().getName()).explosion && !plugin.bananAPI.isProtectedRegion(b)) {
			for(Block b2 : event.blockList())
				if(plugin.bananAPI.isProtectedRegion(b2)) {
					event.setCancelled(true);
					return;
				}
		} else
			event.setCancelled(true);
	}
  
	public void onEntityTarget(EntityTargetEvent event) {
		if(event.isCancelled()) return;
		Entity e = event.getTarget();
		if(!(e instanceof Player)) return;
		Block b = e.getLocation().getBlock();
		if(plugin.bananAPI.isProtectedRegion(b))
			if(plugin.bananAPI.canBuild(b, (Player) e))
				event.setCancelled(true);
	}
}
