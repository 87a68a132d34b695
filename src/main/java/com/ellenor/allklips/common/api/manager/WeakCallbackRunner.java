package com.ellenor.allklips.common.api.manager;

import com.ellenor.allklips.common.api.manager.AuthManager.LogoutProducer;
import com.ellenor.allklips.common.util.Logger;
import com.squareup.otto.Bus;

import java.lang.ref.WeakReference;

/**
 * Gives the producer a weak reference to the bus, then registers the
 * producer with that bus.
 */
final class WeakCallbackRunner implements Runnable {
	
	/**
	 * The producer whose busRef field gets filled in before registration.
	 */
	private final LogoutProducer callbackHolder;
	private final Bus callback;

	private WeakCallbackRunner(LogoutProducer holder, Bus bus) {
		callbackHolder = holder;
		callback = bus;
	}
	
	public static Runnable create(LogoutProducer producer, Bus bus) {
		return new WeakCallbackRunner(producer, bus);
	}

	@Override
	public final void run() {
		LogoutProducer holderCopy = callbackHolder;
		Bus busCopy = callback;
		
		// Set before register, because Otto may call the producer's methods during registration.
		holderCopy.busRef = new WeakReference<Bus>(busCopy);
		
		try {
			busCopy.register(holderCopy);
		} catch (IllegalArgumentException e) {
			// A registration failure is tracked but not rethrown; busRef stays set.
			Logger.trackException(e);
		}
	}
}
