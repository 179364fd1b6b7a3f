/*
 * At app start, builds the DataManager singleton and its lists, then starts Firebase Analytics.
 */
package com.norderex.policetracker;

import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;

public class PoliceTrackerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        DataManager.getInstance().init();

        FirebaseAnalytics.getInstance(this);
    }
}
