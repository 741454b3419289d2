package unnamed;

public final class WorkProgressLog {
    static {
        // Runs once, when the class is first initialized.
        Logger.tag("WorkProgressUpdater");
    }
}
