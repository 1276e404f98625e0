/*
 * Immutable value made of a pack storage method and two paths. Equality, hashing and the text form
 * are all built from these three fields.
 */
package unnamed;

/**
 * Value implementation of {@link AssetPackLocation}.
 */
public final class AssetPackLocationValue extends AssetPackLocation {

    public final int packStorageMethod;
    public final String path;
    public final String assetsPath;

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any AssetPackLocation and compares through its accessors, so another
        // implementation with equal fields counts as equal. A null path matches only a null path.
        if (o instanceof AssetPackLocation) {
            AssetPackLocation other = (AssetPackLocation) o;
            if (packStorageMethod == other.packStorageMethod()) {
                if (path == null ? other.path() == null : path.equals(other.path())) {
                    if (assetsPath == null ? other.assetsPath() == null : assetsPath.equals(other.assetsPath())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Each step XORs in one field and multiplies by 1000003. Null strings contribute 0, which
        // keeps the hash consistent with equals.
        int hash = (packStorageMethod ^ 0xf4243) * 1000003;
        hash = (hash ^ (path == null ? 0 : path.hashCode())) * 1000003;
        return hash ^ (assetsPath != null ? assetsPath.hashCode() : 0);
    }

    @Override
    public final String toString() {
        int pathLength = String.valueOf(path).length();
        int assetsPathLength = String.valueOf(assetsPath).length();
        // The capacity is only a size hint. 68 covers the fixed text, and String.valueOf counts a
        // null field as 4 characters, so path "a" with a null assetsPath gives 1 + 68 + 4 = 73.
        return new StringBuilder(pathLength + 68 + assetsPathLength)
                .append("AssetPackLocation{packStorageMethod=").append(packStorageMethod)
                .append(", path=").append(path)
                .append(", assetsPath=").append(assetsPath)
                .append("}").toString();
    }

    public AssetPackLocationValue(int packStorageMethod, String path, String assetsPath) {
        this.packStorageMethod = packStorageMethod;
        this.path = path;
        this.assetsPath = assetsPath;
    }

    @Override
    public final String assetsPath() {
        return assetsPath;
    }

    @Override
    public final int packStorageMethod() {
        return packStorageMethod;
    }

    @Override
    public final String path() {
        return path;
    }
}
