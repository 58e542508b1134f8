/*
 * Keeps one process-wide handler for uncaught exceptions. init installs it as the default and
 * remembers the handler it replaced. Each uncaught exception goes first to the CrashListener given
 * to setCrashListener, then to that remembered handler; either may be absent.
 */
package com.beltevel.myradio.pelvolio.statistics;

import android.content.Context;

/**
 * The default uncaught-exception handler: tells its CrashListener, then hands the exception on
 * to the handler that was in place before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public interface CrashListener {
        void onCrash(Throwable th);
    }

    private static final CrashHandler INSTANCE = new CrashHandler();

    private Thread.UncaughtExceptionHandler defaultHandler;
    private CrashListener crashListener;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Skipping when already installed stops a second init from storing this object as its own
        // previous handler, which would make uncaughtException call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public void setCrashListener(CrashListener listener) {
        this.crashListener = listener;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The listener runs before the previous handler because that handler may end the process.
        if (crashListener != null) {
            crashListener.onCrash(ex);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
