/*
 * Tests the limits and refusals behind JobsTest's scenarios, using the same PluginTest helpers.
 * Most setting changes go through flag(), which saves config.yml and runs brreload as the console,
 * so the new value applies before the next event. Two tests instead disable and re-enable the
 * plugin. That path is needed for behaviour fixed at enable time: the godmode damage listener and
 * the Vault lookup and its log message.
 */
package de.Fentezo.BananaRegion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EndermanPickupEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.painting.PaintingBreakByEntityEvent;
import org.bukkit.event.painting.PaintingBreakEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.world.StructureGrowEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.Test;

/** The rules and error paths that the jobs rest on, grouped by job. */
public class RulesTest extends PluginTest {
	// Job 1
	@Test
	public void leaseUnderTwoDaysIsRaisedToTwo() {
		// A 1.5-day lease is reported as 2.0 days, so leases under two days are raised to two. bob
		// holds exactly the default price of 25, so the rent succeeds.
		flag("lease-length-days", 1.5);
		plugin.economy.depositPlayer("bob", 25);
		Block sign = region(0, 0);
		bob.setTargetBlock(sign);
		cmd(bob, "rent");
		assertEquals("You are now renting this land! Your lease runs out in 2.0 days.", bob.getMessages().get(0));
	}

	@Test
	public void withoutGodmodeNoDamageListener() throws Exception {
		// godmode is set directly and applied by disable and enable rather than brreload. Without
		// it, bob standing in his own region can be damaged.
		plugin.getConfig().set("godmode", false);
		plugin.saveConfig();
		server.getPluginManager().disablePlugin(plugin);
		server.getPluginManager().enablePlugin(plugin);
		region(0, 0, "bob");
		bob.teleport(block(2, 2).getLocation());
		assertFalse(cancelled(new EntityDamageEvent(bob)));
	}

	// Job 2
	@Test
	public void brokenConfigIsReportedAndSettingsStay() throws Exception {
		// Build is switched off first so that survival of settings can be seen. The broken YAML
		// makes brreload report an error, yet eve's placement at (8,8) is still refused because
		// Build false remains in force.
		flag("Build", false);
		Files.write(new File("plugins/BananaRegion/config.yml").toPath(), "godmode: [".getBytes(StandardCharsets.UTF_8));
		cmd(admin, "brreload");
		assertEquals("[BananaRegion] Error: Can't load savefile!", last(admin));
		assertTrue(cancelled(new BlockPlaceEvent(block(8, 8), eve)));
	}

	// Job 3
	@Test
	public void openFenceMakesNoRegion() {
		Block sign = fence(0, 0);
		// Clearing (2,4) leaves a gap in the fence, so the sign forms no region, neither inside
		// nor on the posts.
		block(2, 4).setType(Material.AIR);
		assertFalse(write(admin, sign));
		tick();
		assertFalse(plugin.getAPI().isRegion(block(2, 2)));
		assertFalse(plugin.getAPI().isRegion(block(0, 2)));
	}

	// Job 5
	@Test
	public void renterWhoCannotPayLosesTheLand() {
		// bob has no money, so the 30 charged for the old lease cannot be paid. The sign reverts
		// to [FOR RENT], its date is cleared and bob loses his build rights.
		Block sign = region(0, 0, ChatColor.AQUA + "bob", "30", "01/01/20");
		assertEquals(ChatColor.AQUA + "[FOR RENT]", sign(sign).getLine(1));
		assertEquals("", sign(sign).getLine(3));
		assertFalse(plugin.getAPI().canBuild(block(2, 2), bob));
	}

	// Job 6
	@Test
	public void withoutVaultRentIsFreeAndVaultsAbsenceLogged() throws Exception {
		// start(false) replaces the server with one without Vault. The handler is attached
		// afterwards, so the plugin is restarted to log the missing-Vault line where the handler
		// sees it. Renting then costs nothing and sends only the lease message.
		start(false);
		final List<String> log = new ArrayList<String>();
		server.getLogger().addHandler(new Handler() {
			public void publish(LogRecord record) {
				log.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		server.getPluginManager().disablePlugin(plugin);
		server.getPluginManager().enablePlugin(plugin);
		assertTrue(log.contains("[BananaRegion] Vault not found!"));
		Block sign = region(0, 0, "", "30");
		bob.setTargetBlock(sign);
		cmd(bob, "rent");
		assertEquals(Arrays.asList("You are now renting this land! Your lease runs out in 7.0 days."), bob.getMessages());
		assertEquals(ChatColor.AQUA + "bob", sign(sign).getLine(1));
	}

	@Test
	public void rentRefusals() {
		Block sign = region(0, 0, "", "30");
		// carl joins without any permission. bob is permitted but has no money, and eve targets a
		// plain block; none of the three rents, so the sign stays [FOR RENT].
		Player carl = server.join("carl", world);
		bob.setTargetBlock(sign);
		carl.setTargetBlock(sign);
		eve.setTargetBlock(block(8, 8));
		cmd(bob, "rent");
		assertEquals("Do you have enough money?", last(bob));
		cmd(carl, "rent");
		assertEquals(ChatColor.RED + "You are not allowed to do this!", last(carl));
		cmd(eve, "rent");
		assertEquals(ChatColor.RED + "Please look at the renting sign while executing this command.", last(eve));
		assertEquals(ChatColor.AQUA + "[FOR RENT]", sign(sign).getLine(1));
	}

	// Job 8
	@Test
	public void unrentByAdminButNotOnFreeSigns() {
		// The admin may free someone else's land, with a message of its own. On a free sign,
		// unrent sends nothing, the message count stays 1, and the sign stays [FREE].
		Block rented = region(0, 0, "bob"), free = region(10, 0, "[FREE]");
		admin.setTargetBlock(rented);
		cmd(admin, "unrent");
		assertEquals("This land is no longer being rented.", last(admin));
		assertEquals(ChatColor.AQUA + "[FOR RENT]", sign(rented).getLine(1));
		admin.setTargetBlock(free);
		cmd(admin, "unrent");
		assertEquals(1, admin.getMessages().size());
		assertEquals(ChatColor.GREEN + "[FREE]", sign(free).getLine(1));
	}

	// Job 9
	@Test
	public void setrentRefusals() {
		// -3 gets an error and the usage line, and no argument gets only the usage line. bob is
		// refused. The admin's setrent on a sale sign changes nothing, so both prices keep their
		// old values.
		Block sign = region(0, 0, "", "30"), sale = region(10, 0, "[FOR SELL]", "300");
		admin.setTargetBlock(sign);
		cmd(admin, "setrent -3");
		assertEquals(Arrays.asList(ChatColor.RED + "Invalid value: -3", "/setrent <price>"), admin.getMessages());
		cmd(admin, "setrent");
		assertEquals("/setrent <price>", last(admin));
		bob.setTargetBlock(sign);
		cmd(bob, "setrent 5");
		assertEquals(ChatColor.RED + "You are not allowed to do this!", last(bob));
		admin.setTargetBlock(sale);
		cmd(admin, "setrent 5");
		assertEquals("30", sign(sign).getLine(2));
		assertEquals("300", sign(sale).getLine(2));
	}

	// Jobs 10 to 13, 18, 19
	@Test
	public void worldFlagsOff() {
		// With Build off, eve cannot place at (8,8) but the admin can. Her bucket is refused, and
		// a right-click is refused only while she holds a minecart. Each further flag blocks only
		// its own event when switched off: burning passes until Fire is off, and igniting still
		// passes with Fire off until BlockIgnite is off.
		flag("Build", false);
		assertTrue(cancelled(new BlockPlaceEvent(block(8, 8), eve)));
		assertFalse(cancelled(new BlockPlaceEvent(block(8, 8), admin)));
		assertTrue(cancelled(new PlayerBucketEmptyEvent(eve, block(8, 8), Material.WATER_BUCKET)));
		assertFalse(cancelled(new PlayerInteractEvent(eve, Action.RIGHT_CLICK_BLOCK, block(8, 8))));
		eve.setItemInHand(new ItemStack(Material.MINECART, 1));
		assertTrue(cancelled(new PlayerInteractEvent(eve, Action.RIGHT_CLICK_BLOCK, block(8, 8))));
		assertFalse(cancelled(new BlockBurnEvent(block(8, 8))));
		flag("Fire", false);
		assertTrue(cancelled(new BlockBurnEvent(block(8, 8))));
		assertFalse(cancelled(new BlockIgniteEvent(block(8, 8))));
		flag("BlockIgnite", false);
		assertTrue(cancelled(new BlockIgniteEvent(block(8, 8))));
		flag("Enderman", false);
		assertTrue(cancelled(new EndermanPickupEvent(block(8, 8))));
		flag("Explosion", false);
		assertTrue(cancelled(new EntityExplodeEvent(block(8, 8).getLocation(), new ArrayList<Block>())));
	}

	// Job 16, and getOwners of job 23: a fence column has no owner.
	@Test
	public void pistonsOnAndOntoTheFence() {
		// The fence post (0,2) has no owners. Pistons mounted on the fence are allowed. A piston
		// at (2,2), inside, pushing west toward the fence is cancelled.
		region(0, 0, "bob");
		assertArrayEquals(new String[] {"bob"}, plugin.getAPI().getOwners(block(2, 2)));
		assertArrayEquals(new String[0], plugin.getAPI().getOwners(block(0, 2)));
		assertFalse(cancelled(new BlockPistonExtendEvent(block(0, 2), BlockFace.EAST, Arrays.asList(block(1, 2)))));
		block(2, 2).setType(Material.STONE);
		assertFalse(cancelled(new BlockPistonRetractEvent(block(0, 2), BlockFace.EAST, true)));
		assertTrue(cancelled(new BlockPistonExtendEvent(block(2, 2), BlockFace.WEST, Arrays.asList(block(1, 2)))));
	}

	// Job 20
	@Test
	public void paintingsBrokenByOthers() {
		region(0, 0, "bob");
		// A painting outside is still protected from a non-player breaker. A plain break event is
		// cancelled inside and allowed outside.
		Entity outside = new Entity(block(8, 8).getLocation());
		assertTrue(cancelled(new PaintingBreakByEntityEvent(outside, new Entity(block(8, 8).getLocation()))));
		assertTrue(cancelled(new PaintingBreakEvent(new Entity(block(2, 2).getLocation()))));
		assertFalse(cancelled(new PaintingBreakEvent(outside)));
	}

	// Job 21
	@Test
	public void growthInsideNeedsTheOwnersRights() {
		region(0, 0, "bob");
		// Growth from (2,2) that reaches only (3,3) stays within the region and is allowed. Growth
		// reaching the fence post (4,2) is cancelled.
		assertFalse(cancelled(new StructureGrowEvent(block(2, 2).getLocation(), Arrays.asList(block(3, 3).getState()))));
		assertTrue(cancelled(new StructureGrowEvent(block(2, 2).getLocation(), Arrays.asList(block(4, 2).getState()))));
	}
}
