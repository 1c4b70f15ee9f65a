package de.Fentezo.BananaRegion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.junit.Test;

/** One test for each job of shared/jobs.md, numbered as there. */
public class JobsTest extends PluginTest {
	@Test
	public void job01StartWritesConfigAndStopCancelsReaders() throws Exception {
		String config = new String(Files.readAllBytes(Paths.get("plugins/BananaRegion/config.yml")), StandardCharsets.UTF_8);
		assertTrue(config.contains("godmode: true"));
		assertTrue(config.contains("WorldProtections:\n  world:\n    lease-length-days: 7.0\n    Build: true\n"));
		server.getPluginManager().disablePlugin(plugin);
		block(0, 0).setType(Material.FENCE);
		Block sign = world.getBlockAt(0, 65, 0);
		sign.setType(Material.SIGN_POST);
		plugin.checkSign.add("world");
		tick();
		assertTrue(plugin.checkSign.contains("world"));
	}
}
