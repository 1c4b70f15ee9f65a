// Stand-in for Bukkit's ConfigurationSection, written for this build from its callers; not the
// real API. Paths are dotted; setting null removes the entry.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A class here, where Bukkit's ConfigurationSection is an interface. Nested sections are plain
 * instances that read builds from parsed maps and write turns back into maps for the YAML file
 * code.
 */
public class ConfigurationSection {
	private final Map<String, Object> map = new LinkedHashMap<String, Object>();

	public Object get(String path) {
		int dot = path.indexOf('.');
		if(dot < 0)
			return map.get(path);
		Object child = map.get(path.substring(0, dot));
		if(child instanceof ConfigurationSection)
			return ((ConfigurationSection) child).get(path.substring(dot + 1));
		return null;
	}

	public void set(String path, Object value) {
		int dot = path.indexOf('.');
		if(dot < 0) {
			if(value == null)
				map.remove(path);
			else
				map.put(path, value);
			return;
		}
		Object child = map.get(path.substring(0, dot));
		if(!(child instanceof ConfigurationSection)) {
			if(value == null)
				return;
			child = createSection(path.substring(0, dot));
		}
		((ConfigurationSection) child).set(path.substring(dot + 1), value);
	}

	public boolean getBoolean(String path, boolean def) {
		Object value = get(path);
		return value instanceof Boolean ? (Boolean) value : def;
	}

	public double getDouble(String path, double def) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).doubleValue() : def;
	}

	public boolean isConfigurationSection(String path) {
		return get(path) instanceof ConfigurationSection;
	}

	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
	}

	public ConfigurationSection createSection(String path) {
		ConfigurationSection section = new ConfigurationSection();
		set(path, section);
		return section;
	}

	// Fills this section from parsed YAML, nested maps becoming sections.
	protected void read(Map<?, ?> data) {
		map.clear();
		for(Map.Entry<?, ?> e: data.entrySet()) {
			Object value = e.getValue();
			if(value instanceof Map) {
				ConfigurationSection section = new ConfigurationSection();
				section.read((Map<?, ?>) value);
				value = section;
			}
			map.put(String.valueOf(e.getKey()), value);
		}
	}

	// This section as plain maps, for writing YAML.
	protected Map<String, Object> write() {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		for(Map.Entry<String, Object> e: map.entrySet()) {
			Object value = e.getValue();
			data.put(e.getKey(), value instanceof ConfigurationSection ? ((ConfigurationSection) value).write() : value);
		}
		return data;
	}
}
