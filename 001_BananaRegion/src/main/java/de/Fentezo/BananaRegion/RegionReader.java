/*
 * Rebuilds the plugin's regionHash whenever checkSign is set. It scans the signs in loaded chunks
 * that carry the sign text, normalises their text and charges overdue rent. It then walks the
 * fence next to each sign to find its x/z bounding box. run() and getNext() share the walk cursor
 * newloc, the bounds array list and the visited set l, so getNext is only meaningful during a walk
 * started by run(). Only chunks loaded at scan time are seen.
 */
package de.Fentezo.BananaRegion;

import java.util.HashSet;

import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;

public class RegionReader implements Runnable
{
	/**
	 * Fence locations already visited; kept across the two walks for one sign and cleared before
	 * the next sign.
	 */
	private final HashSet<Location> l = new HashSet<Location>();
	private final BananaRegion plugin;
	/**
	 * Bounding box of the current fence walk as minX, maxX, minZ, maxZ.
	 */
	private int[] list;
	private Location newloc;

	public RegionReader(BananaRegion plugin)
	{
		this.plugin = plugin;
	}
	
	@Override
	public void run()
	{
		if(!plugin.checkSign)
			return;
		
		// Cleared first so removed signs and released plots drop out; regions in chunks that are
		// not loaded are absent until a later scan sees them.
		plugin.regionHash.clear();
		plugin.log.info(new StringBuilder(plugin.prefix).append("Reading regions...").toString());
		
		int number = 0;
		for(World wor : plugin.getServer().getWorlds())
		{
			for(Chunk chunk : wor.getLoadedChunks())
			{
				for(BlockState bs : chunk.getTileEntities())
				{
					if(bs instanceof Sign)
					{
				    	Sign s = (Sign) bs;
				    	if(s.getLine(0).equalsIgnoreCase(plugin.signText))
				    	{
				    		number++;
				    		boolean changed = false;
				    		boolean freeSign = false;
				    		String line1 = s.getLine(1);
				    		String wn = s.getWorld().getName();
				    		// Signs that already read "[FOR RENT]" skip normalisation entirely.
				    		if(!ChatColor.stripColor(line1).equalsIgnoreCase("[FOR RENT]"))
				    		{
						    	if(s.getLine(1).length() == 0)//Is completely empty
						    	{
						    		s.setLine(1, new StringBuilder(""+ChatColor.AQUA).append("[FOR RENT]").toString());
						    		s.setLine(3, "");
						    		changed = true;
						    	}
						    	else if(line1.equalsIgnoreCase("[FREE]"))
						    	{
						    		s.setLine(1, new StringBuilder(""+ChatColor.GREEN).append("[FREE]").toString());
						    		s.setLine(2, "");
						    		s.setLine(3, "");
						    		changed = true;
						    		freeSign = true;
						    	}
						    	else if(line1.equals(new StringBuilder(""+ChatColor.GREEN).append("[FREE]").toString()))
						    	{
						    		freeSign = true;
						    	}
						    	else if(s.getLine(3).length() == 0)
						    	{
						    		s.setLine(3, plugin.dateTime.getDateTime());
						    		changed = true;
						    	}
						    	else if(plugin.dateTime.getDaysSince(s.getLine(3)) > plugin.protectedWorlds.get(wn).leaseLength && plugin.economy != null && plugin.economy.isEnabled())
				    			{
									String playerName = ChatColor.stripColor(s.getLine(1));
									double regionCost;
									try
									{
										regionCost = Integer.parseInt(s.getLine(2));
									}
									catch(NumberFormatException e)//Charged as the 25 that the check below writes
									{
										regionCost = 25;
									}
									// A negative price or a renter who cannot pay releases the
									// plot back to "[FOR RENT]".
									if(regionCost >= 0 && plugin.economy.has(playerName, regionCost))
									{
										plugin.economy.withdrawPlayer(playerName, regionCost);
										s.setLine(3, plugin.dateTime.getDateTime());
										changed = true;
									}
									else
									{
										s.setLine(1, new StringBuilder(""+ChatColor.AQUA).append("[FOR RENT]").toString());
							    		s.setLine(3, "");
							    		changed = true;
									}
				    			}
				    		}
				    		
				    		// Fresh bounds for each sign.
				    		list = new int[4];
				    		
				    		String playername = null;
				    		
				    		if(!freeSign)
				    		{
					    		// For a "[FOR RENT]" sign this gives "[for rent]", which is stored
					    		// for the interior like any owner name.
					    		playername = ChatColor.stripColor(s.getLine(1)).toLowerCase();
					    		
					    		try
					    		{
					    			String l = s.getLine(2);
					    			if(l == null || l.equals(""))
					    				throw new Exception();
					    			if(Integer.parseInt(l) < 0)
					    				throw new Exception();
					    		}
					    		catch(Exception e)//Better check this, cause $0 is not good!
					    		{
					    			// An empty, non-numeric or negative price is replaced with
					    			// "25" and the sign is marked for writing.
					    			s.setLine(2, "25");//TODO Find a better solution!
					    			changed = true;
					    			plugin.log.info(new StringBuilder(plugin.prefix).append("You probably setup the sign wrong!").toString());
					    			e.printStackTrace();
					    		}
				    		}
				    		
							// Only signs whose text changed are written back.
							if(changed)
								s.update();
				    		
				    		Location loc = new Location(s.getWorld(), s.getX(), s.getY(), s.getZ());
							// loc is overwritten on each pass, so the offsets add up: for a sign
							// at y=64 the blocks tested are 63, 63 again, then 64.
							for(int y = -1; y <= 1; y++)
							{
								loc = new Location(loc.getWorld(), loc.getBlockX(), loc.getBlockY()+y, loc.getBlockZ());
								Material m = loc.getBlock().getType();
								if(m == Material.FENCE || m == Material.FENCE_GATE || m == Material.NETHER_FENCE)//works only for wooden/nether fences
								{
									int x, z;
									x = loc.getBlockX();
									z = loc.getBlockZ();
									list[0] = x;//min x
									list[1] = x;//max x
									list[2] = z;//min z
									list[3] = z;//max z
									
									// The first walk follows the fence one way until getNext finds
									// no unvisited neighbour. The second starts at the same fence
									// and, because the visited set is kept, covers the other
									// direction.
									newloc = loc;
									while(getNext() != null);
									newloc = loc;
									while(getNext() != null);
									
									l.clear();
									// Marks the bounding box plus a one-block margin for admins;
									// e.g. fences spanning x 10..14 and z 20..24 mark x 9..15 and
									// z 19..25.
									for(x = list[0]-1; x <= list[1]+1; x++)
									{
										for(z = list[2]-1; z <= list[3]+1; z++)
										{
											addToRegions("§admins§", x, z, wn);
										}
									}
									
									// The interior excludes the fence line, so in the example
									// above only x 11..13 and z 21..23 get the owner or free
									// marker.
									if(freeSign)
									{
										for(x = list[0]+1; x <= list[1]-1; x++)
										{
											for(z = list[2]+1; z <= list[3]-1; z++)
											{
												addToRegions("§free§", x, z, wn);
											}
										}
									}
									else
									{
										for(x = list[0]+1; x <= list[1]-1; x++)
										{
											for(z = list[2]+1; z <= list[3]-1; z++)
											{
												addToRegions(playername, x, z, wn);
											}
										}
									}
									// Only the first fence found next to the sign defines the
									// region.
									break;
								}
							}
				    	}
					}
				}
			}
		}
		
		plugin.log.info(new StringBuilder(plugin.prefix).append(number).append(" regions read.").toString());
		plugin.log.info(new StringBuilder(plugin.prefix).append(plugin.regionHash.size()).append(" blocks stored in memory").toString());
		// Cleared after a full scan, so later runs do nothing until a command sets the flag again.
		plugin.checkSign = false;
	}
	
	/**
	 * Gets or creates the set for the column key, so one column can hold several markers and
	 * names.
	 */
	public void addToRegions(String str, int x, int z, String world)
	{
		String t = new StringBuilder(world).append(".").append(x).append(",").append(z).toString();
		HashSet<String> s;
		if(plugin.regionHash.containsKey(t))
			s = plugin.regionHash.get(t);
		else
		{
			s = new HashSet<String>();
			plugin.regionHash.put(t, s);
		}
		if(!s.contains(str))
			s.add(str);
	}
	
	/**
	 * Checks the 3×3×3 neighbourhood, diagonals and vertical steps included, and moves to the
	 * first unvisited fence it finds, widening the bounds. It returns null when none is left,
	 * which ends the walk loops in run().
	 */
	public Location getNext()
	{
		if(newloc == null)
		{
			plugin.log.info(new StringBuilder(plugin.prefix).append("Null location! No fence nearby! (wtf!)").toString());
			return null;
		}
		
		for(int x = -1; x <= 1; x++)
		{
			for(int z = -1; z <= 1; z++)
			{
				for(int y = -1; y <= 1; y++)
				{
					// This local shadows the cursor field, which is reached through this.newloc.
					Location newloc = new Location(this.newloc.getWorld(), this.newloc.getBlockX()+x, this.newloc.getBlockY()+y, this.newloc.getBlockZ()+z);
					Material locm = newloc.getBlock().getType();
					if(locm == Material.FENCE || locm == Material.FENCE_GATE || locm == Material.NETHER_FENCE)
					{
						// Locations built from the same block coordinates with default yaw and
						// pitch are equal, so the set recognises revisits.
						if(l.contains(newloc))
							continue;
						
						this.newloc = newloc;
						l.add(newloc);
						
						int X = newloc.getBlockX();
						int Z = newloc.getBlockZ();
						
						list[0] = Math.min(list[0], X);//min
					    list[1] = Math.max(list[1], X);//max
					    list[2] = Math.min(list[2], Z);//min
					    list[3] = Math.max(list[3], Z);//max
						
						return newloc;
					}
				}
			}
		}
		return null;
	}
}
