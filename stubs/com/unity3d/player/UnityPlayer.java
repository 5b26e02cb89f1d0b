package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's player, which is not rebuilt here: a plain view for the activity
 * to show, and UnitySendMessage logs the message it would deliver to the game.
 */
public class UnityPlayer extends FrameLayout {
    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String object, String method, String arg) {
        // Only logs the message, whereas Unity's player delivers it to the named game object.
        Log.i("Unity", object + "." + method + "(" + arg + ")");
    }
}
