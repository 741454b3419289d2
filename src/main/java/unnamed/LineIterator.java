/*
 * Splits a character sequence into lines lazily, one per next call, without their terminators.
 * hasNext finds the next terminator from position and caches lineEnd and lineBreakLength with
 * state 1; next returns that slice and moves position past the terminator.
 */
package unnamed;

import kotlin.jvm.internal.markers.KMappedMarker;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class LineIterator implements Iterator<String>, KMappedMarker {
    /**
     * 0 means the next line is not yet located, 1 means located, 2 means exhausted.
     */
    public int state;
    public final CharSequence text;
    public int lineEnd = 0;
    // Length of the line terminator after the current line; -1 once the last line had none
    public int lineBreakLength = 0;
    public int position = 0;

    public LineIterator(CharSequence charSequence) {
        this.text = charSequence;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        int i = this.state;
        if (i != 0) {
            return i == 1;
        }
        if (this.lineBreakLength < 0) {
            this.state = 2;
            return false;
        }
        int i2 = -1;
        int iLength = this.text.length();
        int length = this.text.length();
        for (int i3 = this.position; i3 < length; i3++) {
            char cCharAt = this.text.charAt(i3);
            // "\r\n" counts as one two-character break; a lone \r or \n counts as one character.
            if (cCharAt == '\n' || cCharAt == '\r') {
                i2 = 2;
                if (cCharAt != '\r' || i3 + 1 >= this.text.length() || this.text.charAt(i3 + 1) != '\n') {
                    i2 = 1;
                }
                iLength = i3;
                break;
            }
        }
        // Reached even when no terminator remains, making the rest the last line: empty text
        // yields one empty line, and text ending in a break yields a trailing empty one.
        this.state = 1;
        this.lineBreakLength = i2;
        this.lineEnd = iLength;
        return true;
    }

    @Override // java.util.Iterator
    public final String next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        this.state = 0;
        CharSequence charSequence = this.text;
        int i2 = this.lineEnd;
        int i3 = this.position;
        // When lineBreakLength is -1 this position is never read, because hasNext stops first.
        this.position = this.lineBreakLength + i2;
        return charSequence.subSequence(i3, i2).toString();
    }

    @Override // java.util.Iterator
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
