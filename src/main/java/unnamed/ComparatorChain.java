/*
 * Orders objects with a list of comparators, consulting them in list order and returning the first
 * non-zero result. A set bit in reverseBits flips the result of the comparator at that position.
 * The first compare call locks the chain, and addComparator throws after that. equals and hashCode
 * both depend on the comparator list and the bit set.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class ComparatorChain<E> implements Comparator<E>, Serializable {

    /**
     * The list handed to a constructor is stored directly, not copied.
     */
    public final List<Comparator<E>> comparators;

    /** Bit i set means the result of comparator i is reversed. */
    public BitSet reverseBits;

    /** Set by the first comparison; from then on the chain can no longer change. */
    public boolean locked;

    /**
     * Starts empty, so compare throws until a comparator is added.
     */
    public ComparatorChain() {
        this(new ArrayList(), new BitSet());
    }

    public ComparatorChain(Comparator<E> comparator) {
        locked = false;
        comparators = new ArrayList<Comparator<E>>(1);
        comparators.add(comparator);
        // Starts with a single comparator, which is not reversed.
        reverseBits = new BitSet(1);
    }

    public ComparatorChain(ArrayList list) {
        // The list size is only a capacity hint; every bit starts clear.
        this(list, new BitSet(list.size()));
    }

    public ComparatorChain(ArrayList list, BitSet bits) {
        locked = false;
        comparators = list;
        reverseBits = bits;
    }

    public final void addComparator(Comparator<E> comparator) {
        if (locked) {
            throw new UnsupportedOperationException("Comparator ordering cannot be changed after the first comparison is performed");
        }
        comparators.add(comparator);
    }


    @Override
    public int compare(E o1, E o2) {
        // The emptiness check runs only until the chain is locked.
        if (locked == false) {
            if (comparators.size() == 0) {
                throw new UnsupportedOperationException("ComparatorChains must contain at least one Comparator");
            } else {
                locked = true;
            }
        }
        int retval = 0;
        final Iterator<Comparator<E>> comparators = this.comparators.iterator();
        for (int comparatorIndex = 0; comparators.hasNext(); ++comparatorIndex) {
            final Comparator<E> comparator = comparators.next();
            retval = comparator.compare(o1, o2);
            if (retval != 0) {
                // invert the order if it is a reverse sort
                if (reverseBits.get(comparatorIndex) == true) {
                    // Reversed results are reduced to ±1, so a comparator returning 7 yields -1.
                    // Results that are not reversed pass through unchanged.
                    if (retval > 0) {
                        retval = -1;
                    } else {
                        retval = 1;
                    }
                }
                break;
            }
        }
        // Returns 0 when every comparator ties.
        return retval;
    }


    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (null == object) {
            return false;
        }
        // Requires the exact same class, so subclasses never compare equal.
        if (object.getClass().equals(this.getClass()) == false) {
            return false;
        }

        ComparatorChain chain = (ComparatorChain) object;
        return (reverseBits == null ? chain.reverseBits == null : reverseBits.equals(chain.reverseBits)) &&
                (comparators == null ? chain.comparators == null : comparators.equals(chain.comparators));
    }


    @Override
    public int hashCode() {
        // XORs the two hashes, which agrees with equals because both use the same two fields.
        int hash = 0;
        if (null != comparators) {
            hash ^= comparators.hashCode();
        }
        if (null != reverseBits) {
            hash ^= reverseBits.hashCode();
        }
        return hash;
    }
}
