/*
 * Manages fenced regions that are marked by signs in Bukkit worlds. initRegion tidies a sign whose
 * first line matches the plugin's sign text and then calls loadRegion. loadRegion follows the
 * fence that touches the sign, fills the enclosed x/z area and adds a Region to plugin.regionHash
 * under the world name. run sweeps every stored region, drops entries whose world, chunk or sign
 * is gone, collects rent through checkRegion and reloads signs whose tenant could not pay.
 * loadRegion keeps its walk state in instance fields, so calls to it must not overlap.
 */
package de.Fentezo.BananaRegion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;

class RegionReader implements Runnable
{
	private final BananaRegion plugin;
	
	RegionReader(BananaRegion p)
	{
		plugin = p;
	}
	
	public void initRegion(Sign sign)
	{
		World wor = sign.getWorld();
		String wn = wor.getName();
		if(plugin.debug)
			plugin.log.info("Creating region in world "+wn+" at "+sign.getX()+", "+sign.getY()+", "+sign.getZ());
		// Only signs whose first line matches signText, ignoring case, are handled at all.
		if(sign.getLine(0).equalsIgnoreCase(plugin.signText))
		{
			boolean freeSign = false, buySign = false, changed = false;
			String line1 = sign.getLine(1);
			// Colours are stripped first, so a line already reading an aqua "[FOR RENT]" skips
			// this branch and is left as it is.
			if(!ChatColor.stripColor(line1).equalsIgnoreCase("[FOR RENT]"))
			{
				if(sign.getLine(1).length() == 0)
				{
					sign.setLine(1, ChatColor.AQUA+"[FOR RENT]");
					sign.setLine(3, "");
					changed = true;
				}
				else if(line1.equalsIgnoreCase("[FREE]"))
				{
					sign.setLine(1, ChatColor.GREEN+"[FREE]");
					sign.setLine(2, "");
					sign.setLine(3, "");
					changed = true;
					freeSign = true;
				}
				else if(line1.equals(ChatColor.GREEN+"[FREE]"))
					freeSign = true;
				else if(line1.equalsIgnoreCase("[FOR SELL]"))
				{
					sign.setLine(1, ChatColor.DARK_AQUA+"[FOR SELL]");
					sign.setLine(3, "");
					changed = true;
					buySign = true;
				}
				else if(line1.startsWith(ChatColor.DARK_AQUA+""))
					buySign = true;
				else if(sign.getLine(3).length() == 0)
				{
					sign.setLine(3, plugin.dateTime.getDateTime());
					changed = true;
				}
			}
			else if(line1.equalsIgnoreCase("[FOR RENT]"))
			{
				sign.setLine(1, ChatColor.AQUA+"[FOR RENT]");
				sign.setLine(3, "");
				changed = true;
			}
			if(!freeSign)
				try
				{
					String l2 = sign.getLine(2);
					if(l2 == null || l2.equals(""))
						throw new Exception();
					int p = Integer.parseInt(l2);
					if(p < 0)
					{
						if(plugin.debug)
							plugin.log.info("Fixing negative value: "+p);
						sign.setLine(2, Integer.toString(-p));
					}
				}
				catch(Exception e)
				{
					if(buySign)
						sign.setLine(2, "250");
					else
						sign.setLine(2, "25");
					changed = true;
					if(plugin.debug)
					{
						plugin.log.info("You probably setup the sign wrong!");
						e.printStackTrace();
					}
				}
			// loadRegion is always evaluated first. If it fails, it has written error text onto
			// the sign, so the sign must be updated to show it.
			if(!loadRegion(sign) || changed)
				sign.update();
		}
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public void run()
	{
		Server se = plugin.getServer();
		Iterator<Map.Entry<String, DebuggingList<Region>>> iter = plugin.regionHash.entrySet().iterator();
		Map.Entry<String, DebuggingList<Region>> e;
		String wn;
		DebuggingList<Region> regions;
		Iterator<Region> iter2;
		Region region;
		byte state;
		Block b;
		String[] split;
		int x, y, z;
		ArrayList<Sign> needReload = new ArrayList<Sign>();
		while(iter.hasNext())
		{
			e = iter.next();
			wn = e.getKey();
			World world = se.getWorld(wn);
			if(world == null)
			{
				if(plugin.debug)
					plugin.log.info("World "+wn+" seems to have unloaded without notice. Fixing RAM structure.");
				iter.remove();
				continue;
			}
			regions = e.getValue();
			iter2 = regions.iterator();
			while(iter2.hasNext())
			{
				region = iter2.next();
				split = region.signHash.split(",");
				x = Integer.parseInt(split[0]);
				y = Integer.parseInt(split[1]);
				z = Integer.parseInt(split[2]);
				// Shifting right by 4 turns a block coordinate into a chunk coordinate, for
				// example x=37 gives chunk 2 and x=-1 gives chunk -1.
				if(!world.isChunkLoaded(x >> 4, z >> 4))
				{
					if(plugin.debug)
						plugin.log.info("Chunk at "+(x >> 4)+"/"+(z >> 4)+" in world "+wn+" seems to have unloaded without notice. Fixing RAM structure.");
					iter2.remove();
					continue;
				}
				b = world.getBlockAt(x, y, z);
				BlockState bs = b.getState();
				if(!(bs instanceof Sign))
				{
					if(plugin.debug)
						plugin.log.info("Removing invalid region (no sign in world "+wn+" at "+bs.getX()+", "+bs.getY()+", "+bs.getZ()+")");
					iter2.remove();
					continue;
				}
				Sign s = (Sign) bs;
				state = checkRegion(s);
				// Reloads wait until both loops end, because reloadRegion removes and adds entries
				// in the lists being iterated here.
				if(state > 1)
					needReload.add(s);
				else if(state > 0)
					s.update();
			}
		}
		for(Sign tr : needReload)
		{
			reloadRegion(tr);
			tr.update();
		}
	}
	
	/**
	 * Returns 0 when nothing changed, 1 when rent was paid and the date renewed, and 2 when the
	 * tenant could not pay and the sign went back to for rent.
	 */
	public byte checkRegion(Sign sign)
	{
		String line3 = sign.getLine(3);
		if(line3 == null || line3.equals(""))
			return 0;
		if(plugin.dateTime.getDaysSince(sign.getLine(3)) >= plugin.protectedWorlds.get(sign.getWorld().getName()).leaseLength && plugin.economy != null && plugin.economy.isEnabled())
		{
			String playerName = ChatColor.stripColor(sign.getLine(1));
			double regionCost = Integer.parseInt(sign.getLine(2));
			if(plugin.economy.has(playerName, regionCost))
			{
				plugin.economy.withdrawPlayer(playerName, regionCost);
				sign.setLine(3, plugin.dateTime.getDateTime());
				return 1;
			}
			sign.setLine(1,ChatColor.AQUA+"[FOR RENT]");
			sign.setLine(3, "");
			return 2;
		}
		return 0;
	}

	/**
	 * The neighbours are tried in this order, so where the fence branches the walk follows the
	 * first matching face.
	 */
	BlockFace[] faces =
	{
		BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST, BlockFace.UP, BlockFace.DOWN
	};
	/**
	 * Scratch state for loadRegion, emptied again before it returns.
	 */
	ArrayList<Block> fences = new ArrayList<Block>();
	Block b, last, check;
	Material m;
	boolean found;
	HashMap<Integer,TreeSet<Integer>> coords = new HashMap<Integer,TreeSet<Integer>>();
	int x, z, z2;

	public boolean loadRegion(Sign sign)
	{
		World wor = sign.getWorld();
		String wn = wor.getName();
		if(plugin.debug)
			plugin.log.info("Reading region in world "+wn+" at "+sign.getX()+", "+sign.getY()+", "+sign.getZ());
		last = sign.getBlock();
		check = last;
		// Follow the fence from the sign until it ends or loops back on itself
		while(true)
		{
			found = false;
			for(BlockFace bf : faces)
			{
				b = check.getRelative(bf);
				// Skips the block the walk just came from, so it cannot step straight back.
				if(last.getX() == b.getX() && last.getY() == b.getY() && last.getZ() == b.getZ())
					continue;
				m = b.getType();
				if(m == Material.FENCE || m == Material.FENCE_GATE || m == Material.NETHER_FENCE)
				{
					found = true;
					last = check;
					check = b;
					break;
				}
			}
			// The walk stops when no further fence block is found, or when it reaches a block
			// already recorded, which means the fence closed into a loop.
			if(!found || fences.contains(check))
				break;
			fences.add(check);
		}
		if(!found)
		{
			String co = "("+check.getX()+"/"+check.getY()+"/"+check.getZ()+")";
			if(plugin.debug)
				plugin.log.info("Fence not closed in world "+wn+" at "+co+"!");
			sign.setLine(0, ChatColor.RED+"! ERROR !"+ChatColor.RESET);
			sign.setLine(1, "Fence not");
			sign.setLine(2, "closed!");
			sign.setLine(3, co);
			fences.clear();
			return false;
		}
		String playername;
		// Free regions get a fixed marker as owner; other owners are stored in lower case.
		if(ChatColor.stripColor(sign.getLine(1)).equals("[FREE]"))
			playername = "\u00A7free\u00A7";
		else
		{
			if(checkRegion(sign) > 0)
				sign.update();
			playername = ChatColor.stripColor(sign.getLine(1)).toLowerCase();
		}
		String id = sign.getX()+","+sign.getY()+","+sign.getZ();
		Region region = new Region(id, playername);
		// Only x and z are kept, and fence z values are grouped by x column; the y of each block
		// is discarded.
		for(Block bl : fences)
		{
			x = bl.getX();
			z = bl.getZ();
			region.adminBlocks.add(x+","+z);
			TreeSet<Integer> workingSet;
			if(coords.containsKey(x))
				workingSet = coords.get(x);
			else
			{
				workingSet = new TreeSet<Integer>();
				coords.put(x, workingSet);
			}
			workingSet.add(z);
		}
		// Fill the inside: for each x column, add the blocks between pairs of fence z values
		for(Map.Entry<Integer,TreeSet<Integer>> e : coords.entrySet())
		{
			x = e.getKey();
			Iterator<Integer> witer = e.getValue().iterator();
			while(witer.hasNext())
			{
				z = witer.next();
				if(!witer.hasNext())
					break;
				z2 = witer.next();
				if(z == z2)
					continue;
				// Neighbouring fence z values merge into one run. For column {2,3,8}: z=2 and
				// z2=3, z becomes 3; then z2=8 and z=4, so blocks 4 to 7 are filled. A column
				// holding a single z fills nothing.
				z++;
				while(z == z2 && witer.hasNext())
				{
					z = z2;
					z2 = witer.next();
					if(z == z2)
						continue;
					z++;
				}
				while(z < z2)
				{
					region.blocks.add(x+","+z);
					z++;
				}
			}
		}
		DebuggingList<Region> regions;
		if(plugin.regionHash.containsKey(wn))
			regions = plugin.regionHash.get(wn);
		else
		{
			// A world's list is created when its first region is loaded.
			regions = new DebuggingList<Region>();
			plugin.regionHash.put(wn, regions);
		}
		regions.add(region);
		coords.clear();
		fences.clear();
		return true;
	}

	/**
	 * Removes the first region whose key matches the sign's "x,y,z" and drops the world's entry
	 * once its list is empty.
	 */
	public void unloadRegion(Sign sign)
	{
		String world = sign.getWorld().getName();
		if(!plugin.regionHash.containsKey(world))
			return;
		String hash = sign.getX()+","+sign.getY()+","+sign.getZ();
		ArrayList<Region> regions = plugin.regionHash.get(world);
		Iterator<Region> iter = regions.iterator();
		while(iter.hasNext())
			if(iter.next().signHash.equals(hash))
			{
				iter.remove();
				break;
			}
		if(regions.isEmpty())
			plugin.regionHash.remove(world);
	}
	
	/**
	 * Unloading first keeps loadRegion from adding a second entry for the same sign.
	 */
	public boolean reloadRegion(Sign sign)
	{
		unloadRegion(sign);
		return loadRegion(sign);
	}
}
