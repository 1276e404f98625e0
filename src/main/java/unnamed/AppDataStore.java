package unnamed;

/** The app's own database as a whole (the data migration closes it before copying into its file). */
public interface AppDataStore {
    /** Closes the app's handle on its database file. */
    void closeDatabase();
}
