package com.example.widgetbonbast;

import android.app.Activity;

/**
 * The hub screen (gallery, watchlist, data status, settings, ...). Only what the widget setup
 * code already reads is here so far.
 */
public class RateoHubActivity extends Activity {
    // Read by other classes only to initialise this one.
    public static int initToken;
}
