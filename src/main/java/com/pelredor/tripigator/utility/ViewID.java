/*
 * Process-wide counter that hands out int identifiers 1, 2, 3 and so on; the atomic increment
 * keeps concurrent callers from receiving the same value.
 */
package com.pelredor.tripigator.utility;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewID {

    private static ViewID INSTANCE = new ViewID();
    private AtomicInteger seq = new AtomicInteger(0);

    private ViewID() {
    }

    public int getUniqueId() {
        return seq.incrementAndGet();
    }

    public static ViewID getInstance() {
        return INSTANCE;
    }
}
