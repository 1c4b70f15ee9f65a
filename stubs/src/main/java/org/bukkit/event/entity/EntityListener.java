// Stand-in for Bukkit's EntityListener, written for this build; not the real API. Subclasses declare the
// on... methods they handle.
package org.bukkit.event.entity;

import org.bukkit.event.Listener;

public class EntityListener implements Listener {
}
