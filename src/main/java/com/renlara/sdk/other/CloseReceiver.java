/*
 * Listens for the three actions AdPopupView registers. The popup's close action finishes the host
 * activity unless the popup is embedded, screen off pauses the display timer, and user unlock
 * resumes it.
 */
package com.renlara.sdk.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** SCREEN_OFF 和 USER_PRESENT 广播 */
class CloseReceiver extends BroadcastReceiver {
    final AdPopupView popup;

    CloseReceiver(AdPopupView popup) {
        this.popup = popup;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.renlara.popup.action.close")) {
            if (!popup.embedded) {
                popup.activity.finish();
            }
        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            popup.pauseDisplay();
        } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
            popup.resumeDisplay();
        }
    }
}
