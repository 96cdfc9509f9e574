package com.fentenor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.fentenor.config.AdhocConfig;
import com.fentenor.stubs.ServerStub;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Starts the stand-in server and the SDK as an app does, and waits for background work. */
public final class Sdk {

	public static ServerStub start(String clientId) {
		return start("app-key", clientId);
	}

	/** The stand-in serves an experiment that names app keys only to those apps. */
	public static ServerStub start(String appKey, String clientId) {
		// Port 0 lets the system pick a free port.
		ServerStub server = ServerStub.start("127.0.0.1", 0);
		// The SDK takes its server address from this property. Tests change it to force upload
		// failures.
		System.setProperty("fentenor.server", server.getBaseUrl());
		Application app = RuntimeEnvironment.getApplication();
		// 1.2.0 passes the server's lowest app version of 1.0.0.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.2.0";
		AdhocConfig.apply(new AdhocConfig.Builder().context(app).appKey(appKey).clientId(clientId).build());
		await(() -> ExperimentManager.getInstance().getFlags() != null);
		// drain only covers tasks queued so far. The second call also waits for tasks that the
		// first batch queued.
		drain();
		drain();
		return server;
	}

	/** Waits for the tasks queued on the SDK's background thread so far. */
	static void drain() {
		CountDownLatch done = new CountDownLatch(1);
		TaskExecutor.getInstance().execute(done::countDown);
		try {
			done.await();
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			// The main looper is idled on each pass so that callbacks posted to the main thread,
			// such as flag deliveries, run while waiting.
			ShadowLooper.idleMainLooper();
		}
	}
}
