/*
 * Tests joining and leaving a debug experiment by its QR code, and the check for a newer SDK
 * version. Result turns the IAdhocDebug callbacks into a CompletableFuture, so each asynchronous
 * call can be awaited. The "ok:" and "failed:" prefixes let the assertions tell success from
 * failure. Joining makes the flag read return the experiment's value, and leaving reports the
 * client id to the server.
 */
package com.fentenor.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fentenor.Sdk;
import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.stubs.ServerStub;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdhocEditorUtilsTest {

	/** Completes with "ok:" and the body, or "failed:" and the message. */
	private static class Result extends CompletableFuture<String> implements IAdhocDebug {
		/**
		 * Set by onStart and read right after intoDebugExperiment returns, so onStart must run
		 * before that call returns.
		 */
		boolean started;

		@Override
		public void onStart() {
			started = true;
		}

		@Override
		public void onSuccess(String body) {
			// CompletableFuture keeps only the first completion, so a later callback on the same
			// Result is ignored.
			complete("ok:" + body);
		}

		@Override
		public void onFailed(String msg) {
			complete("failed:" + msg);
		}

		String await() throws Exception {
			// Throws TimeoutException when no callback arrives within 5 seconds.
			return get(5, TimeUnit.SECONDS);
		}
	}

	@Test
	public void testerJoinsByQrCodeAndLeaves() throws Exception {
		ServerStub server = Sdk.start("tester-1");
		try {
			Result join = new Result();
			AdhocEditorUtils.intoDebugExperiment("23462-button-red", join);
			assertTrue(join.started);
			String body = join.await();
			// substring(3) drops the "ok:" prefix; a failed join would make the JSON parse throw.
			assertEquals("exp_button", new JSONObject(body.substring(3)).getString("experiment_id"));
			JSONObject sent = server.getReceived("/force_clients").get(0);
			assertEquals("tester-1", sent.getString("client_id"));

			Result flags = new Result();
			// The flag callback completes flags directly with the raw value and no prefix. After
			// the join, button_color reads "red" rather than the default "none".
			AdhocTracker.asyncGetFlag("button_color", "none", data -> flags.complete(data));
			Sdk.await(flags::isDone);
			assertEquals("red", flags.await());

			Result wrong = new Result();
			AdhocEditorUtils.intoDebugExperiment("12345", wrong);
			// An unknown code reaches onFailed with a message that starts with "AdhocDebugError"
			// and then the 404 status on the next line.
			assertTrue(wrong.await().startsWith("failed:AdhocDebugError\n404"));

			Result leave = new Result();
			AdhocEditorUtils.exitDebugExperiment(leave);
			assertTrue(leave.await().startsWith("ok:"));
			// Leaving sends the same client id to /delete_all_force_clients.
			assertEquals("tester-1", server.getReceived("/delete_all_force_clients").get(0).getString("client_id"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void latestSdkVersionIsCompared() throws Exception {
		ServerStub server = Sdk.start("tester-2");
		try {
			Result latest = new Result();
			AdhocEditorUtils.getNewVersion(latest);
			String tag = new JSONObject(latest.await().substring(3)).getString("tag_name");
			// The fetched tag is newer than 2.0.9 but not newer than 2.1. The next line checks
			// that a minor part of 10 ranks above 1.
			assertTrue(AdhocEditorUtils.isHasNewVersion("2.0.9", tag));
			assertFalse(AdhocEditorUtils.isHasNewVersion("2.1", tag));
			assertTrue(AdhocEditorUtils.isHasNewVersion("2.1.0", "2.10.0"));
		} finally {
			server.stop();
		}
	}
}
