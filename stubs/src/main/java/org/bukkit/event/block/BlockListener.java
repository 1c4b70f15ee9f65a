// Stand-in for Bukkit's BlockListener, written for this build; not the real API. Subclasses declare the
// on... methods they handle.
package org.bukkit.event.block;

import org.bukkit.event.Listener;

public class BlockListener implements Listener {
}
