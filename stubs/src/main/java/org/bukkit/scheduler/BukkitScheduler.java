// Stand-in for the Minecraft server's Bukkit API: asynchronous tasks run at once on background threads,
// the others on the server's main thread when it waits for tasks.
package org.bukkit.scheduler;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private final ExecutorService background = Executors.newCachedThreadPool();
    private final BlockingQueue<Runnable> mainThread = new LinkedBlockingQueue<>();
    private final AtomicInteger running = new AtomicInteger();

    /**
     * The plugin argument is ignored here; Bukkit rejects a null or disabled plugin.
     */
    public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
        running.incrementAndGet();
        background.execute(() -> {
            try {
                task.run();
            } finally {
                running.decrementAndGet();
            }
        });
    }

    public void runTask(JavaPlugin plugin, Runnable task) {
        mainThread.add(task);
    }

    /** Runs the main thread's tasks until no task of either kind is left. */
    public void waitForTasks() throws InterruptedException {
        while (true) {
            Runnable task = mainThread.poll(10, TimeUnit.MILLISECONDS);
            if (task != null) {
                task.run();
            } else if (running.get() == 0 && mainThread.isEmpty()) {
                return;
            }
        }
    }

    public void shutdown() {
        background.shutdown();
    }
}
