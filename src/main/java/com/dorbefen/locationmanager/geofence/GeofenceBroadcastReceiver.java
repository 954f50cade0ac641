/*
 * Takes geofence transition broadcasts, drops any event that has an error, and passes each valid
 * event to GeofenceTransitionHandler. The handler works inside a background task that the receiver
 * starts first.
 */
package com.dorbefen.locationmanager.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.util.BackgroundTaskManager;
import com.google.android.gms.location.GeofencingEvent;

// Receives the geofence transitions Play services sends and hands them, in a background task, to the handler.
public class GeofenceBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // Error events are only logged with their code, and no background task is started for
        // them.
        if (event.hasError()) {
            TSLog.logger.error(TSLog.error("Geofencing error " + event.getErrorCode()));
            return;
        }
        // The task starts before the handler is built, and its id goes to the handler.
        int taskId = BackgroundTaskManager.getInstance().startBackgroundTask(context);
        new GeofenceTransitionHandler(context, event, taskId);
    }
}
