/*
 * Answers read-only queries for other plugins about the rented columns stored in the plugin's
 * regionHash. A region key is "world.x,z" built from the block's column, so the Y level is
 * ignored; for example, a block at x 10, z -5 in "world" gives "world.10,-5". Owner sets can hold
 * the markers §free§, meaning anyone may build, and §admin§, which getOwners leaves out. Every
 * query writes the world's map into the shared worldRegions field before reading it.
 */
package de.Fentezo.BananaRegion;

import java.util.HashMap;
import java.util.HashSet;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class BananaRegion_API {
	/**
	 * getVersion is built from these two values by parsing "1.1".
	 */
	private final short major = 1, minor = 1;
	private final double version;
	private final BananaRegion plugin;
	private HashMap<String, HashSet<String>> worldRegions;
	
	BananaRegion_API(BananaRegion plugin) {
		this.plugin = plugin;
		version = Double.parseDouble(this.major + "." + this.minor);
	}
	
	public double getVersion() {
		return this.version;
	}
	
	public int getMajor() {
		return major;
	}
	
	public int getMinor() {
		return minor;
	}
	
	/**
	 * Checks in order: admins always pass, a world with no region map denies, a stored column
	 * allows the free marker or the player's lowercase name cut to 15 characters, and any other
	 * column falls back to the world's build setting.
	 */
	public boolean canBuild(Block block, Player player) {
		String world = block.getWorld().getName();
		if(plugin.hasPerm(world, player, "bananaregion.admin"))
			return true;
		worldRegions = plugin.regionHash.get(world);
		if(worldRegions == null)
			return false;
		String hash = new StringBuilder(world).append(".").append(
				block.getX()).append(",").append(block.getZ()).toString();
		if(worldRegions.containsKey(hash)) {
			HashSet<String> allowed = worldRegions.get(hash);
			if(allowed.contains("§free§"))
				return true;
			String playername = player.getName().toLowerCase();
			if (playername.length() > 15)
				playername = playername.substring(0, 15);
			if(allowed.contains(playername))
				return true;
			return false;
		}
		return plugin.protectedWorlds.get(world).build;
	}
	
	/**
	 * Same check order as the Player version, but the admin test goes through the name-based
	 * hasPerm, so without Vault an offline name is never treated as admin.
	 */
	public boolean canBuild(Block block, String player) {
		World world = block.getWorld();
		String worldName = world.getName();
		if(plugin.hasPerm(worldName, player, "bananaregion.admin"))
			return true;
		worldRegions = plugin.regionHash.get(worldName);
		if(worldRegions == null)
			return false;
		String hash = new StringBuilder(worldName).append(".").append(
				block.getX()).append(",").append(block.getZ()).toString();
		if(worldRegions.containsKey(hash)) {
			HashSet<String> allowed = worldRegions.get(hash);
			if(allowed.contains("§free§"))
				return true;
			if (player.length() > 15)
				player = player.substring(0, 15);
			if(allowed.contains(player.toLowerCase()))
				return true;
			return false;
		}
		return plugin.protectedWorlds.get(worldName).build;
	}
	
	/**
	 * Returns the owner names without the marker entries; for example {§free§, bob} gives ["bob"].
	 * Unknown worlds or columns give an empty array.
	 */
	public String[] getOwners(Block block) {
		String world = block.getWorld().getName();
		worldRegions = plugin.regionHash.get(world);
		if(worldRegions == null)
			return new String[0];
		String hash = new StringBuilder(world).append(".").append(
				block.getX()).append(",").append(block.getZ()).toString();
		if(!worldRegions.containsKey(hash))
			return new String[0];
		HashSet<String> owners = worldRegions.get(hash);
		int count = owners.size();
		if(owners.contains("§free§"))
			--count;
		if(owners.contains("§admin§"))
			--count;
		String[] ret = new String[count];
		if(count == 0)
			return ret;
		int i = 0;
		for(String o:owners) {
			if(o.equals("§admin§") || o.equals("§free§"))
				continue;
			ret[i] = o;
			++i;
		}
		return ret;
	}
	
	public boolean isRegion(Block block) {
		String world = block.getWorld().getName();
		worldRegions = plugin.regionHash.get(world);
		if(worldRegions == null)
			return false;
		return worldRegions.containsKey(new StringBuilder(world).append(
				".").append(block.getX()).append(",").append(block.getZ())
					.toString());
	}
	
	/**
	 * True only for a stored column without the free marker.
	 */
	public boolean isProtectedRegion(Block block) {
		String world = block.getWorld().getName();
		worldRegions = plugin.regionHash.get(world);
		if(worldRegions == null)
			return false;
		String hash = new StringBuilder(world).append(
				".").append(block.getX()).append(",").append(block.getZ())
					.toString();
		if(!worldRegions.containsKey(hash))
			return false;
		if(worldRegions.get(hash).contains("§free§"))
			return false;
		return true;
	}
	
	public boolean isFreeRegion(Block block) {
		String world = block.getWorld().getName();
		worldRegions = plugin.regionHash.get(world);
		if(worldRegions == null)
			return false;
		String hash = new StringBuilder(world).append(
				".").append(block.getX()).append(",").append(block.getZ())
					.toString();
		if(worldRegions.containsKey(hash) &&
				worldRegions.get(hash).contains("§free§"))
			return true;
		return false;
	}
	
	/**
	 * Returns the plugin's own map, not a copy.
	 */
	public HashMap<String, HashMap<String, HashSet<String>>> getRawData() {
		return plugin.regionHash;
	}
	
	/**
	 * Returns null for a null world or for a world with no region map.
	 */
	public HashMap<String, HashSet<String>> getRawData(World world) {
		if(world == null)
			return null;
		String worldName = world.getName();
		if(!plugin.regionHash.containsKey(worldName))
			return null;
		return plugin.regionHash.get(worldName);
	}
}
