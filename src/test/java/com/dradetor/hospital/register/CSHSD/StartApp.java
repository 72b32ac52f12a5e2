package com.dradetor.hospital.register.CSHSD;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import stubserver.StubServer;

/**
 * The start (README): runs the replacement servers, points the app at them with the server.url setting,
 * and launches the app's launcher under Robolectric as its host (LaunchScreen).
 */
public class StartApp {
    public static void main(String[] args) throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("server.url", server.baseUrl());
        System.out.println("replacement servers: " + server.baseUrl());
        Result result = new JUnitCore().run(LaunchScreen.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
