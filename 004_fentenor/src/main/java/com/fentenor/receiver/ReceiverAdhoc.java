package com.fentenor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fentenor.AdhocLog;
import com.fentenor.TrackerUtils;
import com.fentenor.adhocsdk.AdhocTracker;

public class ReceiverAdhoc extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // SDK尚未保存context时，保存应用的context
        // Seed the shared context only when unset, so an already-initialized tracker context is
        // never replaced by the receiver's.
        if (AdhocTracker.sAdhocContext == null) {
            // The application context is stored because the receiver's context is only valid
            // during this call.
            AdhocTracker.sAdhocContext = context.getApplicationContext();
        }
        TrackerUtils.isSending = true;
        TrackerUtils.flushCacheAsync();
        AdhocLog.print("AdhocReceiver", "send tracker data");
    }
}
