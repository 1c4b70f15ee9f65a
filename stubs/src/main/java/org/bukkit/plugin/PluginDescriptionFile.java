// Stand-in for Bukkit's PluginDescriptionFile, written for this build from its callers; not the
// real API: what a plugin.yml says.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
	private final Map<String, Object> yaml;

	public PluginDescriptionFile(InputStream stream) {
		yaml = new Yaml().load(stream);
	}

	public String getName() {
		return String.valueOf(yaml.get("name"));
	}

	public String getVersion() {
		return String.valueOf(yaml.get("version"));
	}

	public String getMain() {
		return String.valueOf(yaml.get("main"));
	}

	// Each command's name with its entries, such as usage.
	@SuppressWarnings("unchecked")
	public Map<String, Map<String, Object>> getCommands() {
		Object commands = yaml.get("commands");
		if(commands == null)
			return Collections.emptyMap();
		return (Map<String, Map<String, Object>>) commands;
	}
}
