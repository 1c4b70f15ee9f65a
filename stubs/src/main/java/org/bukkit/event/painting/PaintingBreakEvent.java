// Stand-in for Bukkit's PaintingBreakEvent, written for this build from its callers; not the real API.
package org.bukkit.event.painting;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class PaintingBreakEvent extends Event {
	private final Entity painting;

	public PaintingBreakEvent(Entity painting) {
		super(Type.PAINTING_BREAK);
		this.painting = painting;
	}

	public Entity getPainting() {
		return painting;
	}
}
