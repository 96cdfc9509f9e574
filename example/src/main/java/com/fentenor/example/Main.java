/*
 * Starts a ServerStub on a free loopback port and sets its base URL as "fentenor.server", then
 * runs ExampleRun with JUnit and waits for the uploads. It prints every recorded event and exits
 * with 0 if the run passed, 1 if not.
 */
package com.fentenor.example;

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
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        ServerStub server = ServerStub.start("127.0.0.1", 0);
        System.setProperty("fentenor.server", server.getBaseUrl());
        System.out.println("stand-in server: " + server.getBaseUrl());

        Result result = JUnitCore.runClasses(ExampleRun.class);
        result.getFailures().forEach(f -> System.out.println("failed: " + f.getTrace()));

        // matches compares the whole key, so only "buy" and "visual_buy" are counted. The loop
        // waits until there are four of them, for at most 250 × 20 ms.
        for (int i = 0; i < 250 && server.getEvents().stream().filter(e -> e.optString("key").matches("buy|visual_buy")).count() < 4; i++) {
            Thread.sleep(20);
        }
        System.out.println("server received " + server.getReceived("/tracker").size() + " uploads:");
        // Events are read one by one from getEvents, each carrying its own clientId rather than
        // one taken from an upload body.
        for (JSONObject event : server.getEvents()) {
            System.out.println("  event " + event.optString("key") + " = " + event.opt("value")
                    + " from " + event.optString("clientId"));
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
