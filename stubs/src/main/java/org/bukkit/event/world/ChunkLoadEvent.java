// Stand-in for Bukkit's ChunkLoadEvent, written for this build from its callers; not the real API.
package org.bukkit.event.world;

import org.bukkit.Chunk;
import org.bukkit.event.Event;

public class ChunkLoadEvent extends Event {
	private final Chunk chunk;

	public ChunkLoadEvent(Chunk chunk) {
		super(Type.CHUNK_LOAD);
		this.chunk = chunk;
	}

	public Chunk getChunk() {
		return chunk;
	}
}
