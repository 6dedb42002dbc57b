package com.mivorio.dev315366.app303088;

import android.os.Binder;

/**
 * Binder of a local service: the connection gets the service itself through getService.
 */
public class ServiceBinder<T> extends Binder {
	private final T service;

	public ServiceBinder(T service) {
		this.service = service;
	}

	public T getService() {
		return this.service;
	}
}
