package com.fentenor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fentenor.abu;
import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.q;
import com.fentenor.sd;

public class ReceiverAdhoc extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		// Sets the shared tracker context only when still unset, so a receiver firing first does
		// not leave it null.
		if(AdhocTracker.sAdhocContext==null)
		{
			// Application context is kept because it outlives this receiver's short-lived context.
			AdhocTracker.sAdhocContext=context.getApplicationContext();
		}
		sd.a(context, true);
		q.g();
		abu.a("AdhocReceiver", "send tracker data");
	}
	
}
