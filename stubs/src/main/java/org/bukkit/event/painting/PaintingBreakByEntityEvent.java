// Stand-in for Bukkit's PaintingBreakByEntityEvent, written for this build from its callers; not the real API.
package org.bukkit.event.painting;

import org.bukkit.entity.Entity;

public class PaintingBreakByEntityEvent extends PaintingBreakEvent {
	private final Entity remover;

	public PaintingBreakByEntityEvent(Entity painting, Entity remover) {
		super(painting);
		this.remover = remover;
	}

	public Entity getRemover() {
		return remover;
	}
}
