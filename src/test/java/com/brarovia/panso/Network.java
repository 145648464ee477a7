package com.brarovia.panso;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brarovia.panso.stub.WebServiceStub;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the web services' stand-in where the pom's http.proxyPort sends NetUtil, and waits for replies. */
final class Network {

    static WebServiceStub start() throws IOException {
        WebServiceStub server = new WebServiceStub();
        server.start(Integer.getInteger("http.proxyPort"));
        return server;
    }

    // NetUtil's request runs on a real thread; its reply is posted to the main looper.
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }
}
