// Stand-in for Bukkit's WorldListener, written for this build; not the real API. Subclasses declare the
// on... methods they handle.
package org.bukkit.event.world;

import org.bukkit.event.Listener;

public class WorldListener implements Listener {
}
