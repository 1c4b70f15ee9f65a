// Stand-in for Bukkit's PlayerBucketEmptyEvent, written for this build from its callers; not the real API.
package org.bukkit.event.player;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class PlayerBucketEmptyEvent extends PlayerBucketEvent {
	public PlayerBucketEmptyEvent(Player player, Block blockClicked, Material bucket) {
		super(Type.PLAYER_BUCKET_EMPTY, player, blockClicked, bucket);
	}
}
