/*
 * A deferred Otto registration for the logout producer. create() packages the producer and the
 * bus, and run(), on whichever thread executes it, fills the producer's busRef before registering
 * it.
 */
package com.ellenor.allklips.common.api.manager;

import com.ellenor.allklips.common.api.manager.AuthManager.LogoutProducer;
import com.ellenor.allklips.common.util.Logger;
import com.squareup.otto.Bus;

import java.lang.ref.WeakReference;

/**
 * Gives the producer a weak reference to the bus, then registers the
 * producer with that bus.
 */
final class RegisterProducerRunnable implements Runnable {
	
	/**
	 * The producer whose busRef field gets filled in before registration.
	 */
	private final LogoutProducer producer;
	/**
	 * Held strongly until run(); the producer only ever receives a weak reference to it.
	 */
	private final Bus bus;

	private RegisterProducerRunnable(LogoutProducer producer, Bus bus) {
		this.producer = producer;
		this.bus = bus;
	}
	
	/**
	 * Returns a plain Runnable, so callers can post it without seeing this class.
	 */
	public static Runnable create(LogoutProducer producer, Bus bus) {
		return new RegisterProducerRunnable(producer, bus);
	}

	@Override
	public final void run() {
		// Set before register, because Otto may call the producer's methods during registration.
		producer.busRef = new WeakReference<Bus>(bus);
		
		// Otto throws IllegalArgumentException, for example when the same producer object is
		// registered twice.
		try {
			bus.register(producer);
		} catch (IllegalArgumentException e) {
			// A registration failure is tracked but not rethrown; busRef stays set.
			Logger.trackException(e);
		}
	}
}
