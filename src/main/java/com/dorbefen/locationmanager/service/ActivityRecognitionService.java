package com.dorbefen.locationmanager.service;

import com.google.android.gms.location.DetectedActivity;

// The device's most probable activity: with no activity recognition report, the device is taken as still.
public class ActivityRecognitionService {
    /**
     * One shared instance, STILL with confidence 100, is returned on every call.
     */
    private static final DetectedActivity mostProbableActivity = new DetectedActivity(DetectedActivity.STILL, 100);

    public static DetectedActivity getMostProbableActivity() {
        return mostProbableActivity;
    }
}
