// Stand-in for Vault's Economy, written for this build from its callers; not the real API: real
// balances by player name, kept in memory.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;

public class Economy {
	private final Map<String, Double> balances = new HashMap<String, Double>();

	public boolean isEnabled() {
		return true;
	}

	public double getBalance(String player) {
		Double balance = balances.get(player);
		return balance == null ? 0 : balance;
	}

	public boolean has(String player, double amount) {
		return getBalance(player) >= amount;
	}

	// A negative amount is refused, as economies do.
	public void depositPlayer(String player, double amount) {
		if (amount >= 0)
			balances.put(player, getBalance(player) + amount);
	}

	public void withdrawPlayer(String player, double amount) {
		balances.put(player, getBalance(player) - amount);
	}
}
