package com.beltevel.myradio.pelvolio.util;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewIdUtil {

    private static final int INITIAL_VALUE = 100000;

    private static AtomicInteger mId = new AtomicInteger(INITIAL_VALUE);

    /**
     * Returns a new view id, unique within this process.
     */
    public static int generateId() {
        return mId.getAndIncrement();
    }
}
