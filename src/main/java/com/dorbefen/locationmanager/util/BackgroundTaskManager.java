/*
 * Hands out numbered tasks, each holding a partial wake lock that keeps the CPU running. One
 * shared instance maps ids to locks, and both methods synchronize on it, so ids stay unique across
 * threads.
 */
package com.dorbefen.locationmanager.util;

import android.content.Context;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;

// A background task keeps the device awake (a partial wake lock) until it is stopped or times out.
public class BackgroundTaskManager {
    private static final long TIMEOUT = 60000;
    private static final BackgroundTaskManager instance = new BackgroundTaskManager();

    private final Map<Integer, PowerManager.WakeLock> tasks = new HashMap<>();
    private int lastId = 0;

    public static BackgroundTaskManager getInstance() {
        return instance;
    }

    public synchronized int startBackgroundTask(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        int id = ++lastId;
        PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "locationmanager:task" + id);
        // The 60000 ms timeout lets the lock go by itself if stopBackgroundTask is never called.
        lock.acquire(TIMEOUT);
        tasks.put(id, lock);
        return id;
    }

    public synchronized void stopBackgroundTask(Context context, int taskId) {
        PowerManager.WakeLock lock = tasks.remove(taskId);
        // An unknown id gives null, and a lock whose timeout has passed is no longer held, so
        // release is skipped.
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
    }
}
