package com.dorbefen.locationmanager.persistence;

import android.content.Context;
import android.os.Build;
import android.os.UserManager;

// Persisting is allowed once the user has unlocked the device (the app's storage is then available).
public class PersistenceGuard {
    private static final PersistenceGuard instance = new PersistenceGuard();

    public static PersistenceGuard getInstance() {
        return instance;
    }

    public boolean isAllowed(Context context) {
        // isUserUnlocked exists only from API 24. Below that the check short-circuits, and
        // persisting is always allowed.
        return Build.VERSION.SDK_INT < 24 || ((UserManager) context.getSystemService(Context.USER_SERVICE)).isUserUnlocked();
    }
}
