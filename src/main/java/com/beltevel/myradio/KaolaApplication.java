/*
 * Application subclass whose only startup work, after the framework's own onCreate, is passing
 * itself to NetworkChecker.init.
 */
package com.beltevel.myradio;

import android.app.Application;

import com.beltevel.myradio.pelvolio.home.NetworkChecker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KaolaApplication extends Application {
    private static final Logger log = LoggerFactory.getLogger(KaolaApplication.class);

    @Override
    public void onCreate() {
        super.onCreate();
        NetworkChecker.init(this);
    }
}
