/*
 * Drives BananaRegion end to end through the server that PluginTest starts before each test. Each
 * test builds fenced regions with region() or fence(), then fires events or dispatches commands.
 * It asserts on event cancellation, chat messages, sign lines, economy balances or API answers.
 * region() ends with a tick, and several tests tick again after changing a sign or an owner,
 * because the assertions expect region state to change only once the scheduler has run. Each test
 * begins with config.yml deleted and a new server, so no test depends on another.
 */
package de.Fentezo.BananaRegion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Sign;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EndermanPickupEvent;
import org.bukkit.event.entity.EndermanPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.painting.PaintingBreakByEntityEvent;
import org.bukkit.event.painting.PaintingPlaceEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.StructureGrowEvent;
import org.junit.Test;

/** One test for each job of shared/jobs.md, numbered as there. */
public class JobsTest extends PluginTest {
	/**
	 * Reads config.yml as UTF-8 so that assertions can match exact YAML text, including the
	 * two-space indentation and the newlines.
	 */
	static String config() throws Exception {
		return new String(Files.readAllBytes(Paths.get("plugins/BananaRegion/config.yml")), StandardCharsets.UTF_8);
	}

	@Test
	public void job01StartWritesConfigAndStopCancelsReaders() throws Exception {
		// A fresh start must write godmode true and, under the world "world", a 7.0-day lease
		// followed by Build true, in exactly this layout.
		assertTrue(config().contains("godmode: true"));
		assertTrue(config().contains("WorldProtections:\n  world:\n    lease-length-days: 7.0\n    Build: true\n"));
		server.getPluginManager().disablePlugin(plugin);
		fence(0, 0);
		tick();
		// checkSign still holds "world" after the tick, which shows that nothing drained the queue
		// once the plugin was disabled.
		assertTrue(plugin.checkSign.contains("world"));
	}

	@Test
	public void job02BrreloadForAdminsOnly() {
		// The admin gets the prefixed confirmation; eve, who only has bananaregion.use, gets the
		// red refusal.
		cmd(admin, "brreload");
		assertEquals("[BananaRegion] Configuration reloaded!", last(admin));
		cmd(eve, "brreload");
		assertEquals(ChatColor.RED + "You are not allowed to do this!", last(eve));
	}

	@Test
	public void job03InsideToTheOwnerFenceToAdmins() {
		// The fence covers x and z from 0 to 4, so (2,2) is inside and (0,2) is a fence post.
		// Inside, only the owner may build; on the fence, only the admin may.
		region(0, 0, "bob");
		assertTrue(plugin.getAPI().canBuild(block(2, 2), bob));
		assertFalse(plugin.getAPI().canBuild(block(2, 2), eve));
		assertFalse(plugin.getAPI().canBuild(block(0, 2), bob));
		assertTrue(plugin.getAPI().canBuild(block(0, 2), admin));
	}

	@Test
	public void job04SignSetUp() {
		Block rent = region(0, 0), free = region(10, 0, "[free]", "9"), sale = region(20, 0, "[for sell]", "cheap");
		assertEquals(ChatColor.AQUA + "[FOR RENT]", sign(rent).getLine(1));
		assertEquals("25", sign(rent).getLine(2));
		assertEquals(ChatColor.GREEN + "[FREE]", sign(free).getLine(1));
		assertEquals("", sign(free).getLine(2));
		// A free region lets anyone build, even eve, who owns nothing there.
		assertTrue(plugin.getAPI().canBuild(block(12, 2), eve));
		assertEquals(ChatColor.DARK_AQUA + "[FOR SELL]", sign(sale).getLine(1));
		assertEquals("250", sign(sale).getLine(2));
	}

	@Test
	public void job05LeaseChargedAgainWhenItRunsOut() {
		plugin.economy.depositPlayer("bob", 100);
		Block sign = region(0, 0, ChatColor.AQUA + "bob", "30", "01/01/20");
		assertEquals(70, plugin.economy.getBalance("bob"), 0);
		assertEquals(ChatColor.AQUA + "bob", sign(sign).getLine(1));
		assertEquals(plugin.dateTime.getDateTime(), sign(sign).getLine(3));
		// The non-numeric price "abc" is replaced by the default 25, and that is the amount
		// charged: 70 - 25 = 45. bob keeps his build rights.
		Block bad = region(10, 0, ChatColor.AQUA + "bob", "abc", "01/01/20");
		assertEquals(45, plugin.economy.getBalance("bob"), 0);
		assertEquals("25", sign(bad).getLine(2));
		assertTrue(plugin.getAPI().canBuild(block(12, 2), bob));
	}

	@Test
	public void job06RentChargesAndDatesTheSign() {
		plugin.economy.depositPlayer("bob", 100);
		// An empty owner line with price 30 gives a rent sign that bob rents by targeting it.
		Block sign = region(0, 0, "", "30");
		bob.setTargetBlock(sign);
		cmd(bob, "rent");
		// The 7.0 days comes from the default config. The price is echoed as the double "30.0"
		// between color codes.
		assertEquals(Arrays.asList("You are now renting this land! Your lease runs out in 7.0 days.",
				"This cost you " + ChatColor.DARK_GREEN + "30.0" + ChatColor.WHITE + " bucks!"), bob.getMessages());
		assertEquals(70, plugin.economy.getBalance("bob"), 0);
		assertEquals(ChatColor.AQUA + "bob", sign(sign).getLine(1));
		assertEquals(plugin.dateTime.getDateTime(), sign(sign).getLine(3));
		// The 16-character name must still be able to rent. Only the charge is checked: the full
		// 30 is taken, leaving 0.
		Player longName = server.join("bobbobbobbobbob2", world, "bananaregion.use");
		plugin.economy.depositPlayer(longName.getName(), 30);
		longName.setTargetBlock(region(10, 0, "", "30"));
		cmd(longName, "rent");
		assertEquals(0, plugin.economy.getBalance(longName.getName()), 0);
	}

	@Test
	public void job07RentOnASaleSignBuys() {
		plugin.economy.depositPlayer("bob", 500);
		Block sign = region(0, 0, "[FOR SELL]", "300");
		bob.setTargetBlock(sign);
		cmd(bob, "rent");
		assertEquals("You are now buying this land!", bob.getMessages().get(0));
		assertEquals(200, plugin.economy.getBalance("bob"), 0);
		assertEquals(ChatColor.DARK_AQUA + "bob", sign(sign).getLine(1));
		assertEquals("", sign(sign).getLine(3));
		// The extra tick lets the plugin pick up the new owner before canBuild is asked.
		tick();
		assertTrue(plugin.getAPI().canBuild(block(2, 2), bob));
	}

	@Test
	public void job08UnrentByTheOwner() {
		// eve, who does not own the land, is refused. bob, the owner, frees it: the sign returns
		// to aqua [FOR RENT] and its date line is cleared.
		Block sign = region(0, 0, "bob");
		eve.setTargetBlock(sign);
		cmd(eve, "unrent");
		assertEquals(ChatColor.RED + "You are not allowed to do this!", last(eve));
		bob.setTargetBlock(sign);
		cmd(bob, "unrent");
		assertEquals("You are no longer renting this land.", last(bob));
		assertEquals(ChatColor.AQUA + "[FOR RENT]", sign(sign).getLine(1));
		assertEquals("", sign(sign).getLine(3));
	}

	@Test
	public void job09SetrentSetsThePrice() {
		Block sign = region(0, 0);
		admin.setTargetBlock(sign);
		cmd(admin, "setrent 40");
		assertEquals("Cost changed.", last(admin));
		assertEquals("40", sign(sign).getLine(2));
	}

	@Test
	public void job10BuildingAndBreakingTheRegionSign() {
		Block sign = region(0, 0, "bob");
		// Inside bob's region, eve's placement is cancelled with a warning, while bob may break.
		// Outside at (8,8), eve may place because the world's Build flag is true by default. The
		// admin may break the region sign.
		assertTrue(cancelled(new BlockPlaceEvent(block(2, 2), eve)));
		assertEquals(ChatColor.RED + "[WARNING] You are in a protected area", last(eve));
		assertFalse(cancelled(new BlockBreakEvent(block(2, 2), bob)));
		assertFalse(cancelled(new BlockPlaceEvent(block(8, 8), eve)));
		assertFalse(cancelled(new BlockBreakEvent(sign, admin)));
		// After the sign block is removed, two ticks pass before the region is expected to be
		// gone.
		sign.setType(Material.AIR);
		tick();
		tick();
		assertFalse(plugin.getAPI().isRegion(block(2, 2)));
	}

	@Test
	public void job11UsingBlocksNeedsBuildRightsButDoors() {
		region(0, 0, "bob");
		// eve may right-click the wooden door inside bob's region, but not an ordinary block
		// there.
		block(3, 3).setType(Material.WOODEN_DOOR);
		assertTrue(cancelled(new PlayerInteractEvent(eve, Action.RIGHT_CLICK_BLOCK, block(2, 2))));
		assertFalse(cancelled(new PlayerInteractEvent(bob, Action.RIGHT_CLICK_BLOCK, block(2, 2))));
		assertFalse(cancelled(new PlayerInteractEvent(eve, Action.RIGHT_CLICK_BLOCK, block(3, 3))));
	}

	@Test
	public void job12BucketsRefusedInProtectedRegionsButMilk() {
		region(0, 0, "bob");
		// For eve inside, filling an empty bucket and emptying a water bucket are refused. A milk
		// bucket passes, as do the owner and any spot outside the region.
		assertTrue(cancelled(new PlayerBucketFillEvent(eve, block(2, 2), Material.BUCKET)));
		assertTrue(cancelled(new PlayerBucketEmptyEvent(eve, block(2, 2), Material.WATER_BUCKET)));
		assertFalse(cancelled(new PlayerBucketFillEvent(eve, block(2, 2), Material.MILK_BUCKET)));
		assertFalse(cancelled(new PlayerBucketEmptyEvent(bob, block(2, 2), Material.WATER_BUCKET)));
		assertFalse(cancelled(new PlayerBucketEmptyEvent(eve, block(8, 8), Material.WATER_BUCKET)));
	}

	@Test
	public void job13FireCancelledInProtectedRegions() {
		region(0, 0, "bob");
		// Fire is stopped only inside; outside, the default world flags let it through.
		assertTrue(cancelled(new BlockIgniteEvent(block(2, 2))));
		assertTrue(cancelled(new BlockBurnEvent(block(2, 2))));
		assertFalse(cancelled(new BlockIgniteEvent(block(8, 8))));
		assertFalse(cancelled(new BlockBurnEvent(block(8, 8))));
	}

	@Test
	public void job14OnlyAdminsWriteRegionSignsOnFences() {
		// write() returns true when the sign is refused. eve cannot write a region sign on a fence
		// corner, but the admin can, and that sign's physics event is cancelled. On stone, even
		// the admin is refused, and the physics event there is left alone.
		Block onFence = fence(0, 0);
		assertTrue(write(eve, onFence));
		assertFalse(write(admin, onFence));
		assertTrue(cancelled(new BlockPhysicsEvent(onFence)));
		block(8, 8).setType(Material.STONE);
		Block onStone = world.getBlockAt(8, 65, 8);
		onStone.setType(Material.SIGN_POST);
		assertTrue(write(admin, onStone));
		assertFalse(cancelled(new BlockPhysicsEvent(onStone)));
	}

	@Test
	public void job15LiquidsDoNotFlowIntoProtectedRegions() {
		region(0, 0, "bob");
		// The event reads from → to. Flow from (5,2) onto the fence post (4,2) is cancelled. Flow
		// inside, from 2 to 3, and flow out, from 4 to 5, both pass.
		assertTrue(cancelled(new BlockFromToEvent(block(5, 2), block(4, 2))));
		assertFalse(cancelled(new BlockFromToEvent(block(2, 2), block(3, 2))));
		assertFalse(cancelled(new BlockFromToEvent(block(4, 2), block(5, 2))));
	}

	@Test
	public void job16PistonsAcrossTheEdgeCancelled() {
		region(0, 0, "bob");
		// A piston at (6,2) facing west pushes (5,2) toward the fence and is cancelled. A piston
		// at (1,2), already inside, is allowed. The same outside piston is cancelled on a sticky
		// retract but not on a plain one.
		assertTrue(cancelled(new BlockPistonExtendEvent(block(6, 2), BlockFace.WEST, Arrays.asList(block(5, 2)))));
		assertFalse(cancelled(new BlockPistonExtendEvent(block(1, 2), BlockFace.EAST, Arrays.asList(block(2, 2)))));
		assertTrue(cancelled(new BlockPistonRetractEvent(block(6, 2), BlockFace.WEST, true)));
		assertFalse(cancelled(new BlockPistonRetractEvent(block(6, 2), BlockFace.WEST, false)));
	}

	@Test
	public void job17GodModeInOwnRegion() {
		region(0, 0, "bob");
		// Both players stand at (2,2), but only bob, the owner, gets god mode: his damage and his
		// being targeted are cancelled, while eve's are not.
		bob.teleport(block(2, 2).getLocation());
		eve.teleport(block(2, 2).getLocation());
		assertTrue(cancelled(new EntityDamageEvent(bob)));
		assertTrue(cancelled(new EntityTargetEvent(bob)));
		assertFalse(cancelled(new EntityDamageEvent(eve)));
		assertFalse(cancelled(new EntityTargetEvent(eve)));
	}

	@Test
	public void job18EndermenKeepOutOfProtectedRegions() {
		region(0, 0, "bob");
		// Enderman pickup and place are refused inside the region and allowed at (8,8).
		assertTrue(cancelled(new EndermanPickupEvent(block(2, 2))));
		assertTrue(cancelled(new EndermanPlaceEvent(block(2, 2).getLocation())));
		assertFalse(cancelled(new EndermanPickupEvent(block(8, 8))));
		assertFalse(cancelled(new EndermanPlaceEvent(block(8, 8).getLocation())));
	}

	@Test
	public void job19ExplosionsTouchingProtectedRegionsCancelled() {
		region(0, 0, "bob");
		// An explosion centred inside is cancelled even with no blocks listed. One centred outside
		// at (6,2) is cancelled because its list includes the fence post (4,2). One whose centre
		// and blocks are all outside passes.
		assertTrue(cancelled(new EntityExplodeEvent(block(2, 2).getLocation(), Collections.<Block>emptyList())));
		assertTrue(cancelled(new EntityExplodeEvent(block(6, 2).getLocation(), Arrays.asList(block(7, 2), block(4, 2)))));
		assertFalse(cancelled(new EntityExplodeEvent(block(8, 8).getLocation(), Arrays.asList(block(7, 7)))));
	}

	@Test
	public void job20PaintingsNeedBuildRights() {
		region(0, 0, "bob");
		// Placing or breaking a painting at (2,2) is refused for eve and allowed for bob.
		Entity painting = new Entity(block(2, 2).getLocation());
		assertTrue(cancelled(new PaintingPlaceEvent(eve, block(2, 2))));
		assertFalse(cancelled(new PaintingPlaceEvent(bob, block(2, 2))));
		assertTrue(cancelled(new PaintingBreakByEntityEvent(painting, eve)));
		assertFalse(cancelled(new PaintingBreakByEntityEvent(painting, bob)));
	}

	@Test
	public void job21GrowthIntoProtectedRegionsCancelled() {
		region(0, 0, "bob");
		// A growth rooted outside at (6,2) is cancelled because one of its block states is at
		// (3,2), inside the region.
		assertTrue(cancelled(new StructureGrowEvent(block(6, 2).getLocation(), Arrays.asList(block(6, 2).getState(), block(3, 2).getState()))));
		assertFalse(cancelled(new StructureGrowEvent(block(8, 8).getLocation(), Arrays.asList(block(8, 8).getState()))));
	}

	@Test
	public void job22WorldsAndChunks() throws Exception {
		// Loading "nether" appends its own section with the default lease to config.yml. A region
		// built there disappears from the API once that world unloads.
		World first = world;
		world = server.loadWorld("nether");
		assertTrue(config().contains("\n  nether:\n    lease-length-days: 7.0\n"));
		region(0, 0, "bob");
		assertTrue(plugin.getAPI().isRegion(block(2, 2)));
		server.unloadWorld(world);
		assertFalse(plugin.getAPI().isRegion(block(2, 2)));
		world = first;
		// The sign is written directly with update(), not through a SignChangeEvent, so a tick
		// alone does not make a region. A ChunkLoadEvent lets chunkHandler find the "bananaregion"
		// first line and queue the world, and the next tick reads the region.
		Block sign = fence(0, 0);
		Sign lines = sign(sign);
		lines.setLine(0, "bananaregion");
		lines.update();
		tick();
		assertFalse(plugin.getAPI().isRegion(block(2, 2)));
		assertFalse(cancelled(new ChunkLoadEvent(world.getChunkAt(sign))));
		tick();
		assertTrue(plugin.getAPI().isRegion(block(2, 2)));
	}

	@Test
	public void job23ApiForOtherPlugins() {
		// Version 1.1 is reported as major 1 and minor 1. The free region counts as a region but
		// not a protected one. getRawData(world) returns the same object as the entry stored under
		// the world's name.
		region(0, 0, "bob");
		region(10, 0, "[FREE]");
		BananaRegion_API api = plugin.getAPI();
		assertEquals(1.1, api.getVersion(), 0);
		assertEquals(1, api.getMajor());
		assertEquals(1, api.getMinor());
		assertTrue(api.canBuild(block(2, 2), "bob"));
		assertFalse(api.canBuild(block(2, 2), "eve"));
		assertArrayEquals(new String[] {"bob"}, api.getOwners(block(2, 2)));
		assertTrue(api.isProtectedRegion(block(2, 2)));
		assertTrue(api.isFreeRegion(block(12, 2)));
		assertFalse(api.isProtectedRegion(block(12, 2)));
		assertFalse(api.isRegion(block(8, 8)));
		assertSame(api.getRawData(world), api.getRawData().get("world"));
	}
}
