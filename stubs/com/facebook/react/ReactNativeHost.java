// Stand-in for React Native 0.61 (com.facebook.react), which no registry serves for the JVM.
package com.facebook.react;

import android.app.Application;
import java.util.List;

/** Keeps the Application and builds one ReactInstanceManager from getPackages() on first use. */
public abstract class ReactNativeHost {
    private final Application application;
    private ReactInstanceManager reactInstanceManager;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    public ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null) {
            reactInstanceManager =
                    new ReactInstanceManager(application, getPackages(), getUseDeveloperSupport());
        }
        return reactInstanceManager;
    }

    public boolean hasInstance() {
        return reactInstanceManager != null;
    }

    /** Destroys the instance manager; the next getReactInstanceManager() builds a new one. */
    public void clear() {
        if (reactInstanceManager != null) {
            reactInstanceManager.destroy();
            reactInstanceManager = null;
        }
    }

    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();

    /** The bundle to run; null means the bundled asset. No JavaScript engine runs here. */
    protected String getJSBundleFile() {
        return null;
    }

    /** The entry module the development server would serve. */
    protected String getJSMainModuleName() {
        return "index.android";
    }
}
