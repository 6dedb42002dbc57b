/*
 * Restarts the holder's client by calling stop and then start on it.
 */
package com.mivorio.dev315366.app303088;

final class RefreshRunnable implements Runnable
{

	RefreshRunnable(ServiceHolder holder)
	{
		this.holder = holder;
	}

	public final void run()
	{
		holder.client.stop();
		holder.client.start();
	}

	final ServiceHolder holder;
}
