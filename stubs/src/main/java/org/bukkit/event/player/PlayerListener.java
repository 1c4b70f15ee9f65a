// Stand-in for Bukkit's PlayerListener, written for this build; not the real API. Subclasses declare the
// on... methods they handle.
package org.bukkit.event.player;

import org.bukkit.event.Listener;

public class PlayerListener implements Listener {
}
