package unnamed;

import java.util.Random;

public final class RandomHolder extends RandomSource {

	public final RandomThreadLocal threadLocal = new RandomThreadLocal();

	@Override
	public final Random getRandom() {
		// Returns the Random held by the thread-local for the calling thread.
		return (Random) threadLocal.get();
	}
}
