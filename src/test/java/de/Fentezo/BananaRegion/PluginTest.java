package de.Fentezo.BananaRegion;

import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.SignChangeEvent;
import org.junit.Before;

/**
 * Starts the stand-in server with the world "world" (with Vault unless a test starts it again
 * without), enables BananaRegion from plugin.yml, and lets the admin, bob and eve join.
 */
abstract class PluginTest {
	Server server;
	World world;
	BananaRegion plugin;
	Player admin, bob, eve;

	@Before
	public void startWithVault() throws Exception {
		start(true);
	}

	void start(boolean vault) throws Exception {
		new File("plugins/BananaRegion/config.yml").delete();
		server = new Server(vault);
		world = server.loadWorld("world");
		plugin = (BananaRegion) server.getPluginManager().loadPlugin(getClass().getResourceAsStream("/plugin.yml"));
		server.getPluginManager().enablePlugin(plugin);
		admin = server.join("admin", world, "bananaregion.admin");
		bob = server.join("bob", world, "bananaregion.use");
		eve = server.join("eve", world, "bananaregion.use");
	}

	Block block(int x, int z) {
		return world.getBlockAt(x, 64, z);
	}

	/**
	 * A 5x5 fence from x, z whose corner post gets a region sign written by the admin with the
	 * given lines 1 to 3; 20 ticks let the RegionReader read it. Inside are x+1..x+3, z+1..z+3.
	 */
	Block region(int x, int z, String... lines) {
		Block sign = fence(x, z);
		assertFalse(write(admin, sign, lines));
		tick();
		return sign;
	}

	/** The fence of region() with a blank sign post on its corner. */
	Block fence(int x, int z) {
		for(int i = 0; i < 5; i++)
			for(Block b: new Block[] {block(x + i, z), block(x + i, z + 4), block(x, z + i), block(x + 4, z + i)})
				b.setType(Material.FENCE);
		Block sign = world.getBlockAt(x, 65, z);
		sign.setType(Material.SIGN_POST);
		return sign;
	}

	/** Writes bananaregion and lines 1 to 3 on the sign as the player would; true when refused. */
	boolean write(Player player, Block block, String... lines) {
		String[] all = {"bananaregion", "", "", ""};
		System.arraycopy(lines, 0, all, 1, lines.length);
		if(cancelled(new SignChangeEvent(block, player, all)))
			return true;
		Sign sign = sign(block);
		for(int i = 0; i < 4; i++)
			sign.setLine(i, all[i]);
		sign.update();
		return false;
	}

	Sign sign(Block block) {
		return (Sign) block.getState();
	}

	boolean cancelled(Event event) {
		server.getPluginManager().callEvent(event);
		return event.isCancelled();
	}

	void tick() {
		server.getScheduler().tick(20);
	}

	void cmd(CommandSender sender, String line) {
		server.dispatchCommand(sender, line);
	}

	String last(Player player) {
		List<String> messages = player.getMessages();
		return messages.get(messages.size() - 1);
	}

	/** Sets a flag of the world in config.yml and reloads it as the console. */
	void flag(String key, Object value) {
		plugin.getConfig().set("WorldProtections.world." + key, value);
		plugin.saveConfig();
		cmd(server.getConsoleSender(), "brreload");
	}
}
