/*
 * Reacts to a broadcast by making sure AdhocTracker has a context, then starting
 * BackHomeTrackService to send tracker data.
 */
package com.fentenor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.Logger;
import com.fentenor.service.BackHomeTrackService;

public class ReceiverAdhoc extends BroadcastReceiver {
    public ReceiverAdhoc() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context is stored rather than the receiver's, so the reference outlives
        // this onReceive call; an already set context is kept.
        if (AdhocTracker.sAdhocContext == null) {
            AdhocTracker.sAdhocContext = context.getApplicationContext();
        }

        context.startService(new Intent(context, BackHomeTrackService.class));
        Logger.logInfoLong("AdhocReceiver", "send tracker data");
    }
}
