/*
 * Turns a sign into a fenced land region and keeps the plugin's per-world region lists in step
 * with the world. initRegion normalises the sign's status line and price. loadRegion then follows
 * the fence that touches the sign, records the fence cells as admin cells, and fills the space
 * between them column by column into the region's blocks, keyed by the sign's "x,y,z". As a
 * Runnable, run sweeps every stored region, drops worlds and signs that are gone, and lets
 * checkRegion charge lapsed leases or reset regions whose renter cannot pay. The fence walk and
 * fill keep their working data in instance fields that every call reuses, so two calls running at
 * once would mix their data.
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

class RegionReader implements Runnable {
	private final BananaRegion plugin;

	RegionReader(final BananaRegion plugin) {
		this.plugin = plugin;
	}

	/**
	 * The walk in loadRegion tries the faces in this order and follows the first fence it meets,
	 * so at a fork the earlier face wins.
	 */
	BlockFace[] faces = { BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST, BlockFace.UP, BlockFace.DOWN };

	/**
	 * Fence blocks reached by the current walk, in order; meeting one of them again ends the walk
	 * as a closed loop.
	 */
	ArrayList<Block> fences = new ArrayList<Block>();
	Block b, last, check;
	Material m;
	boolean found;

	/**
	 * Maps each fence column x to its sorted z values so the fill can pair them up.
	 */
	HashMap<Integer, TreeSet<Integer>> coords = new HashMap<Integer, TreeSet<Integer>>();
	int x, z, z2;

	public void initRegion(final Sign sign) {
		World wor = sign.getWorld();
		String wn = wor.getName();
		if(plugin.debug)
			plugin.log.info(new StringBuilder("Creating region in world ").append(wn).append(" at ").append(sign.getX()).append(", ").append(sign.getY()).append(", ").append(sign.getZ()).toString());
		// Only signs whose first line matches the configured text, case ignored, become regions;
		// other signs are left untouched.
		if(sign.getLine(0).equalsIgnoreCase(plugin.signText)) {
			boolean freeSign = false, buySign = false, changed = false;
			String line1 = sign.getLine(1);
			if(!(ChatColor.stripColor(line1).equalsIgnoreCase("[FOR RENT]"))) {
				if(sign.getLine(1).length() == 0) {
					sign.setLine(1, ChatColor.AQUA+"[FOR RENT]");
					sign.setLine(3, "");
					changed = true;
				} else if(line1.equalsIgnoreCase("[FREE]")) {
					sign.setLine(1, ChatColor.GREEN+"[FREE]");
					sign.setLine(2, "");
					sign.setLine(3, "");
					changed = true;
					freeSign = true;
				} else if(line1.equals(ChatColor.GREEN+"[FREE]")) {
					freeSign = true;
				} else if(line1.equalsIgnoreCase("[FOR SELL]")) {
					sign.setLine(1, ChatColor.DARK_AQUA+"[FOR SELL]");
					sign.setLine(3, "");
					changed = true;
					buySign = true;
				} else if(line1.startsWith(new StringBuilder().append(ChatColor.DARK_AQUA).toString())) {
					buySign = true;
				} else if(sign.getLine(3).length() == 0) {
					sign.setLine(3, plugin.dateTime.getDateTime());
					changed = true;
				}
			} else if(line1.equalsIgnoreCase("[FOR RENT]")) {
				sign.setLine(1, ChatColor.AQUA+"[FOR RENT]");
				sign.setLine(3, "");
				changed = true;
			}
			if(!freeSign) {
				try {
					String l2 = sign.getLine(2);
					if(l2 == null || l2.equals(""))
						throw new Exception();
					int p = Integer.parseInt(l2);
					if(p < 0) {
						if(plugin.debug)
							plugin.log.info(new StringBuilder("Fixing negative value: ").append(p).toString());
						sign.setLine(2, Integer.toString(-p));
					}
				} catch (Exception e) {
					if(buySign)
						sign.setLine(2, "250");
					else
						sign.setLine(2, "25");
					changed = true;
					if(plugin.debug) {
						plugin.log.info("You probably setup the sign wrong!");
						e.printStackTrace();
					}
				}
			}
			// The sign is written back when its text was changed here or when loadRegion replaced
			// it with the fence error text.
			if(!loadRegion(sign) || changed)
				sign.update();
		}
	}

	@Override
	public void run() {
		Server se = plugin.getServer();
		ArrayList<Sign> needReload = new ArrayList<Sign>();
		// Iterators let dead worlds and regions be removed during the sweep.
		Iterator<Map.Entry<String, ArrayList<Region>>> iter = plugin.regionHash.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry<String, ArrayList<Region>> e = iter.next();
			String wn = e.getKey();
			World world = se.getWorld(wn);
			if(world == null) {
				if(plugin.debug)
					plugin.log.info(new StringBuilder("World ").append(wn).append(" seems to have unloaded without notice. Fixing RAM structure.").toString());
				iter.remove();
				continue;
			}
			Iterator<Region> iter2 = e.getValue().iterator();
			while(iter2.hasNext()) {
				Region region = iter2.next();
				final String[] split = region.signHash.split(",");
				// signHash is the "x,y,z" sign position built in loadRegion.
				final BlockState bs = world.getBlockAt(Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2])).getState();
				if(!(bs instanceof Sign)) {
					if(plugin.debug)
						plugin.log.info(new StringBuilder("Removing invalid region (no sign in world ").append(wn).append(" at ").append(bs.getX()).append(", ").append(bs.getY()).append(", ").append(bs.getZ()).append(")").toString());
					iter2.remove();
					continue;
				}
				Sign s = (Sign)bs;
				// A result of 2 means the lease could not be paid, so the region is rebuilt from
				// the reset sign once the walk over the lists that a reload changes has ended.
				byte state = checkRegion(s);
				if(state > 0)
					s.update();
				if(state > 1) {
					needReload.add(s);
					region.owner = null;
				}
			}
		}
		for(Sign s : needReload)
			reloadRegion(s);
	}

	public byte checkRegion(final Sign sign) {
		String line3 = sign.getLine(3);
		if(line3 == null || line3.equals(""))
			return 0;
		else if(plugin.dateTime.getDaysSince(sign.getLine(3)) >= plugin.protectedWorlds.get(sign.getWorld().getName()).leaseLength && plugin.economy != null && plugin.economy.isEnabled()) { // if to old AND we are using economy
			final String playerName = ChatColor.stripColor(sign.getLine(1));
			final double regionCost = Integer.parseInt(sign.getLine(2)); // convert to double
			if(plugin.economy.has(playerName, regionCost)) //if our player can afford the lease
			{
				plugin.economy.withdrawPlayer(playerName, regionCost);
				sign.setLine(3, plugin.dateTime.getDateTime());
				return 1;
			} else // NOT AFFORD
			{
				sign.setLine(1, ChatColor.AQUA+"[FOR RENT]");
				sign.setLine(3, "");
				return 2;
			}
		}
		return 0;
	}

	public boolean loadRegion(final Sign sign) {
		World wor = sign.getWorld();
		String wn = wor.getName();
		if(plugin.debug)
			plugin.log.info(new StringBuilder("Reading region in world ").append(wn).append(" at ").append(sign.getX()).append(", ").append(sign.getY()).append(", ").append(sign.getZ()).toString());
		// The walk starts at the sign; last is the block it came from and is skipped, so it never
		// steps straight back.
		last = check = sign.getBlock();
		do {
			found = false;
			loop:
				for(BlockFace bf : faces) {
					b = check.getRelative(bf);
					if(last.getX() == b.getX() && last.getY() == b.getY() && last.getZ() == b.getZ())
						continue;
					m = b.getType();
					if(m == Material.FENCE || m == Material.FENCE_GATE || m == Material.NETHER_FENCE) {
						found = true;
						last = check;
						check = b;
						break loop;
					}
				}
			// A closed fence is detected when the walk reaches a block it already recorded; found
			// stays true in that case.
			if(found) {
				if(fences.contains(check))
					break;
				fences.add(check);
			}
		} while(found);
		// found is false only at a dead end where no fence lies beyond the block behind; check is
		// that dead end, and its coordinates go on the sign.
		if(!found) {
			String co = new StringBuilder("(").append(check.getX()).append("/").append(check.getY()).append("/").append(check.getZ()).append(")").toString();
			if(plugin.debug)
				plugin.log.info(new StringBuilder("Fence not closed in world ").append(wn).append(" at ").append(co).append("!").toString());
			sign.setLine(0, ChatColor.RED+"! ERROR !"+ChatColor.RESET);
			sign.setLine(1, "Fence not");
			sign.setLine(2, "closed!");
			sign.setLine(3, co);
			fences.clear();
			return false;
		}
		String playername;
		if(ChatColor.stripColor(sign.getLine(1)).equals("[FREE]"))
			playername = "§free§";
		else {
			byte b = checkRegion(sign);
			if(b > 0)
				sign.update();
			playername = ChatColor.stripColor(sign.getLine(1)).toLowerCase();

		}
		String id = new StringBuilder().append(sign.getX()).append(",").append(sign.getY()).append(",").append(sign.getZ()).toString();
		Region region = new Region(id, playername);
		// Only x and z are kept, so the region is a flat footprint covering every height.
		for(Block bl : fences) {
			x = bl.getX();
			z = bl.getZ();
			region.adminBlocks.add(new StringBuilder().append(x).append(",").append(z).toString());
			TreeSet<Integer> workingSet;
			if(coords.containsKey(x))
				workingSet = coords.get(x);
			else {
				workingSet = new TreeSet<Integer>();
				coords.put(x, workingSet);
			}
			workingSet.add(z);
		}
	    // Per column the sorted z values are taken in pairs, and the cells strictly between each
	    // pair become region blocks; a run of adjacent fence cells counts as one edge. Example
	    // with x=5 and z set {2,3,7}: z=2 and z2=3 are adjacent, so z becomes 4 with z2=7, and 5,4
	    // then 5,5 then 5,6 are added.
	    for(Map.Entry<Integer, TreeSet<Integer>> e : coords.entrySet()) {
	    	x = e.getKey();
	    	Iterator<Integer> witer = e.getValue().iterator();
	    	loop: while(witer.hasNext()) {
	    		z = witer.next();
	    		// A last value without a partner adds nothing.
	    		if(!witer.hasNext())
	    			break loop;
	    		z2 = witer.next();
	    		if(z == z2)
	    			continue;
	    		z++;
	    		while(z == z2 && witer.hasNext()) {
	    			z = z2;
	    			z2 = witer.next();
	    			if(z == z2)
	    				continue;
	    			z++;
	    		}
	    		while(z < z2) {
	    			region.blocks.add(new StringBuilder().append(x).append(",").append(z).toString());
	    			z++;
	    		}
	    	}
	    }
	    ArrayList<Region> regions;
		if(plugin.regionHash.containsKey(wn))
			regions = plugin.regionHash.get(wn);
		else {
			regions = new ArrayList<Region>();
			plugin.regionHash.put(wn, regions);
		}
		regions.add(region);
		// The shared working fields are emptied so the next call starts fresh.
		coords.clear();
		fences.clear();
		return true;
	}

	/**
	 * Only the first region with a matching sign id is removed, and the world key is dropped once
	 * its list is empty.
	 */
	public void unloadRegion(final Sign sign) {
		String world = sign.getWorld().getName();
		if(!plugin.regionHash.containsKey(world))
			return;
		String hash = new StringBuilder().append(sign.getX()).append(",").append(sign.getY()).append(",").append(sign.getZ()).toString();
		ArrayList<Region> regions = plugin.regionHash.get(world);
		Iterator<Region> iter = regions.iterator();
		while(iter.hasNext())
			if(iter.next().signHash.equals(hash)) {
				iter.remove();
				break;
			}
		if(regions.isEmpty())
			plugin.regionHash.remove(world);
	}

	/**
	 * Unloading first keeps a sign from being listed twice; the result is loadRegion's.
	 */
	public boolean reloadRegion(final Sign sign) {
		unloadRegion(sign);
		return loadRegion(sign);
	}
}
