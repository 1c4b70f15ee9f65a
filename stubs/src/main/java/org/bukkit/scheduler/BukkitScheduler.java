// Stand-in for Bukkit's BukkitScheduler, written for this build from its callers; not the real
// API. Tasks run as tick() lets ticks pass.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private final List<Task> tasks = new ArrayList<Task>();
	private long currentTick;
	private int lastId;

	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		return scheduleSyncRepeatingTask(plugin, task, delay, 0);
	}

	// A period of 0 runs the task once.
	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		tasks.add(new Task(plugin, task, currentTick + Math.max(delay, 1), period));
		return ++lastId;
	}

	public void cancelTasks(JavaPlugin plugin) {
		for(Iterator<Task> it = tasks.iterator(); it.hasNext();)
			if(it.next().plugin == plugin)
				it.remove();
	}

	public void tick(int ticks) {
		for(int i = 0; i < ticks; i++) {
			currentTick++;
			for(Task t: new ArrayList<Task>(tasks)) {
				if(t.next > currentTick || !tasks.contains(t))
					continue;
				if(t.period > 0)
					t.next += t.period;
				else
					tasks.remove(t);
				t.task.run();
			}
		}
	}

	private static class Task {
		final JavaPlugin plugin;
		final Runnable task;
		long next;
		final long period;

		Task(JavaPlugin plugin, Runnable task, long next, long period) {
			this.plugin = plugin;
			this.task = task;
			this.next = next;
			this.period = period;
		}
	}
}
