/*
 * Supplies Kotlin's platform random with a separate java.util.Random per thread, created on first
 * use in that thread.
 */
package unnamed;

import java.util.Random;

public final class RandomHolder extends kotlin.random.AbstractPlatformRandom {

	public final ThreadLocal<Random> threadLocal = ThreadLocal.withInitial(Random::new);

	@Override
	public final Random getImpl() {
		return (Random) threadLocal.get();
	}
}
