/*
 * Unchecked Android runtime exception that carries only a message.
 */
package unnamed;

import android.util.AndroidRuntimeException;

public final class FragmentException extends AndroidRuntimeException {

	public FragmentException(String msg) {
		super(msg);
	}
}
