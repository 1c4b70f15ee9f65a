// Stand-in for Bukkit's Listener, written for this build; not the real API. The plugin manager
// calls a listener's public on... method that takes the event.
package org.bukkit.event;

public interface Listener {
}
