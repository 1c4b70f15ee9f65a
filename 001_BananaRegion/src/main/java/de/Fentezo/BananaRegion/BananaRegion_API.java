/*
 * Read-only region queries for other plugins, answered from the plugin's regionHash and
 * protectedWorlds. Every method builds the key "world.x,z" from the block's column, so all heights
 * of one x,z column share a single answer.
 */
package de.Fentezo.BananaRegion;

import java.util.HashSet;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class BananaRegion_API
{
	private final BananaRegion plugin;
	/**
	 * Constant that getVersion() reports to callers.
	 */
	private final int version = 1;
	
	BananaRegion_API(BananaRegion plugin)
	{
		this.plugin = plugin;
	}
	
	public int getVersion()
	{
		return version;
	}
	
	//Check building permission
	public boolean canBuild(Block block, Player player)
	{
		String world = block.getWorld().getName();
		
		// Admins may build everywhere, including fences and free plots.
		if(plugin.hasPerm(world, player, "bananaregion.admin"))
			return true;
		
		// For a block at x=10, z=-4 in world "world" the key is "world.10,-4".
		String hash = new StringBuilder().append(world).append(".").append(block.getX()).append(",").append(block.getZ()).toString();
		if(plugin.regionHash.containsKey(hash))
		{
			HashSet<String> allowed = plugin.regionHash.get(hash);
			// The free marker lets anyone build inside a free plot. Fence and margin columns carry
			// only "§admins§", so they stay closed to non-admins.
			if(allowed.contains("§free§"))
				return true;
			// Lowercased and cut to 12 characters to match how owner names are stored.
			String playername = player.getName().toLowerCase();
			if(playername.length() > 12)
				playername = playername.substring(0, 12);
			if(allowed.contains(playername))
				return true;
			return false;
		}
			
		// Outside any region the world's Build setting decides.
		return plugin.protectedWorlds.get(world).build;
	}
	
	public boolean canBuild(Block block, String player)
	{
		World world = block.getWorld();
		String worldName = world.getName();
		
		// Goes through the name-based hasPerm, so without Vault an offline admin is not
		// recognised.
		if(plugin.hasPerm(worldName, player, "bananaregion.admin"))
			return true;
		
		String hash = new StringBuilder().append(worldName).append(".").append(block.getX()).append(",").append(block.getZ()).toString();
		if(plugin.regionHash.containsKey(hash))
		{
			HashSet<String> allowed = plugin.regionHash.get(hash);
			if(allowed.contains("§free§"))
				return true;
			if(player.length() > 12)
				player = player.substring(0, 12);
			if(allowed.contains(player.toLowerCase()))
				return true;
			return false;
		}
			
		return plugin.protectedWorlds.get(worldName).build;
	}
	
	//Get owners of the block
	public String[] getOwners(Block block)
	{
		String hash = new StringBuilder().append(block.getWorld().getName()).append(".").append(block.getX()).append(",").append(block.getZ()).toString();
		if(!plugin.regionHash.containsKey(hash))
			return new String[0];
		// Copied so that removing the marker leaves the stored set untouched; e.g.
		// {"§admins§","alice"} yields ["alice"] and a fence column yields an empty array.
		HashSet<String> oh = new HashSet<String>(plugin.regionHash.get(hash));
		if(oh.contains("§free§"))
			return new String[0];
		if(oh.contains("§admins§"))
			oh.remove("§admins§");
		return oh.toArray(new String[oh.size()]);
	}
	
	//Check if block is region
	public boolean isRegion(Block block)
	{
		// Also true for fence and margin columns, which hold only "§admins§".
		return plugin.regionHash.containsKey(new StringBuilder().append(block.getWorld().getName()).append(".").append(block.getX()).append(",").append(block.getZ()).toString());
	}
	
	public boolean isProtectedRegion(Block block)
	{
		String hash = new StringBuilder().append(block.getWorld().getName()).append(".").append(block.getX()).append(",").append(block.getZ()).toString();
		if(!plugin.regionHash.containsKey(hash))
			return false;
		// Free plots count as regions but not as protected ones.
		if(plugin.regionHash.get(hash).contains("§free§"))
			return false;
		return true;
	}
	
	public boolean isFreeRegion(Block block)
	{
		String hash = new StringBuilder().append(block.getWorld().getName()).append(".").append(block.getX()).append(",").append(block.getZ()).toString();
		if(plugin.regionHash.containsKey(hash))//Check for free region
			if(plugin.regionHash.get(hash).contains("§free§"))
				return true;
		
		return false;
	}
}
