/*
 * Runs ThirdRun under JUnit against a ServerStub on a free loopback port, whose base URL is set
 * first as "fentenor.server". It then reports the config pulls and the uploaded events, and exits
 * with 0 or 1 according to the test result.
 */
package com.fentenor.third;

import com.fentenor.stubs.ServerStub;

import org.json.JSONObject;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The third line's start: the stand-in server on this machine, the app under Robolectric, then what
 * the server received.
 */
public class Main {

    public static void main(String[] args) throws Exception {
        // With preinstrumented jars off, Robolectric instruments the framework classes at runtime.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        ServerStub server = ServerStub.start("127.0.0.1", 0);
        System.setProperty("fentenor.server", server.getBaseUrl());
        System.out.println("stand-in server: " + server.getBaseUrl());

        Result result = JUnitCore.runClasses(ThirdRun.class);
        result.getFailures().forEach(f -> System.out.println("failed: " + f.getTrace()));

        // Waits up to 250 × 20 ms for two events whose key is exactly "buy", matching the two
        // clicks in ThirdRun. Unlike a prefix match, other keys are not counted.
        for (int i = 0; i < 250 && server.getEvents().stream().filter(e -> "buy".equals(e.optString("key"))).count() < 2; i++) {
            Thread.sleep(20);
        }
        System.out.println("server sent its SDK config to " + server.getReceived("/sdk_config").size() + " pull(s)");
        System.out.println("server received " + server.getReceived("/tracker").size() + " gzipped uploads:");
        for (JSONObject body : server.getReceived("/tracker")) {
            // client_id and _oaid_limited are read from each body's summary object, not its top
            // level, so the code expects every body to carry a summary.
            JSONObject summary = body.optJSONObject("summary");
            for (int i = 0; i < body.getJSONArray("stats").length(); i++) {
                JSONObject event = body.getJSONArray("stats").getJSONObject(i);
                System.out.println("  event " + event.optString("key") + " = " + event.opt("value")
                        + " from " + summary.optString("client_id") + ", OAID limited: " + summary.opt("_oaid_limited"));
            }
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
