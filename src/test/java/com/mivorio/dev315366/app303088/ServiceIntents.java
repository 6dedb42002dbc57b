package com.mivorio.dev315366.app303088;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import java.lang.reflect.Method;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The host's part: hands the intents the app started to their services, as Android would. */
final class ServiceIntents {
	private ServiceIntents() {
	}

	/**
	 * Idles the main looper, then hands each started intent to its service, idling after each: the
	 * AudioService's to the given one, the others to a new playlist manager (an IntentService).
	 */
	static void deliver(AudioService service) {
		ShadowLooper.idleMainLooper();
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			if (AudioService.class.getName().equals(intent.getComponent().getClassName())) {
				service.onStartCommand(intent, 0, 1);
			} else {
				try {
					Class<? extends IntentService> target = Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
					Method handle = target.getDeclaredMethod("onHandleIntent", Intent.class);
					handle.setAccessible(true);
					handle.invoke(Robolectric.buildIntentService(target, intent).create().get(), intent);
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
			}
			ShadowLooper.idleMainLooper();
		}
	}
}
