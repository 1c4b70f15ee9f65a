/*
 * Stops players from using blocks and buckets where they may not build. onPlayerInteract looks
 * only at clicks on blocks and, using plugin.bananAPI and plugin.protectedWorlds, refuses two
 * kinds of use. Non-admins may not use a minecart in hand outside regions in worlds whose build
 * flag is false. Non-builders may not use region blocks, except wooden doors, wooden pressure
 * plates and fence gates. The bucket handlers refuse filling or emptying by a non-builder unless
 * the block is outside protected regions in a world whose build flag is true, and filling is also
 * let through for a milk bucket.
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
import org.bukkit.inventory.ItemStack;

public class BREventListener extends PlayerListener {
	private final BananaRegion plugin;
	
	public BREventListener(BananaRegion instance) {
		plugin = instance;
	}
	
	public void onPlayerInteract(PlayerInteractEvent event) {
		if(event.isCancelled())
			return;
		
		Action action = event.getAction();
		// Air clicks return here, so clicked refers to a block below.
		if(action == Action.LEFT_CLICK_AIR || action == Action.RIGHT_CLICK_AIR)
			return;
		
		Player player = event.getPlayer();
		Block clicked = event.getClickedBlock();
		Material type = clicked.getType();
		boolean isRegion = plugin.bananAPI.isRegion(clicked);
		ItemStack stack = player.getItemInHand();
		Material mat;
		// An empty hand or a zero-size stack leaves mat null, which matches none of the minecart
		// types.
		if(stack != null && stack.getAmount() >= 1)
			mat = stack.getType();
		else
			mat = null;
		stack = null;
		String world = clicked.getWorld().getName();
		
		// Since && binds tighter than ||, this cancels in either of two cases. The first is
		// outside a region, with the world's build flag off, no admin permission and a minecart
		// type in hand. The second is inside a region, with no build right, on a block that is not
		// a wooden door, wooden plate or fence gate.
		if(!isRegion && !plugin.protectedWorlds.get(world).build && !plugin.hasPerm(world, player, "bananaregion.admin") && (mat == Material.MINECART || mat == Material.STORAGE_MINECART || mat == Material.POWERED_MINECART)
				|| isRegion && !plugin.bananAPI.canBuild(clicked, player) && type != Material.WOODEN_DOOR && type != Material.WOOD_PLATE && type != Material.FENCE_GATE
				) {
			player.sendMessage(ChatColor.RED + "[WARNING] You are in a protected area");
			event.setCancelled(true);
		}
	}

	public void onPlayerBucketFill(PlayerBucketFillEvent event) {
		if(event.isCancelled())
			return;
		
		Player player = event.getPlayer();
		Block block = event.getBlockClicked();
		
		if(!plugin.bananAPI.canBuild(block, player)) {
			// Outside protected regions, a true build flag lets the fill through. Otherwise only a
			// milk bucket escapes the refusal.
			if(!plugin.bananAPI.isProtectedRegion(block) && plugin.protectedWorlds.get(block.getWorld().getName()).build)
				return;
			
			if(event.getBucket() == Material.MILK_BUCKET)
				return;
			
			player.sendMessage(ChatColor.RED + "[WARNING] You are in a protected area");
			event.setCancelled(true);
		}
	}
	
	public void onPlayerBucketEmpty(PlayerBucketEmptyEvent event) {
		if(event.isCancelled())
			return;
		
		Player player = event.getPlayer();
		Block block = event.getBlockClicked();
		
		if(!plugin.bananAPI.canBuild(block, player)) {
			// Same exception as filling, with no milk case, so emptying inside a region without
			// build rights is refused.
			if(!plugin.bananAPI.isProtectedRegion(block) && plugin.protectedWorlds.get(block.getWorld().getName()).build)
				return;
			
			player.sendMessage(ChatColor.RED + "[WARNING] You are in a protected area");
			event.setCancelled(true);
		}
	}
}
