/*
 * Shared base for the SDK tests, run with Robolectric. recorder builds dynamic-proxy listeners
 * that append "name + method" to events and keep the call's arguments in lastArgs. await polls a
 * condition while draining the main looper, so results that background threads post there get
 * delivered.
 */
package com.brarotra.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final List<String> events = new ArrayList<>();
    /**
     * Holds the arguments of the most recent recorded call; it is null for a method without
     * parameters.
     */
    protected Object[] lastArgs;

    /** A listener of the given type that records each call as name + method. */
    @SuppressWarnings("unchecked")
    protected <T> T recorder(Class<T> type, String name) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // hashCode (always 0) and equals (identity) are answered without recording, so keeping
            // the proxy in a collection adds no events.
            if (method.getDeclaringClass() == Object.class)
                return method.getName().equals("hashCode") ? 0 : method.getName().equals("equals") && proxy == args[0];
            events.add(name + method.getName());
            lastArgs = args;
            // Returns false for boolean methods, because null cannot be unboxed to a primitive
            // boolean.
            return method.getReturnType() == boolean.class ? false : null;
        });
    }

    /** Lets background work and the main looper run until done, for at most 5 s. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 10 ms give about 5 s. Each round also idles the main looper, so posted
        // callbacks run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition is still false after the last round.
        assertTrue(done.getAsBoolean());
    }
}
