/*
 * Creates a UnityPlayer bound to this activity and makes it the entire content view, without any
 * layout file.
 */
package com.solbenor.ParkingMaster;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Base activity of the game: it creates the Unity view and shows it as the content.
 */
public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new UnityPlayer(this));
    }
}
