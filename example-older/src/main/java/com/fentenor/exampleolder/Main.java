/*
 * Starts a ServerStub on a free loopback port and sets its base URL as the "fentenor.server"
 * system property before the run. It then runs OlderRun with JUnit, prints the failures and what
 * the server recorded, and exits with 0 on success or 1 otherwise.
 */
package com.fentenor.exampleolder;

import com.fentenor.stubs.ServerStub;

import org.json.JSONObject;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The program's start: the stand-in server on this machine, the app under Robolectric, then what the
 * server received.
 */
public class Main {

    public static void main(String[] args) throws Exception {
        // Turning off preinstrumented jars makes Robolectric instrument the Android framework
        // classes itself.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Port 0 lets the OS choose a free port, and getBaseUrl reads the chosen one back.
        ServerStub server = ServerStub.start("127.0.0.1", 0);
        System.setProperty("fentenor.server", server.getBaseUrl());
        System.out.println("stand-in server: " + server.getBaseUrl());

        Result result = JUnitCore.runClasses(OlderRun.class);
        result.getFailures().forEach(f -> System.out.println("failed: " + f.getTrace()));

        // Polls up to 250 times every 20 ms, about 5 seconds, until at least four events whose key
        // starts with "buy" have arrived, because uploads can land after the test returns.
        for (int i = 0; i < 250 && server.getEvents().stream().filter(e -> e.optString("key").startsWith("buy")).count() < 4; i++) {
            Thread.sleep(20);
        }
        System.out.println("server received " + server.getReceived("/get_flags_async").size() + " flag requests and "
                + server.getReceived("/tracker").size() + " uploads:");
        for (JSONObject body : server.getReceived("/tracker")) {
            // Each upload body holds a stats array. Each entry is printed with the client_id of
            // its body.
            for (int i = 0; i < body.getJSONArray("stats").length(); i++) {
                JSONObject event = body.getJSONArray("stats").getJSONObject(i);
                System.out.println("  event " + event.optString("key") + " = " + event.opt("value")
                        + " from " + body.optString("client_id"));
            }
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
