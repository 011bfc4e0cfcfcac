// Stand-in for Unity's player view (com.unity3d.player.UnityPlayer, from Unity's classes.jar, on no registry).
// No game runs in it: UnitySendMessage keeps each message the game would receive.
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    /** Each message sent to the game, as {gameObject, method, message}. */
    public static final List<String[]> messages = new ArrayList<String[]>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(new String[] {gameObject, method, message});
    }

    public void quit() {
        // no game runs here, so there is nothing to stop
    }
}
