package com.fentenor;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The client id: the app's own when it sets one, else a random one made on first use. Both are
 * kept in the ADHOC_CLIENT_ID preference.
 */
public class ClientIdManager {

	private static ClientIdManager instance;

	private ClientIdManager() {
	}

	public static synchronized ClientIdManager getInstance(Context context) {
		if (instance == null) {
			instance = new ClientIdManager();
		}
		return instance;
	}

	/**
	 * A null or empty id keeps the current one. A new id drops the flags fetched for the old one.
	 */
	public synchronized void setClientId(String clientId) {
		if (TextUtils.isEmpty(clientId) || clientId.equals(PreferenceUtils.getString("ADHOC_CLIENT_ID"))) {
			return;
		}
		PreferenceUtils.putString("ADHOC_CLIENT_ID", clientId);
		ExperimentManager.getInstance().clear();
	}

	public synchronized String getClientId() {
		String clientId = PreferenceUtils.getString("ADHOC_CLIENT_ID");
		if (TextUtils.isEmpty(clientId) && PreferenceUtils.getPreferences() != null) {
			clientId = UUID.randomUUID().toString();
			PreferenceUtils.putString("ADHOC_CLIENT_ID", clientId);
		}
		return clientId;
	}
}
