/*
 * A protobuf-style list of strings whose elements may be stored as String, ByteString or UTF-8
 * byte arrays and are decoded to String only when read. get replaces a stored element with its
 * decoded String when the bytes are valid UTF-8, so later reads skip decoding, while getRaw and
 * getUnderlyingElements expose the stored forms. Each mutator calls ensureIsMutable first and
 * bumps modCount, so a frozen list rejects changes. The caching write in get leaves modCount
 * alone.
 */
package unnamed;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

public final class LazyStringArrayList extends AbstractMutableList implements LazyStringList, RandomAccess {
    /**
     * Elements are String, ByteString or byte[]; anything else fails the byte[] cast in get,
     * remove and set.
     */
    public final ArrayList<Object> values;

    static {
        new LazyStringArrayList(10).isMutable = false;
    }

    public LazyStringArrayList(ArrayList<Object> values) {
        this.values = values;
    }

    @Override
    public final Internal.ProtobufList mutableCopyWithCapacity(int capacity) {
        // A capacity below the current size is rejected. Elements are copied in their stored
        // forms, so undecoded bytes stay undecoded in the copy.
        if (capacity < this.size()) {
            throw new IllegalArgumentException();
        }
        ArrayList<Object> newList = new ArrayList<>(capacity);
        newList.addAll(this.values);
        return new LazyStringArrayList(newList);
    }

    public LazyStringArrayList(int initialCapacity) {
        this(new ArrayList<Object>(initialCapacity));
    }

    @Override
    public final void add(int index, Object element) {
        // The cast admits only Strings here; raw bytes enter through add(ByteString) or addAll.
        String element2 = (String) element;
        this.ensureIsMutable();
        this.values.add(index, element2);
        this.modCount++;
    }

    @Override
    public final boolean addAll(Collection elements) {
        return this.addAll(this.size(), elements);
    }

    @Override
    public final boolean addAll(int index, Collection elements) {
        this.ensureIsMutable();
        // Another lazy list contributes its stored elements, so its bytes are copied without being
        // decoded.
        Collection collection = elements instanceof LazyStringList ? ((LazyStringList) elements).getUnderlyingElements() : elements;
        boolean bl = this.values.addAll(index, collection);
        this.modCount++;
        return bl;
    }

    @Override
    public final void clear() {
        this.ensureIsMutable();
        this.values.clear();
        this.modCount++;
    }

    @Override
    public final void add(ByteString element) {
        this.ensureIsMutable();
        this.values.add(element);
        this.modCount++;
    }

    @Override
    public final Object get(int index) {
        Object raw = this.values.get(index);
        String s;
        if (raw instanceof String) {
            s = (String) raw;
        } else if (raw instanceof ByteString) {
            ByteString byteString = (ByteString) raw;
            byteString.getClass();
            Charset charset = Internal.UTF_8;
            // An empty ByteString maps straight to "" without a charset decode.
            if (byteString.size() == 0) {
                s = "";
            } else {
                s = byteString.toStringInternal(charset);
            }
            // Cache the decoded string only when the bytes are valid UTF-8
            if (byteString.isValidUtf8()) {
                this.values.set(index, s);
            }
        } else {
            byte[] bytes = (byte[]) raw;
            s = new String(bytes, Internal.UTF_8);
            // Caches only when validate returns 0, matching the ByteString branch, so malformed
            // bytes keep their raw form and are decoded again on every read.
            if (Utf8Validation.PROCESSOR.validate(0, bytes.length, bytes) == 0) {
                this.values.set(index, s);
            }
        }
        return s;
    }

    @Override
    public final List<?> getUnderlyingElements() {
        return Collections.unmodifiableList(this.values);
    }

    @Override
    public final LazyStringList getUnmodifiableView() {
        // A mutable list is wrapped in an unmodifiable view, and a frozen one is already
        // read-only, so it is returned as is.
        if (this.isMutable) {
            return new UnmodifiableLazyStringList(this);
        }
        return this;
    }

    @Override
    public final Object remove(int index) {
        this.ensureIsMutable();
        // The removed element is decoded for the caller without caching, since it has left the
        // list.
        Object object = this.values.remove(index);
        this.modCount++;
        String s;
        if (object instanceof String) {
            s = (String) object;
        } else if (object instanceof ByteString) {
            ByteString byteString = (ByteString) object;
            byteString.getClass();
            Charset charset = Internal.UTF_8;
            s = byteString.size() == 0 ? "" : byteString.toStringInternal(charset);
        } else {
            byte[] bytes = (byte[]) object;
            s = new String(bytes, Internal.UTF_8);
        }
        return s;
    }

    @Override
    public final Object set(int index, Object element) {
        String element2 = (String) element;
        this.ensureIsMutable();
        // Returns the replaced element decoded to String; unlike the other mutators, set leaves
        // modCount unchanged.
        Object object = this.values.set(index, element2);
        String s;
        if (object instanceof String) {
            s = (String) object;
        } else if (object instanceof ByteString) {
            ByteString byteString = (ByteString) object;
            byteString.getClass();
            Charset charset = Internal.UTF_8;
            s = byteString.size() == 0 ? "" : byteString.toStringInternal(charset);
        } else {
            byte[] bytes = (byte[]) object;
            s = new String(bytes, Internal.UTF_8);
        }
        return s;
    }

    @Override
    public final int size() {
        return this.values.size();
    }

    @Override
    public final Object getRaw(int index) {
        // Returns the element in its stored form, which may still be undecoded bytes.
        return this.values.get(index);
    }
}
