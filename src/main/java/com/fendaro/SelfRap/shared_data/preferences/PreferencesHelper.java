/*
 * Wraps the private SharedPreferences file named "main" behind one lazily created instance,
 * storing a track id string and a flag for opening the tracks screen.
 */
package com.fendaro.SelfRap.shared_data.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferencesHelper
{
    private static SharedPreferences sharedPreferences;
    private static PreferencesHelper instance;

    //key
    private static final String KEY_TRACK_ID = "PREF_KEY_TRACK_ID";
    public static final String KEY_OPEN_TRACK_SCREEN = "PREF_KEY_OPEN_TRACK_SCREEN";

    private PreferencesHelper(Context context)
    {
        sharedPreferences = context.getSharedPreferences("main", Context.MODE_PRIVATE);
    }

    /**
     * The first caller's context opens the preferences; later calls return the same instance and
     * ignore their context.
     */
    public static PreferencesHelper getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new PreferencesHelper(context);
        }
        return instance;
    }

    public void setTrackId(String trackId){
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // following getTrackId already sees the new id.
        sharedPreferences.edit().putString(KEY_TRACK_ID,trackId).apply();
    }
    public String getTrackId(){
        // Returns null when no id was ever stored.
        return sharedPreferences.getString(KEY_TRACK_ID,null);
    }

    public void setNeedOpenTracksScreen(boolean needOpenTracksScreen){
        sharedPreferences.edit().putBoolean(KEY_OPEN_TRACK_SCREEN,needOpenTracksScreen).apply();
    }
    public boolean isNeedOpenTracksScreen(){
        return sharedPreferences.getBoolean(KEY_OPEN_TRACK_SCREEN,false);
    }


}
