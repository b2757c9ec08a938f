// Stand-in for the host platform: sequence numbers unique in the JVM, started from the clock so
// that later runs against the same bank do not repeat them.
package kd.ebg.egf.common.framework.frame;

import java.util.concurrent.atomic.AtomicLong;

public class Sequence {
    private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis() * 1000);

    public static String genSequence() {
        return Long.toString(NEXT.incrementAndGet());
    }

    public static String gen16Sequence() {
        return String.format("%016d", NEXT.incrementAndGet() % 10000000000000000L);
    }
}
