/*
 * Tears down, after each test, the app state that Robolectric keeps between tests. afterTest
 * waits, for up to 30 seconds, until no Retrofit request thread is running and Glide's disk cache
 * and source pools are idle. Next it unregisters from the Otto bus every subscriber that is a
 * RegisteredHolder, clears queued SuperToasts through Toasts.reset and calls
 * AuthManager.release(true). glidePools and busSubscribers read private fields of Glide and Otto
 * by reflection. They fail the test with an AssertionError when those fields are not there.
 */
package com.ellenor.allklips.testing;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.Engine;
import com.ellenor.allklips.AllKlipsApp;
import com.ellenor.allklips.common.api.manager.AuthManager;
import com.ellenor.allklips.common.util.RegisteredHolder;
import com.squareup.otto.Bus;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The manifest's AllKlipsApp as every test runs it (src/test/resources/robolectric.properties names
 * it). The app's process-wide state outlives a test in Robolectric's sandbox, so after each test
 * this puts away what the test left: requests and image loads still running (Robolectric then drops
 * their answers, which would otherwise reach the next test), screens still on the app's bus, queued
 * SuperToasts and the session (the next test begins signed out).
 */
public class TestApp extends AllKlipsApp implements TestLifecycleApplication {

    /**
     * Left empty; TestLifecycleApplication requires this and prepareTest, and only afterTest has
     * work to do.
     */
    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        // Retrofit names a thread after its request while it runs; the answer is queued at once.
        // Glide hands a finished image load to the main looper from its pools' threads.
        List<ThreadPoolExecutor> pools = glidePools();
        // The loop ends when both checks are idle or after 30 seconds, whichever comes first. When
        // the 30 seconds run out, the cleanup below runs anyway.
        long deadline = System.currentTimeMillis() + 30000;
        while ((Thread.getAllStackTraces().keySet().stream().map(Thread::getName)
                .anyMatch(name -> name.startsWith("Retrofit-") && !name.equals("Retrofit-Idle"))
                || pools.stream().anyMatch(pool -> pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()))
                && System.currentTimeMillis() < deadline) {
            sleep(10);
        }
        // This adds a fixed 50 ms after the busy checks first read idle.
        sleep(50);
        for (Object subscriber : busSubscribers()) {
            // Only RegisteredHolder subscribers are unregistered here; any other object on the bus
            // stays registered.
            if (subscriber instanceof RegisteredHolder) {
                ((RegisteredHolder<?>) subscriber).unregister();
            }
        }
        Toasts.reset();
        AuthManager.release(true);
    }

    /**
     * On interrupt it restores the flag and returns early, and afterTest then carries on with a
     * shortened wait.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Glide's disk cache and source pools, in the order a load passes them (empty before Glide's
     * first use).
     */
    private List<ThreadPoolExecutor> glidePools() {
        List<ThreadPoolExecutor> pools = new ArrayList<>();
        // Before Glide's first use there are no pools, and afterTest then waits on Retrofit
        // threads alone.
        if (!Glide.isSetup()) {
            return pools;
        }
        try {
            Method getEngine = Glide.class.getDeclaredMethod("getEngine");
            getEngine.setAccessible(true);
            Field factory = Engine.class.getDeclaredField("engineJobFactory");
            factory.setAccessible(true);
            // Walks Glide, then its Engine, then the engine's engineJobFactory; the two executors
            // are read from that factory object.
            Object jobFactory = factory.get(getEngine.invoke(Glide.get(this)));
            for (String name : new String[] {"diskCacheService", "sourceService"}) {
                Field pool = jobFactory.getClass().getDeclaredField(name);
                pool.setAccessible(true);
                pools.add((ThreadPoolExecutor) pool.get(jobFactory));
            }
            return pools;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError("glide 3.7.0 expected", e);
        }
    }

    /** The objects registered on the app's Otto bus (read from its handler table). */
    @SuppressWarnings("unchecked")
    private static Set<Object> busSubscribers() {
        try {
            Field byType = Bus.class.getDeclaredField("handlersByType");
            byType.setAccessible(true);
            // Otto's EventHandler class is not public, so it is loaded by name to reach its target
            // field.
            Field target = Class.forName("com.squareup.otto.EventHandler").getDeclaredField("target");
            target.setAccessible(true);
            // A set is used because an object with handlers for several event types appears in
            // several handler sets. Each subscriber is then unregistered only once.
            Set<Object> subscribers = new HashSet<>();
            for (Set<?> handlers : ((Map<?, Set<?>>) byType.get(AllKlipsApp.getBus())).values()) {
                for (Object handler : handlers) {
                    subscribers.add(target.get(handler));
                }
            }
            return subscribers;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError("otto 1.3.8 expected", e);
        }
    }
}
