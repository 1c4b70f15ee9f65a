// Stand-in for Bukkit's old Event, written for this build from its callers; not the real API.
// Every event here keeps whether it was cancelled.
package org.bukkit.event;

public abstract class Event {
	public enum Type {
		PLAYER_INTERACT, PLAYER_BUCKET_EMPTY, PLAYER_BUCKET_FILL, ENTITY_DAMAGE, ENTITY_TARGET,
		ENDERMAN_PICKUP, ENDERMAN_PLACE, ENTITY_EXPLODE, PAINTING_BREAK, PAINTING_PLACE, CHUNK_LOAD,
		WORLD_LOAD, WORLD_UNLOAD, STRUCTURE_GROW, BLOCK_BREAK, BLOCK_PLACE, BLOCK_IGNITE, BLOCK_BURN,
		BLOCK_PHYSICS, BLOCK_FROMTO, SIGN_CHANGE, BLOCK_PISTON_EXTEND, BLOCK_PISTON_RETRACT
	}

	// Listeners are called in this order.
	public enum Priority {
		Lowest, Low, Normal, High, Highest, Monitor
	}

	private final Type type;
	private boolean cancelled;

	protected Event(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
