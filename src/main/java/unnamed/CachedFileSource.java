package unnamed;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/** A file kept in the cache and the open handle a reader holds on it. */
public final class CachedFileSource {
    private final File file;
    private Closeable handle;

    public CachedFileSource(File file, Closeable handle) {
        this.file = file;
        this.handle = handle;
    }

    public File getFile() {
        return file;
    }

    /** Closes the handle on the file (once); the file itself stays. */
    public synchronized void release() {
        if (handle != null) {
            try {
                handle.close();
            } catch (IOException e) {
                Logger2.error(e, "Closing %s", file.getPath());
            }
            handle = null;
        }
    }
}
