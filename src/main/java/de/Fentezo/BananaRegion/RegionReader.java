/*
 * Rebuilds one world's column-to-owner map from the region signs in its loaded chunks. run
 * normalizes each matching sign's status, price and date lines and may charge rent, then walks the
 * fence chain that starts at the sign. A closed chain puts each fence column under "§admin§" and
 * each column between fence pairs under the sign's owner, through addToRegions, which writes into
 * the map held in worldRegions. run only does this while the world is listed in plugin.checkSign,
 * and removes it from that list when finished.
 */
package de.Fentezo.BananaRegion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;

public class RegionReader implements Runnable
{
	private final BananaRegion plugin;
	private final Server server;
	private final String world;
	/**
	 * Maps "world.x,z" column keys to the names holding that column; run points it at the world's
	 * entry in plugin.regionHash and sets it to null after reading, so addToRegions works only
	 * inside run.
	 */
	private HashMap<String,HashSet<String>> worldRegions;
	
    //Directions to check
	BlockFace[] faces = { BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST, BlockFace.UP, BlockFace.DOWN };
   
    public RegionReader(BananaRegion instance, World worldObject)
    {
    	plugin = instance;
    	server = plugin.getServer();
    	world = worldObject.getName();
    }
    
    @Override
    public void run()
    {
    	if(!plugin.checkSign.contains(world))
    		return;
    	// The existing map is cleared rather than replaced, so the same object stays in
    	// plugin.regionHash and columns of signs that are gone drop out.
    	worldRegions = plugin.regionHash.get(world);
    	if(worldRegions == null)
    	{
    		worldRegions = new HashMap<String, HashSet<String>>();
    		plugin.regionHash.put(world, worldRegions);
    	}
    	else
    		worldRegions.clear();
    	int number = 0;
    	World bukkitWorld = server.getWorld(world);
    	if(bukkitWorld == null)
    		return;
    	if(plugin.debug)
    		plugin.log.info(plugin.prefix+"Reading regions for world "+world);
    	ArrayList<Block> fences = new ArrayList<Block>();
    	HashMap<Integer,TreeSet<Integer>> coords = new HashMap<Integer,TreeSet<Integer>>();
		for(Chunk chunk: bukkitWorld.getLoadedChunks())
		{
			for(BlockState blockState : chunk.getTileEntities())
			{
				if(blockState instanceof Sign)
				{
					Sign sign = (Sign)blockState;
					if(sign.getLine(0).equalsIgnoreCase(plugin.signText))
					{
						number++;
						boolean changed = false;
						boolean freeSign = false;
						boolean buySign = false;
						String line1 = sign.getLine(1);
						String worldName = sign.getWorld().getName();
						if(ChatColor.stripColor(line1).equalsIgnoreCase("[FOR RENT]"))
						{
							if(line1.equalsIgnoreCase("[FOR RENT]"))
							{
								sign.setLine(1, ChatColor.AQUA+"[FOR RENT]");
								sign.setLine(3, "");
								changed = true;
							}
						}
						else if(sign.getLine(1).length() == 0)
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
						else if(line1.startsWith(""+ChatColor.DARK_AQUA))
							buySign = true;
						else if(sign.getLine(3).length() == 0)
						{
							sign.setLine(3, plugin.dateTime.getDateTime());
							changed = true;
						}
						else if(plugin.dateTime.getDaysSince(sign.getLine(3))>=plugin.protectedWorlds.get(worldName).leaseLength
								&& plugin.economy != null && plugin.economy.isEnabled())
						{
							String playerName = ChatColor.stripColor(sign.getLine(1));
							if(playerName.length() > 15)
								playerName = plugin.getServer().getOfflinePlayer(playerName).getName();
							double regionCost;
							// A bad price is charged as the 25 that the check below writes.
							try
							{
								regionCost = Integer.parseInt(sign.getLine(2));
							}
							catch(NumberFormatException e)
							{
								regionCost = 25;
							}
							if(plugin.economy.has(playerName, regionCost))
							{
								plugin.economy.withdrawPlayer(playerName, regionCost);
								sign.setLine(3, plugin.dateTime.getDateTime());
								changed = true;
							}
							else
							{
								sign.setLine(1, ChatColor.AQUA+"[FOR RENT]");
								sign.setLine(3, "");
								changed = true;
							}
						}
						String playername = null;
						if(freeSign == false)
						{
							playername = ChatColor.stripColor(sign.getLine(1)).toLowerCase();
							try
							{
								String l2 = sign.getLine(2);
								if(l2 == null || l2.equals(""))
									throw new Exception();
								Integer.parseInt(l2);
							}
							catch(Exception e)
							{
								// A missing or non-numeric price becomes 250 on sale signs and 25
								// on all others.
								if(buySign == true)
									sign.setLine(2, "250");
								else
									sign.setLine(2, "25");
								changed = true;
								if(plugin.debug)
								{
									plugin.log.info(plugin.prefix+"You probably setup the sign wrong!");
									e.printStackTrace();
								}
							}
						}
						else
							playername = "§free§";
						if(changed)
							sign.update();
						Block last = sign.getBlock();
						Block check = last;
						boolean searching = true;
						// Follow the fence until it closes on itself or ends
						while(searching == true)
						{
							searching = false;
							// The first fence, fence gate or nether fence next to check, in faces
							// order and skipping the block just left, becomes the next step, so at
							// a fork only one branch is followed.
							for(BlockFace bf: faces)
							{
								Block b = check.getRelative(bf);
								if(last.getX() == b.getX()
										&& last.getY() == b.getY()
										&& last.getZ() == b.getZ())
								{
									continue;
								}
								Material m = b.getType();
								if(m == Material.FENCE || m == Material.FENCE_GATE || m == Material.NETHER_FENCE)
								{
									searching = true;
									last = check;
									check = b;
									break;
								}
							}
							if(searching)
							{
								// Meeting an already listed block means the chain loops, and
								// breaking with searching still true marks it closed; a step with
								// no next fence leaves searching false instead.
								if(fences.contains(check))
									break;
								fences.add(check);
							}
						}
						if(!searching)
						{
							if(plugin.debug)
								plugin.log.info(plugin.prefix+"Fence not closed!");
							fences.clear();
							continue;
						}
						// Y is dropped, so fence blocks stacked on one column count once.
						for(Block bl : fences)
						{
							int x = bl.getX();
							int z = bl.getZ();
							addToRegions("§admin§", x, z, world);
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
						// Fill the area between fence pairs on each x column
						for(Map.Entry<Integer,TreeSet<Integer>> entry : coords.entrySet())
						{
							int x = entry.getKey();
							// Sorted z values are paired and each gap is filled, with adjacent
							// values first merging into one wall. For 3, 4, 9: z=3, z2=4, z
							// becomes 4 and equals z2, so z=4, z2=9, z=5, and columns 5 to 8 are
							// filled. For 2, 7, 10, 15, columns 3 to 6 and 11 to 14 are filled.
							// For 3, 4, nothing is filled.
							Iterator<Integer> witer = entry.getValue().iterator();
							while(witer.hasNext())
							{
								int z = witer.next();
								if(!witer.hasNext())
									break;
								int z2 = witer.next();
								if(z == z2)
									continue;
								z++;
								while(z == z2)
								{
									if(!witer.hasNext())
										break;
									z = z2;
									z2 = witer.next();
									if(z == z2)
										continue;
									z++;
								}
								while(z < z2)
									addToRegions(playername, x, z++, world);
							}
						}
						coords.clear();
						fences.clear();
					}
				}
			}
		}
		plugin.checkSign.remove(world);
		if(plugin.debug)
		{
			plugin.log.info(plugin.prefix+number+" regions readed.");
			plugin.log.info(plugin.prefix+worldRegions.size()+" blocks stored in memory.");
		}
		worldRegions = null;
    }

	public void addToRegions(String playername, int x, int z, String world)
    {
    	HashSet<String> set;
    	// A key such as "world.10,-4" holds every name whose region covers that column; the set
    	// ignores repeats.
    	String hash = new StringBuilder(world).append(".").append(x).append(",").append(z).toString();
    	if(worldRegions.containsKey(hash))
    		set = worldRegions.get(hash);
    	else
    	{
    		set = new HashSet<String>();
    		worldRegions.put(hash, set);
    	}
    	if(!set.contains(playername))
    		set.add(playername);
    }
}
