package app.random;

import i1.k_2;

import j$.util.concurrent.ThreadLocalRandom;

import java.util.Random;

/**
 * Each call returns the generator of the calling thread, so callers on different threads never
 * share one Random instance.
 */
public final class CurrentRandom extends k1.a_2 {
    @Override
    public Random c() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        k_2.d(current, "current(...)");
        return current;
    }
}
