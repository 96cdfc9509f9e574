package com.fentenor;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The client id: the app's own when it sets one, else a random one made on first use. Both are
 * kept in the ADHOC_CLIENT_ID preference.
 */
public class ClientIdManager {

	private ClientIdManager() {
	}

	/**
	 * The context is not used. Every call returns the same instance.
	 */
	public static ClientIdManager getInstance(Context context) {
		return Holder.INSTANCE;
	}

	static class Holder {
		private static final ClientIdManager INSTANCE = new ClientIdManager();
	}

	/**
	 * A null or empty id keeps the current one.
	 */
	public synchronized void setClientId(String clientId) {
		if (TextUtils.isEmpty(clientId)) {
			return;
		}
		PreferenceUtils.putString("ADHOC_CLIENT_ID", clientId);
	}

	public synchronized String getClientId() {
		String clientId = PreferenceUtils.getString("ADHOC_CLIENT_ID");
		// A new id is made only when preferences exist, so it can be stored. Otherwise the stored
		// null or empty value is returned.
		if (TextUtils.isEmpty(clientId) && PreferenceUtils.getPreferences() != null) {
			clientId = UUID.randomUUID().toString();
			PreferenceUtils.putString("ADHOC_CLIENT_ID", clientId);
		}
		return clientId;
	}
}
