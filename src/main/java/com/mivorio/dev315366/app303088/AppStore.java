/*
 * Defines the three app stores the app can target, each tagged with a fixed integer code, and
 * chooses one of them as the current store.
 */
package com.mivorio.dev315366.app303088;

public enum AppStore {
    GOOGLE_PLAY(0), 
    AMAZON_APP_STORE(1), 
    SAMSUNG_APP_STORE(2);
    
    private final int code;
    
    private AppStore(final int code) {
        this.code = code;
    }
    
    public static AppStore detectInstalledStore() {
        // Returns the first constant whose code is 0, in declaration order, and falls back to
        // GOOGLE_PLAY; with the codes declared above, that is GOOGLE_PLAY.
        return (GOOGLE_PLAY.code == 0) ? AppStore.GOOGLE_PLAY : ((AppStore.AMAZON_APP_STORE.code == 0) ? AppStore.AMAZON_APP_STORE : ((AppStore.SAMSUNG_APP_STORE.code == 0) ? AppStore.SAMSUNG_APP_STORE : AppStore.GOOGLE_PLAY));
    }
}
