package unnamed;

import android.content.Context;

import java.util.Objects;

public final class AppDependencies {
    public final Context context;
    public final ConstraintTracker primaryRepository;
    public final Repository secondaryRepository;
    public final ConstraintTracker remoteRepository;
    public final ConstraintTracker tertiaryRepository;

    /**
     * Every repository gets the application context and the same onSuccess. The three Repository
     * instances differ only in the trailing 0, 1 or 2. The given context itself is stored
     * unchanged.
     */
    public AppDependencies(Context context, ExecutorHolder onSuccess) {
        // requireNonNull throws if the application context is null.
        Repository primary = new Repository(
                Objects.requireNonNull(context.getApplicationContext()),
                onSuccess,
                0
        );

        Repository secondary = new Repository(
                Objects.requireNonNull(context.getApplicationContext()),
                onSuccess,
                1
        );

        Context tag = context.getApplicationContext();

        String fileName = Constants.TAG;

        RemoteRepository remote = new RemoteRepository(Objects.requireNonNull(tag), onSuccess);
        Repository tertiary = new Repository(
                Objects.requireNonNull(context.getApplicationContext()),
                onSuccess,
                2
        );

        this.context = context;
        this.primaryRepository = primary;
        this.secondaryRepository = secondary;
        this.remoteRepository = remote;
        this.tertiaryRepository = tertiary;
    }
}
