package com.fentenor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.al;
import com.fentenor.l;
import com.fentenor.p;

public class ReceiverAdhoc extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        // SDK尚未保存context时，保存应用的context
        if (AdhocTracker.sAdhocContext == null) {
            // Store the application context, because the context passed to a receiver is only
            // valid during this onReceive call.
            AdhocTracker.sAdhocContext = context.getApplicationContext();
        }
        p.a(context, true);
        l.g();
        al.a("AdhocReceiver", "send tracker data");
    }
}
