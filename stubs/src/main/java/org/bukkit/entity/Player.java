// Stand-in for Bukkit's Player, written for this build from its callers; not the real API. A
// player has the permissions granted when joining; what it is sent is printed and kept.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;

public class Player extends Entity implements CommandSender, OfflinePlayer {
	private final String name;
	private final Set<String> permissions;
	private final List<String> messages = new ArrayList<String>();
	private Block targetBlock;
	private ItemStack itemInHand;

	public Player(String name, Location location, String... permissions) {
		super(location);
		this.name = name;
		this.permissions = new HashSet<String>(Arrays.asList(permissions));
		targetBlock = location.getBlock();
	}

	public String getName() {
		return name;
	}

	public World getWorld() {
		return getLocation().getWorld();
	}

	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}

	public void sendMessage(String message) {
		System.out.println(new StringBuilder("[").append(name).append("] ").append(message).toString());
		messages.add(message);
	}

	public List<String> getMessages() {
		return messages;
	}

	// The real method stops at the first block not in transparent; here it is the block set by
	// setTargetBlock.
	public Block getTargetBlock(HashSet<Byte> transparent, int maxDistance) {
		return targetBlock;
	}

	public void setTargetBlock(Block targetBlock) {
		this.targetBlock = targetBlock;
	}

	public ItemStack getItemInHand() {
		return itemInHand;
	}

	public void setItemInHand(ItemStack itemInHand) {
		this.itemInHand = itemInHand;
	}
}
