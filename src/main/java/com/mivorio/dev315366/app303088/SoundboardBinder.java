package com.mivorio.dev315366.app303088;

/**
 * The binder the services return; some connections cast it to this class, others to ServiceBinder.
 */
public class SoundboardBinder<T> extends ServiceBinder<T> {

	public SoundboardBinder(T service) {
		super(service);
	}
}
