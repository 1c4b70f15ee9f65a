// Stand-in for Bukkit's PlayerBucketFillEvent, written for this build from its callers; not the real API.
package org.bukkit.event.player;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class PlayerBucketFillEvent extends PlayerBucketEvent {
	public PlayerBucketFillEvent(Player player, Block blockClicked, Material bucket) {
		super(Type.PLAYER_BUCKET_FILL, player, blockClicked, bucket);
	}
}
