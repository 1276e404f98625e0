package unnamed;

/** Where an asset pack is stored: how, the pack's path and the path of its assets. */
public abstract class AssetPackLocation {
    public abstract int packStorageMethod();

    public abstract String path();

    public abstract String assetsPath();
}
