/*
 * Serves as Kotlin's platform random by returning the calling thread's ThreadLocalRandom each time
 * the implementation is requested.
 */
package app.random;

import java.util.concurrent.ThreadLocalRandom;

import java.util.Random;

public final class CurrentRandom extends kotlin.random.AbstractPlatformRandom {
    @Override
    public Random getImpl() {
        return ThreadLocalRandom.current();
    }
}
