// Stand-in for Minecraft 1.21.1: the millisecond clock, whose source the host can replace.
package net.minecraft;

import java.util.function.LongSupplier;

public final class Util {
    private Util() {}

    /** Host member: the time source (the system clock by default). */
    public static LongSupplier timeSource = System::currentTimeMillis;

    /**
     * This reads wall-clock millis, while Minecraft derives them from System.nanoTime.
     */
    public static long getMillis() { return timeSource.getAsLong(); }
}
