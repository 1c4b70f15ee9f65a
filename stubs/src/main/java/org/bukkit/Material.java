// Stand-in for Bukkit's Material, written for this build from its callers; not the real API.
package org.bukkit;

public enum Material {
	AIR, STONE, FENCE, NETHER_FENCE, FENCE_GATE, SIGN_POST, WALL_SIGN, WOODEN_DOOR, WOOD_PLATE,
	MINECART, STORAGE_MINECART, POWERED_MINECART, BUCKET, WATER_BUCKET, MILK_BUCKET
}
