package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Yields one target per character position of the source's value, holding that position as text.
 */
public final class CharIndexIterator implements Iterator {
  public final JsCallTarget source;
  public int index;

  public CharIndexIterator(final JsCallTarget source) {
    this.source = source;
    this.index = 0;
  }

  @Override
  public final boolean hasNext() {
    // The length is read on every call, so the iterator follows changes to the source value.
    return index < source.value.length();
  }

  @Override
  public final Object next() {
    final int index = this.index;
    if (index >= source.value.length()) {
      throw new NoSuchElementException();
    }

    this.index = index + 1;
    // Yields the position as decimal text, e.g. "0", "1", "2" for a three-character value.
    return new JsCallTarget(String.valueOf(index));
  }
}
