/*
 * Handles one geofencing event in full, inside the constructor. It logs the transition and the ids
 * of the triggering geofences, adds config and broadcast-derived values to the triggering
 * location's extras, and posts one location on the EventBus. Then, for each triggering geofence,
 * it finds the stored geofence, builds a GeofenceEvent, persists that event's location and posts
 * the event. Handling each geofence ends by scheduling a delayed stop of the background task named
 * by taskId, either directly or once an auto-sync answers.
 */
package com.dorbefen.locationmanager.geofence;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.adapter.TSConfig;
import com.dorbefen.locationmanager.adapter.callback.TSSyncCallback;
import com.dorbefen.locationmanager.data.LocationModel;
import com.dorbefen.locationmanager.data.sqlite.GeofenceDAO;
import com.dorbefen.locationmanager.data.sqlite.LocationStore;
import com.dorbefen.locationmanager.event.GeofenceEvent;
import com.dorbefen.locationmanager.event.PersistEvent;
import com.dorbefen.locationmanager.location.TSLocation;
import com.dorbefen.locationmanager.location.TSLocationManager;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.logger.TSMediaPlayer;
import com.dorbefen.locationmanager.persistence.PersistenceGuard;
import com.dorbefen.locationmanager.service.ActivityRecognitionService;
import com.dorbefen.locationmanager.util.BackgroundTaskManager;
import com.dorbefen.tslocationmanager.Application;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GeofenceTransitionHandler {
    /**
     * Prefix added to the debug message logged when a delayed stop fires.
     */
    public static String logTag = Application.m("");

    private final Context context;
    /**
     * Identifies the background task that scheduleDelayedStop ends.
     */
    private final int taskId;

    /**
     * The fields are assigned before handleGeofenceEvent runs because it and every method it calls
     * read context and taskId.
     */
    public GeofenceTransitionHandler(Context context, GeofencingEvent geofencingEvent, int taskId) {
        this.taskId = taskId;
        this.context = context;
        this.handleGeofenceEvent(geofencingEvent);
    }

    /**
     * The stop is posted to the main looper, so it runs on the main thread after delay
     * milliseconds whatever thread calls this. Each call posts its own runnable, so an event with
     * three triggering geofences asks to stop the same taskId three times.
     */
    private void scheduleDelayedStop(long delay) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TSLog.logger.debug(logTag + Application.m(""));
                BackgroundTaskManager.getInstance().stopBackgroundTask(context, taskId);
            }
        }, delay);
    }

    // Adds config values and values read from a sticky broadcast to the location's extras.
    private void addLocationExtras(Location location) {
        Bundle extras = location.getExtras();

        TSConfig config = TSConfig.getInstance(context);

        // Existing extras are reused so values already on the location are kept; a new Bundle is
        // made only when there are none.
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putString(Application.m(""), Application.m(""));
        // odometer
        float odometer = config.getOdometer();
        extras.putFloat(Application.m(""), odometer);
        // Passing a null receiver only returns the current sticky Intent for the filter and
        // registers nothing; the result is null when no such broadcast has been sent.
        Intent stickyIntent = context.registerReceiver(null, new IntentFilter(Application.m("")));
        if (stickyIntent != null) {
            // The first int is cast to float before dividing, so the fraction is kept: 45 and 100
            // give 0.45 rather than 0. A missing extra counts as -1.
            float ratio = (float) stickyIntent.getIntExtra(Application.m(""), -1) /  stickyIntent.getIntExtra(Application.m(""), -1);
            extras.putFloat(Application.m(""), ratio);
            int code = stickyIntent.getIntExtra(Application.m(""), -1);
            // Only codes 2 and 5 give true; any other code, including the -1 default for a missing
            // extra, gives false.
            boolean isMatchingCode = (code == 2 || code == 5);
            extras.putBoolean(Application.m(""), isMatchingCode);
        }

        location.setExtras(extras);
    }

    private void handleGeofenceEvent(GeofencingEvent geofencingEvent) {
        String message = Application.m("");
        String action = "";
        // A transition other than these three leaves message and action at their initial values.
        switch (geofencingEvent.getGeofenceTransition()) {
            case (Geofence.GEOFENCE_TRANSITION_ENTER):
                message = Application.m("");
                action = Application.m("");
                break;
            case (Geofence.GEOFENCE_TRANSITION_EXIT):
                message = Application.m("");
                action = Application.m("");
                break;
            case (Geofence.GEOFENCE_TRANSITION_DWELL):
                message = Application.m("");
                action = Application.m("");
                break;
        }

        TSMediaPlayer.getInstance().debug(context, action);

        StringBuilder sb = new StringBuilder();
        // The log entry is built as one block: a header, one row per triggering geofence request
        // id, then closing text.
        sb.append(TSLog.header(Application.m("") +  message));
        for (Geofence geofence : geofencingEvent.getTriggeringGeofences()) {
            sb.append(TSLog.boxRow(geofence.getRequestId()));
        }
        sb.append(Application.m(""));
        TSLog.logger.info(sb.toString());

        Location location = geofencingEvent.getTriggeringLocation();
        this.addLocationExtras(location);

        TSConfig config         = TSConfig.getInstance(context);
        GeofenceDAO dao         = GeofenceDAO.getInstance(context);
        TSLocationManager locationManager = TSLocationManager.getInstance(context);

        // These are the extras that addLocationExtras just set on the location, read back so more
        // values can be added.
        Bundle extras = location.getExtras();
        boolean isMoving = config.getIsMoving();
        extras.putBoolean(Application.m(""), isMoving);
        float odometer = config.getOdometer();
        extras.putFloat(Application.m(""), odometer);

        // This single TSLocation stands for the whole event and carries the current location
        // provider. The per-geofence TSLocations built below share the same Location but have no
        // provider.
        EventBus.getDefault().post(new TSLocation(context, location, ActivityRecognitionService.getMostProbableActivity(), locationManager.getCurrentLocationProvider()));
        for (Geofence triggeringGeofence : geofencingEvent.getTriggeringGeofences()) {
            // Nothing is persisted for this geofence, so the background task is stopped here.
            if (config.getMaxRecordsToPersist() == 0) { scheduleDelayedStop(1000); continue; }
            // Look up the stored geofence by its request id.
            TSGeofence tsGeofence = dao.find(triggeringGeofence.getRequestId());
            if (tsGeofence == null) {
                TSLog.logger.error(Application.m("") + triggeringGeofence.getRequestId());
                scheduleDelayedStop(1000);
                continue;
            }
            TSLocation tsLocation = new TSLocation(context, location, ActivityRecognitionService.getMostProbableActivity());
            GeofenceEvent event = new GeofenceEvent(geofencingEvent, tsGeofence, tsLocation);
            // The location is persisted before the event is posted, and persisting always ends by
            // scheduling the stop.
            this.persistLocation(event.getLocation());
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Sends the location to a PersistEvent subscriber if one exists, and otherwise to the local
     * store when persisting is enabled. Each path schedules exactly one delayed stop, either here
     * or from the sync callback.
     */
    private void persistLocation(TSLocation location) {
        TSConfig config = TSConfig.getInstance(context);

        if (!config.shouldPersist(location)) {
            // Not persisting:  initiate delayed stop.
            scheduleDelayedStop(1000);
            return;
        }

        // When a PersistEvent subscriber is registered, it takes over persisting the location.
        if (EventBus.getDefault().hasSubscriberForEvent(PersistEvent.class)) {
            // When the guard refuses, only a warning is logged. Nothing is stored, and control
            // still reaches the stop at the end.
            if (PersistenceGuard.getInstance().isAllowed(context)) {
                EventBus.getDefault().post(new PersistEvent(context, location, config.getParams()));
            } else {
                TSLog.logger.warn(TSLog.warn(Application.m("")));
            }
        } else if (config.getMaxDaysToPersist() != 0 && config.getPersist()) {
            boolean success = LocationStore.getInstance(context).persist(location);
            if (success) {
                if (TSConfig.getInstance(context).getAutoSync()) {
                    // The sync's answer stops the background task.
                    BackgroundGeolocation.getInstance(context).sync(new TSSyncCallback() {
                        @Override
                        public void onSuccess(List<LocationModel> locations) {
                            scheduleDelayedStop(1000);
                        }

                        @Override
                        public void onFailure(String error) {
                            scheduleDelayedStop(1000);
                        }
                    });
                    // Returning here skips the stop at the end, so the only stop comes from
                    // whichever sync callback runs.
                    return;
                }
            } else {
                // A failed store is logged, then control falls through to the delayed stop.
                TSLog.logger.error(TSLog.error(Application.m("") + location));
            }
        }
        // Delay stopping the background task by 1 second.
        this.scheduleDelayedStop(1000);
    }
}
