package unnamed;

public abstract class WorkManagerTags {
    /**
     * Built once in the static initializer from "WorkerFactory" through Logger.makeTag.
     */
    public static final String TAG;

    static {
        String g2 = Logger.makeTag("WorkerFactory");
        TAG = g2;
    }
}
