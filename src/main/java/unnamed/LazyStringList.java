/*
 * A list of strings whose elements are stored as String, ByteSequence or byte[] and decoded from
 * UTF-8 when read. get puts the decoded String back into the list only if the bytes are valid
 * UTF-8, and getByteString puts the ByteSequence form back, so an element's stored form can change
 * on reads. Every structural change bumps modCount so that open iterators fail fast.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

public final class LazyStringList extends AbstractList implements MixedStringList, RandomAccess {
    /**
     * A read-only wrapper around an empty list, created when the class loads.
     */
    public static final ReadOnlyStringList INSTANCE;

    static {
        LazyStringList liveStringArrayList = new LazyStringList();
        INSTANCE = new ReadOnlyStringList(liveStringArrayList);
    }

    /** Holds String, ByteSequence or byte[] elements; byte forms are decoded on access. */
    public final ArrayList values;

    public LazyStringList() {
        this.values = new ArrayList();
    }

    public LazyStringList(MixedStringList from) {
        this.values = new ArrayList(from.size());
        // Copies the raw stored values, so byte forms stay undecoded.
        addAll(from);
    }

    @Override
    public final void add(int index, Object value) {
        // Accepts only Strings; any other type throws ClassCastException.
        String s = (String) value;
        this.values.add(index, s);
        this.modCount++;
    }

    public final boolean addAll(Collection collection) {
        return addAll(size(), collection);
    }

    public final void clear() {
        this.values.clear();
        this.modCount++;
    }

    @Override
    public final Object get(int index) {
        Object o = this.values.get(index);
        if (o instanceof String) {
            return (String) o;
        }
        if (o instanceof ByteSequence) {
            ByteSequence bytes = (ByteSequence) o;
            String decoded;
            try {
                decoded = bytes.toUtf8String();
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("UTF-8 not supported?", e);
            }
            // Invalid bytes are decoded again on each read, and the original bytes stay in the
            // list.
            if (bytes.isValidUtf8()) {
                this.values.set(index, decoded);
            }
            return decoded;
        }
        // Any element that is neither a String nor a ByteSequence is treated as a byte array.
        byte[] bArr = (byte[]) o;
        String str;
        try {
            str = new String(bArr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UTF-8 not supported?", e);
        }
        // cache the decoded string only when the bytes are complete, valid UTF-8
        if (Utf8Validator.partialValidate(0, bArr.length, bArr) == 0) {
            this.values.set(index, str);
        }
        return str;
    }

    /**
     * The returned view is backed by the live values, in their raw forms.
     */
    public final List<?> toUnmodifiableList() {
        return Collections.unmodifiableList(this.values);
    }

    public final ByteSequence getByteString(int index) {
        Object o = this.values.get(index);
        ByteSequence m;
        if (o instanceof ByteSequence) {
            m = (ByteSequence) o;
        } else if (o instanceof String) {
            String s = (String) o;
            try {
                m = new LiteralBytes(s.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("UTF-8 not supported?", e);
            }
        } else {
            byte[] bArr = (byte[]) o;
            int length = bArr.length;
            // Copying keeps the stored LiteralBytes from sharing an array with the old element.
            byte[] copy = new byte[length];
            System.arraycopy(bArr, 0, copy, 0, length);
            m = new LiteralBytes(copy);
        }
        // Stores the converted form. An element already stored as a ByteSequence stays as it is.
        if (m != o) {
            this.values.set(index, m);
        }
        return m;
    }

    public final ReadOnlyStringList asByteStringListView() {
        return new ReadOnlyStringList(this);
    }

    @Override
    public final void addByteString(LiteralBytes bytes) {
        // Appends the bytes without decoding them.
        this.values.add(bytes);
        this.modCount++;
    }

    @Override
    public final Object remove(int index) {
        Object remove = this.values.remove(index);
        this.modCount++;
        // Returns the removed element decoded, whatever form it was stored in.
        if (remove instanceof String) {
            return (String) remove;
        }
        if (remove instanceof ByteSequence) {
            try {
                return ((ByteSequence) remove).toUtf8String();
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("UTF-8 not supported?", e);
            }
        }
        byte[] bArr = (byte[]) remove;
        try {
            return new String(bArr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UTF-8 not supported?", e);
        }
    }

    @Override
    public final Object set(int index, Object value) {
        String s = (String) value;
        // Replaces the element without changing modCount, and returns the old value decoded.
        Object obj = this.values.set(index, s);
        if (obj instanceof String) {
            return (String) obj;
        }
        if (obj instanceof ByteSequence) {
            try {
                return ((ByteSequence) obj).toUtf8String();
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("UTF-8 not supported?", e);
            }
        }
        byte[] bArr = (byte[]) obj;
        try {
            return new String(bArr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UTF-8 not supported?", e);
        }
    }

    public final int size() {
        return this.values.size();
    }

    public final boolean addAll(int index, Collection collection) {
        if (collection instanceof MixedStringList) {
            // Adds a MixedStringList through its raw view, so its byte elements are kept as they
            // are.
            collection = ((MixedStringList) collection).toUnmodifiableList();
        }
        boolean addAll = this.values.addAll(index, collection);
        this.modCount++;
        return addAll;
    }
}
