/*
 * Guards player clicks on blocks and bucket use. An action is refused with a warning only when
 * canBuild rejects the player and either the block is in a protected region or the world's build
 * flag is off. Doors, wooden pressure plates and fence gates can always be used.
 */
package de.Fentezo.BananaRegion;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerListener;

public class eventHandler extends PlayerListener {
	
	private final BananaRegion plugin;

	public eventHandler (BananaRegion instance){
    	plugin = instance;
    }
	
	public void onPlayerInteract(PlayerInteractEvent event) {
		if(event.isCancelled())return;
		Action a = event.getAction();
		// Clicks into air carry no clicked block, so they return before getClickedBlock is used.
		if(a == Action.LEFT_CLICK_AIR || a == Action.RIGHT_CLICK_AIR)return;
		Block b = event.getClickedBlock();
		Material m = b.getType();
		if(m == Material.WOODEN_DOOR || m == Material.WOOD_PLATE || m == Material.FENCE_GATE)return;
		Player p = event.getPlayer();
		// Example: a player who cannot build, clicking an unprotected block in a world whose build
		// flag is on, is let through; the same click with the flag off is refused.
		if(!plugin.bananAPI.canBuild(b, p))
			if(plugin.bananAPI.isProtectedRegion(b) || !plugin.protectedWorlds.get(b.getWorld().getName()).build) {
				p.sendMessage(ChatColor.RED+"[WARNING] You are in a protected area");
				event.setCancelled(true);
			}
	}
    
	public void onPlayerBucketFill(PlayerBucketFillEvent event) {
		if(event.isCancelled())return;
	    Player p = event.getPlayer();
	    Block b = event.getBlockClicked();
		if(!plugin.bananAPI.canBuild(b, p)) {
			// Same rule as onPlayerInteract written as an early return: outside regions, a world
			// with the build flag on lets the bucket be filled.
			if(!plugin.bananAPI.isProtectedRegion(b))
				if(plugin.protectedWorlds.get(b.getWorld().getName()).build)
					return;
			p.sendMessage(ChatColor.RED+"[WARNING] You are in a protected area");
			event.setCancelled(true);
		}
	}

	public void onPlayerBucketEmpty(PlayerBucketEmptyEvent event) {
		if(event.isCancelled())return;
	    Player p = event.getPlayer();
	    Block b = event.getBlockClicked();
		if(!plugin.bananAPI.canBuild(b, p)) {
			// Emptying follows the same rule as filling, tested on the clicked block.
			if(!plugin.bananAPI.isProtectedRegion(b))
				if(plugin.protectedWorlds.get(b.getWorld().getName()).build)
					return;
			p.sendMessage(ChatColor.RED+"[WARNING] You are in a protected area");
			event.setCancelled(true);
		}
	}
}
