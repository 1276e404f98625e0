package unnamed;

/** The app's access to the insulin pens: the pen service over the pen store. */
public class DataRepository extends PenAbstractionService {
    private final PenDatabaseSqlLiteImpl store;

    public DataRepository(PenDatabaseSqlLiteImpl store) {
        this.store = store;
    }

    public PenDatabaseSqlLiteImpl getStore() {
        return store;
    }
}
