// Stand-in console host, written for this build; not a game server. It starts the stand-in Server
// with the world "world" (with Vault when its argument is "vault"), loads and enables the plug-in
// of plugin.yml, then runs each line of standard input as one verb (see README.md) until it ends.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EndermanPickupEvent;
import org.bukkit.event.entity.EndermanPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.painting.PaintingBreakByEntityEvent;
import org.bukkit.event.painting.PaintingBreakEvent;
import org.bukkit.event.painting.PaintingPlaceEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.StructureGrowEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import de.Fentezo.BananaRegion.BananaRegion;
import de.Fentezo.BananaRegion.BananaRegion_API;

public class ConsoleHost {
	private static final String USAGE = "usage: world|unload NAME; join NAME [PERMISSION...]; move|look NAME X Y Z; money NAME AMOUNT; "
			+ "set X Y Z MATERIAL; chunk X Z; tick [N]; cmd NAME|console LABEL [ARGS...]; place NAME X Y Z MATERIAL; "
			+ "break|empty|hang NAME X Y Z; write NAME X Y Z L0|L1|L2|L3; click|fill NAME X Y Z [ITEM]; unhang [NAME] X Y Z; "
			+ "ignite|burn|physics|pickup|drop|sign X Y Z; flow X Y Z X2 Y2 Z2; push X Y Z FACE [X Y Z...]; pull X Y Z FACE; "
			+ "explode|grow X Y Z [X Y Z...]; hurt|target NAME; api NAME X Y Z";
	private static Server server;
	private static JavaPlugin plugin;
	private static World world;

	public static void main(String[] args) throws Exception {
		server = new Server(args.length > 0 && args[0].equals("vault"));
		world = server.loadWorld("world");
		PluginManager pm = server.getPluginManager();
		plugin = pm.loadPlugin(ConsoleHost.class.getResourceAsStream("/plugin.yml"));
		pm.enablePlugin(plugin);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for(String line; (line = in.readLine()) != null;) {
			if(line.trim().isEmpty())
				continue;
			try {
				run(line.trim());
			} catch(RuntimeException e) {
				System.out.println(new StringBuilder().append(e).append("\n").append(USAGE).toString());
			}
		}
		pm.disablePlugin(plugin);
	}

	private static void run(String line) {
		String[] a = line.split(" +");
		Player p = a.length > 1 ? server.getPlayer(a[1]) : null;
		switch(a[0]) {
		case "world":
			world = server.getWorld(a[1]) != null ? server.getWorld(a[1]) : server.loadWorld(a[1]);
			break;
		case "unload":
			server.unloadWorld(server.getWorld(a[1]));
			break;
		case "join":
			server.join(a[1], world, Arrays.copyOfRange(a, 2, a.length));
			break;
		case "move":
			p.teleport(block(a, 2).getLocation());
			break;
		case "look":
			p.setTargetBlock(block(a, 2));
			break;
		case "money":
			Economy economy = server.getServicesManager().getRegistration(Economy.class).getProvider();
			// Sets the balance to AMOUNT by withdrawing the difference, so balance 100 and AMOUNT
			// 30 withdraws 70, while AMOUNT 130 withdraws -30.
			economy.withdrawPlayer(a[1], economy.getBalance(a[1]) - Double.parseDouble(a[2]));
			break;
		case "set":
			block(a, 1).setType(Material.valueOf(a[4].toUpperCase()));
			break;
		case "chunk":
			fire(new ChunkLoadEvent(world.getChunkAt(world.getBlockAt(Integer.parseInt(a[1]), 0, Integer.parseInt(a[2])))));
			break;
		case "tick":
			server.getScheduler().tick(a.length > 1 ? Integer.parseInt(a[1]) : 20);
			break;
		case "cmd":
			server.dispatchCommand(a[1].equals("console") ? server.getConsoleSender() : p, line.split(" +", 3)[2]);
			break;
		case "place":
			if(fire(new BlockPlaceEvent(block(a, 2), p)))
				block(a, 2).setType(Material.valueOf(a[5].toUpperCase()));
			break;
		case "break":
			if(fire(new BlockBreakEvent(block(a, 2), p)))
				block(a, 2).setType(Material.AIR);
			break;
		case "write":
			// Pads the text after the coordinates to four lines: "a|b" becomes "a|b|||", which
			// splits with limit -1 into a, b and three empty strings, and copyOf keeps a, b, ""
			// and "".
			String[] lines = Arrays.copyOf((line.split(" +", 6)[5] + "|||").split("\\|", -1), 4);
			Sign sign = (Sign) block(a, 2).getState();
			if(fire(new SignChangeEvent(block(a, 2), p, lines))) {
				for(int i = 0; i < 4; i++)
					sign.setLine(i, lines[i]);
				sign.update();
			}
			break;
		case "click":
			if(a.length > 5)
				p.setItemInHand(new ItemStack(Material.valueOf(a[5].toUpperCase()), 1));
			fire(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, block(a, 2)));
			break;
		case "fill":
			fire(new PlayerBucketFillEvent(p, block(a, 2), a.length > 5 ? Material.valueOf(a[5].toUpperCase()) : Material.BUCKET));
			break;
		case "empty":
			fire(new PlayerBucketEmptyEvent(p, block(a, 2), Material.WATER_BUCKET));
			break;
		case "hang":
			fire(new PaintingPlaceEvent(p, block(a, 2)));
			break;
		case "unhang":
			if(a.length > 4)
				fire(new PaintingBreakByEntityEvent(new Entity(block(a, 2).getLocation()), p));
			else
				fire(new PaintingBreakEvent(new Entity(block(a, 1).getLocation())));
			break;
		case "ignite":
			fire(new BlockIgniteEvent(block(a, 1)));
			break;
		case "burn":
			fire(new BlockBurnEvent(block(a, 1)));
			break;
		case "physics":
			fire(new BlockPhysicsEvent(block(a, 1)));
			break;
		case "pickup":
			fire(new EndermanPickupEvent(block(a, 1)));
			break;
		case "drop":
			fire(new EndermanPlaceEvent(block(a, 1).getLocation()));
			break;
		case "flow":
			fire(new BlockFromToEvent(block(a, 1), block(a, 4)));
			break;
		case "push":
			fire(new BlockPistonExtendEvent(block(a, 1), BlockFace.valueOf(a[4].toUpperCase()), blocks(a, 5)));
			break;
		case "pull":
			fire(new BlockPistonRetractEvent(block(a, 1), BlockFace.valueOf(a[4].toUpperCase()), true));
			break;
		case "explode":
			fire(new EntityExplodeEvent(block(a, 1).getLocation(), blocks(a, 4)));
			break;
		case "grow":
			List<BlockState> states = new ArrayList<BlockState>();
			for(Block b: blocks(a, 4))
				states.add(b.getState());
			fire(new StructureGrowEvent(block(a, 1).getLocation(), states));
			break;
		case "hurt":
			fire(new EntityDamageEvent(p));
			break;
		case "target":
			fire(new EntityTargetEvent(p));
			break;
		case "sign":
			Sign shown = (Sign) block(a, 1).getState();
			for(int i = 0; i < 4; i++)
				System.out.println(new StringBuilder("line ").append(i).append(": ").append(shown.getLine(i)).toString());
			break;
		case "api":
			Block b = block(a, 2);
			BananaRegion_API api = ((BananaRegion) plugin).getAPI();
			System.out.println(new StringBuilder("canBuild(player): ").append(p == null ? "not online" : api.canBuild(b, p))
					.append(", canBuild(name): ").append(api.canBuild(b, a[1]))
					.append(", getOwners: ").append(Arrays.toString(api.getOwners(b)))
					.append(", isRegion: ").append(api.isRegion(b))
					.append(", isProtectedRegion: ").append(api.isProtectedRegion(b))
					.append(", isFreeRegion: ").append(api.isFreeRegion(b)).toString());
			break;
		default:
			throw new IllegalArgumentException(new StringBuilder("unknown verb ").append(a[0]).toString());
		}
	}

	private static Block block(String[] a, int from) {
		return world.getBlockAt(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
	}

	private static List<Block> blocks(String[] a, int from) {
		List<Block> blocks = new ArrayList<Block>();
		for(int i = from; i + 2 < a.length; i += 3)
			blocks.add(block(a, i));
		return blocks;
	}

	// Prints after each event whether it was cancelled; true when it was not.
	private static boolean fire(Event event) {
		server.getPluginManager().callEvent(event);
		System.out.println(new StringBuilder().append(event.getType()).append(event.isCancelled() ? ": cancelled" : ": passed").toString());
		return !event.isCancelled();
	}
}
