/*
 * Builds a WorkManager instance in one pass. It makes a task runner from the configured executor
 * and sets up a database builder for the work database. It then settles the executors and checks
 * the migration settings, creates the generated database class by reflection, and wires in its
 * connection manager, auto migrations and type converters. Last, it puts the processor, constraint
 * trackers and schedulers together around that database. Each block reads state left by the
 * earlier ones, so their order matters. Validation failures are logged through Logger2 and return
 * null, reflection failures throw, and a second method runs a suspend block directly and completes
 * its coroutine unless the block suspends.
 */
package unnamed;

/**
 * Library members R8 merged into WorkManagerUtils, kept here out of the build: work-runtime 2.10's
 * WorkManagerImplExtKt.createWorkManager with WorkDatabase.create and Room 2.7's RoomDatabase.Builder.build/init
 * inlined (Room 2.7's ConnectionManager and the builder's private fields; room-runtime 2.2.5 and work-runtime 2.7.1
 * have neither), and kotlinx.coroutines' startUndispatchedOrReturn (JobSupport's internal makeCompletingOnce and
 * COMPLETING_WAITING_CHILDREN).
 */
final class WorkManagerUtilsLibraryParts {
    /**
     * Returns null after a logged validation failure; any other Throwable, checked or not, leaves
     * through the outer catch unwrapped.
     */
    public static final WorkManagerInstance createWorkManager(Context context, WorkConfig configuration) {
        try {
            // The configured executor is cast to ExecutorService, so a configuration holding a
            // plain Executor fails here with ClassCastException.
            ExecutorService executorService = (ExecutorService) configuration.executor;
            WorkTaskRunner taskRunner = new WorkTaskRunner(executorService);
            Context applicationContext = context.getApplicationContext();
            SerialQueue serialExecutor = (SerialQueue) taskRunner.serialExecutor;
            Object clock = configuration.clock;
            DatabaseBuilder builder;
            // When the test-configuration resource flag is set, the builder gets a null name and
            // allows main-thread queries; otherwise it gets the fixed file name and its own
            // open-helper factory.
            if (context.getResources().getBoolean(R.bool.workmanager_test_configuration)) {
                builder = new DatabaseBuilder(applicationContext, null);
                builder.allowMainThreadQueries = true;
            } else {
                if (StringHelper.isBlank("androidx.work.workdb")) {
                    Logger2.fail("Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder");
                    return null;
                }
                builder = new DatabaseBuilder(applicationContext, "androidx.work.workdb");
                builder.openHelperFactory = new WorkDbHelperFactory(applicationContext);
            }
            // Database queries go through the task runner's serial executor, which the executor
            // settling below also hands to transactions.
            builder.queryExecutor = serialExecutor;
            PruneCallback pruneCallback = new PruneCallback();
            // The prune callback is added to the builder's callbacks list, the same list object
            // that is later passed into DbConfiguration.
            ArrayList callbacks = builder.callbacks;
            callbacks.add(pruneCallback);
            // Each addMigrations call registers one migration step with the builder, in ascending
            // version order.
            builder.addMigrations(DbMigrations.MIGRATION_1_2);
            builder.addMigrations(new ContextMigration(applicationContext, 2, 3));
            builder.addMigrations(DbMigrations.MIGRATION_3_4);
            builder.addMigrations(DbMigrations.MIGRATION_4_5);
            builder.addMigrations(new ContextMigration(applicationContext, 5, 6));
            builder.addMigrations(DbMigrations.MIGRATION_6_7);
            builder.addMigrations(DbMigrations.MIGRATION_7_8);
            builder.addMigrations(DbMigrations.MIGRATION_8_9);
            builder.addMigrations(new ContextMigration(applicationContext));
            builder.addMigrations(new ContextMigration(applicationContext, 10, 11));
            builder.addMigrations(DbMigrations.MIGRATION_11_12);
            builder.addMigrations(DbMigrations.MIGRATION_12_13);
            builder.addMigrations(DbMigrations.MIGRATION_15_16);
            builder.addMigrations(DbMigrations.MIGRATION_16_17);
            builder.addMigrations(new ContextMigration(applicationContext, 21, 22));
            builder.requireMigration = false;
            builder.allowDestructiveMigration = true;
            builder.dropAllTables = true;
            // Fill in whichever executor is missing from the other one, or use the default
            Executor queryExecutor = builder.queryExecutor;
            // Worked cases: with neither executor set, both become the IO executor; with only a
            // query executor, transactions reuse it; with only a transaction executor, queries
            // reuse it; with both set, neither changes. With the serial executor assigned above,
            // transactions end up on that same executor.
            if (queryExecutor == null && builder.transactionExecutor == null) {
                builder.queryExecutor = builder.transactionExecutor = DefaultExecutors.IO_EXECUTOR;
            } else if (queryExecutor != null && builder.transactionExecutor == null) {
                builder.transactionExecutor = queryExecutor;
            } else if (queryExecutor == null) {
                builder.queryExecutor = builder.transactionExecutor;
            }
            // A version that is both an endpoint of a supplied migration and listed as not
            // required for migration is inconsistent, so the build is logged as failed and returns
            // null.
            LinkedHashSet migrationVersions = builder.migrationVersions;
            boolean empty = migrationVersions.isEmpty();
            Set notRequiredFrom = builder.migrationsNotRequiredFrom;
            if (!empty) {
                Iterator iterator = migrationVersions.iterator();
                while (iterator.hasNext()) {
                    int version = ((Number) iterator.next()).intValue();
                    if (notRequiredFrom.contains(version)) {
                        Logger2.failWith(HashUtils.concat("Inconsistency detected. A Migration was supplied to addMigration() that has a start or end version equal to a start version supplied to fallbackToDestructiveMigrationFrom(). Start version is: ",
                                version));
                        return null;
                    }
                }
            }
            OpenHelperFactory factory = builder.openHelperFactory;
            // The file-backed branch set a factory; when none is set, a DefaultHelperFactory built
            // with 29 is used.
            OpenHelperFactory helperFactory = factory == null ? new DefaultHelperFactory(29) : factory;
            boolean allowMainThreadQueries = builder.allowMainThreadQueries;
            Context builderContext = builder.context;
            // The activity service picks the journal mode: write-ahead logging unless the device
            // reports low RAM or the service is unavailable, in which case TRUNCATE is used.
            Object systemService = builderContext.getSystemService("activity");
            ActivityManager manager;
            if (systemService instanceof ActivityManager) {
                manager = (ActivityManager) systemService;
            } else {
                manager = null;
            }
            JournalingMode journalMode = manager != null && !manager.isLowRamDevice()
                    ? JournalingMode.WRITE_AHEAD_LOGGING
                    : JournalingMode.TRUNCATE;
            Executor resolvedQueryExecutor = builder.queryExecutor;
            // Both settled executors must be non-null; if either is null, control falls to one of
            // the "Required value was null." failures at the end, which return null.
            if (resolvedQueryExecutor != null) {
                Executor transactionExecutor = builder.transactionExecutor;
                if (transactionExecutor != null) {
                    boolean requireMigration = builder.requireMigration;
                    boolean allowDestructiveMigration = builder.allowDestructiveMigration;
                    boolean dropAllTables = builder.dropAllTables;
                    String databaseName = builder.name;
                    MigrationSet migrationContainer = builder.migrationContainer;
                    ArrayList typeConverters = builder.typeConverters;
                    ArrayList autoMigrationSpecs = builder.autoMigrationSpecs;
                    // Gathers every builder setting into one configuration object, which the rest
                    // of the method reads in place of the builder.
                    DbConfiguration config = new DbConfiguration(builderContext, databaseName, helperFactory,
                            migrationContainer, callbacks, allowMainThreadQueries, journalMode, resolvedQueryExecutor,
                            transactionExecutor, null, requireMigration, allowDestructiveMigration, notRequiredFrom,
                            null, null, null, typeConverters, autoMigrationSpecs, dropAllTables, null, null);
                    // The generated implementation is looked up as <Outer_Class>_Impl in the same package
                    Class databaseClass = builder.databaseClass.javaClass();
                    Package classPackage = databaseClass.getPackage();
                    String packageName;
                    // A class with no package or no package name is treated as being in the
                    // default package, which skips both the prefix strip and the dot when loading.
                    if (classPackage == null || (packageName = classPackage.getName()) == null) {
                        packageName = "";
                    }
                    // Example: database class a.b.Outer.Db in package a.b strips to Outer.Db,
                    // flattens to Outer_Db, and loads a.b.Outer_Db_Impl; in the default package
                    // the flattened name is used alone.
                    String canonicalName = databaseClass.getCanonicalName();
                    String simpleName = (packageName.length() != 0
                            ? canonicalName.substring(packageName.length() + 1)
                            : canonicalName).replace('.', '_');
                    String implName = simpleName.concat("_Impl");
                    Object instance;
                    try {
                        Class<?> implClass = Class.forName(
                                packageName.length() == 0 ? implName : packageName + "." + implName, true,
                                databaseClass.getClassLoader());
                        // Calls the no-argument constructor; a missing class, an inaccessible
                        // constructor or a failed instantiation is each rethrown as a
                        // RuntimeException naming the database class.
                        instance = implClass.getDeclaredConstructor(null).newInstance(null);
                    } catch (ClassNotFoundException e1) {
                        String message = "Cannot find implementation for " + databaseClass.getCanonicalName() + ". "
                                + implName + " does not exist. Is Room annotation processor correctly configured?";
                        throw new RuntimeException(message, e1);
                    } catch (IllegalAccessException e1) {
                        String message = "Cannot access the constructor " + databaseClass.getCanonicalName();
                        throw new RuntimeException(message, e1);
                    } catch (InstantiationException e1) {
                        String message = "Failed to create an instance of " + databaseClass.getCanonicalName();
                        throw new RuntimeException(message, e1);
                    }
                    BaseDatabase database = (BaseDatabase) instance;
                    // The instance is marked as created through this path before its open delegate
                    // or tracker is requested.
                    database.instantiated = true;
                    OpenDelegate openDelegate;
                    try {
                        // A MissingImplementationError from the generated class is handled the
                        // same as a null delegate.
                        openDelegate = database.createOpenDelegate();
                    } catch (MissingImplementationError error) {
                        openDelegate = null;
                    }
                    if (openDelegate == null) {
                        DelegateAdapter adapter = new DelegateAdapter(database);
                        new ConnectionManager(config, adapter);
                        throw null;
                    }
                    // The connection manager must be set before createInvalidationTracker and
                    // before the helper lookups further down, which read it.
                    database.connectionManager = new ConnectionManager(config, openDelegate);
                    database.invalidationTracker = database.createInvalidationTracker();
                    // Match each required auto migration spec with a provided one
                    LinkedHashMap specMap = new LinkedHashMap<>();
                    Set requiredSpecs = database.getRequiredAutoMigrationSpecs();
                    int size = requiredSpecs.size();
                    boolean[] usedSpecs = new boolean[size];
                    Iterator specIterator = requiredSpecs.iterator();
                    List providedSpecs;
                    while (true) {
                        boolean hasNext = specIterator.hasNext();
                        int foundIndex = -1;
                        providedSpecs = config.autoMigrationSpecs;
                        if (!hasNext) {
                            break;
                        }
                        ClassRef specClass = (ClassRef) specIterator.next();
                        // Provided specs are scanned from last to first, so when two provided
                        // specs match one class the later one in the list wins; with three
                        // provided specs, indexes 2, 1 and 0 are tried in turn.
                        int index = providedSpecs.size() - 1;
                        if (index >= 0) {
                            while (true) {
                                int next = index - 1;
                                if (specClass.isInstance(providedSpecs.get(index))) {
                                    usedSpecs[index] = true;
                                    foundIndex = index;
                                    break;
                                }
                                if (next < 0) {
                                    break;
                                }
                                index = next;
                            }
                        }
                        // A required spec class with no matching provided instance is logged as
                        // failed and the method returns null.
                        if (foundIndex < 0) {
                            Logger2.failMissing(specClass.name(), ") is missing in the database configuration.",
                                    "A required auto migration spec (");
                            return null;
                        }
                        // specMap maps each required spec class to its chosen instance and is what
                        // getAutoMigrations receives.
                        specMap.put(specClass, providedSpecs.get(foundIndex));
                    }
                    // Second pass over the provided specs, last to first: an index at or past the
                    // required count, or one never marked as used, is logged as unexpected and the
                    // method returns null.
                    int specIndex = providedSpecs.size() - 1;
                    if (specIndex >= 0) {
                        while (true) {
                            int next = specIndex - 1;
                            if (specIndex >= size || !usedSpecs[specIndex]) {
                                Logger2.fail("Unexpected auto migration specs found. Annotate AutoMigrationSpec implementation with @ProvidedAutoMigrationSpec annotation or remove this spec from the builder.");
                                return null;
                            }
                            if (next < 0) {
                                break;
                            }
                            specIndex = next;
                        }
                    }
                    // An auto migration is added only when no migration with the same start and
                    // end version is already registered, so a step supplied to the builder takes
                    // precedence.
                    for (SchemaMigration migration : (List<SchemaMigration>) database.getAutoMigrations(specMap)) {
                        int startVersion = migration.startVersion;
                        int endVersion = migration.endVersion;
                        MigrationSet container = config.migrationContainer;
                        LinkedHashMap migrations = container.migrations;
                        boolean containsKey;
                        if (migrations.containsKey(startVersion)) {
                            Map byEndVersion = (Map) migrations.get(startVersion);
                            // A null inner map counts as empty, so it never matches an end
                            // version.
                            if (byEndVersion == null) {
                                byEndVersion = EmptyEntries.INSTANCE;
                            }
                            containsKey = byEndVersion.containsKey(endVersion);
                        } else {
                            containsKey = false;
                        }
                        if (!containsKey) {
                            container.add(migration);
                        }
                    }
                    // Match each required type converter with a provided one
                    LinkedHashMap requiredConverters = database.getRequiredTypeConverters();
                    boolean[] usedConverters = new boolean[requiredConverters.size()];
                    Iterator converterIterator = requiredConverters.entrySet().iterator();
                    List providedConverters;
                    while (true) {
                        boolean hasNext = converterIterator.hasNext();
                        providedConverters = config.typeConverters;
                        if (!hasNext) {
                            break;
                        }
                        Map.Entry entry = (Map.Entry) converterIterator.next();
                        ClassRef ownerClass = (ClassRef) entry.getKey();
                        for (ClassRef converterClass : (List<ClassRef>) entry.getValue()) {
                            // As with specs, the scan runs from the last provided converter
                            // backward and the later matching instance wins; index keeps the
                            // matching position, or is set to -1 when the labelled block ends
                            // without a match.
                            int index = providedConverters.size() - 1;
                            found: {
                                if (index >= 0) {
                                    while (true) {
                                        int next = index - 1;
                                        if (converterClass.isInstance(providedConverters.get(index))) {
                                            usedConverters[index] = true;
                                            break found;
                                        }
                                        if (next < 0) {
                                            break;
                                        }
                                        index = next;
                                    }
                                }
                                index = -1;
                            }
                            // A missing required converter throws IllegalArgumentException instead
                            // of returning null, unlike the spec check above.
                            if (index < 0) {
                                String message = ("A required type converter (" + converterClass.name() + ") for "
                                        + ownerClass.name() + " is missing in the database configuration.").toString();
                                throw new IllegalArgumentException(message);
                            }
                            Object converter = providedConverters.get(index);
                            // Registers the chosen instance on the database under its converter
                            // class.
                            database.typeConverters.put(converterClass, converter);
                        }
                    }
                    // Each provided converter must have been marked used by some required
                    // converter; an unused one is logged as unexpected and the method returns
                    // null.
                    int converterIndex = providedConverters.size() - 1;
                    if (converterIndex >= 0) {
                        while (true) {
                            int next = converterIndex - 1;
                            if (!usedConverters[converterIndex]) {
                                Logger2.failUnexpected(providedConverters.get(converterIndex),
                                        ". Annotate TypeConverter class with @ProvidedTypeConverter annotation or remove this converter from the builder.",
                                        "Unexpected type converter ");
                                return null;
                            }
                            if (next < 0) {
                                break;
                            }
                            converterIndex = next;
                        }
                    }
                    database.internalQueryExecutor = config.queryExecutor;
                    Executor configTransactionExecutor = config.transactionExecutor;
                    // Transactions run on a SerialQueue wrapped around the configured transaction
                    // executor, while queries use the configured executor directly.
                    database.internalTransactionExecutor = new SerialQueue(configTransactionExecutor);
                    Executor internalQueryExecutor = database.internalQueryExecutor;
                    if (internalQueryExecutor == null) {
                        Checks.throwUninitialized("internalQueryExecutor");
                        throw null;
                    }
                    // The database's coroutine scope runs on a dispatcher over the query executor,
                    // with a new job.
                    ExecContext scopeContext = (database.coroutineScope = ScopeFactory.create(
                            ContextOps.plus(ExecutorDispatchers.from(internalQueryExecutor), Checks.newJob())))
                            .coroutineContext;
                    SerialQueue internalTransactionExecutor = database.internalTransactionExecutor;
                    if (internalTransactionExecutor == null) {
                        Checks.throwUninitialized("internalTransactionExecutor");
                        throw null;
                    }
                    scopeContext.plus(ExecutorDispatchers.from(internalTransactionExecutor));
                    // Copies the main-thread flag; within this method only the test-configuration
                    // branch sets it to true.
                    database.allowMainThreadQueries = config.allowMainThreadQueries;
                    ConnectionManager connectionManager = database.connectionManager;
                    if (connectionManager == null) {
                        Checks.throwUninitialized("connectionManager");
                        throw null;
                    }
                    // Unwrap delegating helpers until the wanted kind is found
                    DbOpenHelper helper = connectionManager.getOpenHelper();
                    // Follows the wrapping chain from the open helper and keeps the first
                    // PrepackagedOpenHelper found; reaching a non-wrapping helper, or starting
                    // from null, gives null.
                    prepackaged: {
                        if (helper != null) {
                            while (true) {
                                if (helper instanceof PrepackagedOpenHelper) {
                                    break prepackaged;
                                }
                                if (!(helper instanceof WrappingHelper)) {
                                    break;
                                }
                                helper = ((WrappingHelper) helper).getDelegate();
                            }
                        }
                        helper = null;
                    }
                    PrepackagedOpenHelper prepackagedHelper = (PrepackagedOpenHelper) helper;
                    ConnectionManager connectionManager1 = database.connectionManager;
                    if (connectionManager1 == null) {
                        Checks.throwUninitialized("connectionManager");
                        throw null;
                    }
                    DbOpenHelper helper1 = connectionManager1.getOpenHelper();
                    // Same walk as above, this time looking for an AutoClosingHelper.
                    autoClosing: {
                        if (helper1 != null) {
                            while (true) {
                                if (helper1 instanceof AutoClosingHelper) {
                                    break autoClosing;
                                }
                                if (!(helper1 instanceof WrappingHelper)) {
                                    break;
                                }
                                helper1 = ((WrappingHelper) helper1).getDelegate();
                            }
                        }
                        helper1 = null;
                    }
                    AutoClosingHelper autoClosingHelper = (AutoClosingHelper) helper1;
                    // The generated database is cast to WorkDatabase, so a database class of any
                    // other type fails here.
                    WorkDatabase workDatabase = (WorkDatabase) database;
                    Context appContext = context.getApplicationContext();
                    // The constraint trackers and the processor share the task runner and database
                    // that the returned WorkManagerInstance also holds.
                    ConstraintTrackers trackers = new ConstraintTrackers(Objects.requireNonNull(appContext), taskRunner);
                    WorkProcessor processor = new WorkProcessor(context.getApplicationContext(), configuration,
                            taskRunner, workDatabase);
                    String tag = SchedulerSetup.TAG;
                    JobServiceScheduler jobScheduler = new JobServiceScheduler(context, workDatabase, configuration);
                    // SystemJobService is enabled, and the step logged, before the job scheduler
                    // is put into the scheduler list.
                    ComponentToggler.setEnabled(context, SystemJobService.class, true);
                    WorkLog.get().debug(SchedulerSetup.TAG, "Created SystemJobScheduler and enabled SystemJobService");
                    // The list holds exactly two schedulers in this order: the job-service
                    // scheduler, then the eager scheduler, which starts work through the
                    // processor.
                    List schedulers = ListUtils.listOf(new WorkScheduler[]{jobScheduler, new EagerScheduler(context,
                            configuration, trackers, processor, new WorkStarter(processor, taskRunner), taskRunner)});
                    return new WorkManagerInstance(context.getApplicationContext(), configuration, taskRunner,
                            workDatabase, schedulers, processor, trackers);
                }
                // Reached when the settled transaction executor is null.
                Logger2.fail("Required value was null.");
                return null;
            }
            // Reached when the settled query executor is null.
            Logger2.fail("Required value was null.");
            return null;
        } catch (Throwable undeclared) {
            // Rethrows the Throwable as is, without wrapping a checked one.
            throw sneakyThrow(undeclared);
        }
    }

    // Runs the block directly and returns its result, or the suspension marker
    public static final Object callSuspend(ScopedTask coroutine, ScopedTask receiver, SuspendBlock block) {
        // An exception from the block becomes a FailedResult, so it goes through the same
        // completion path as a normal result.
        try {
            Object result;
            try {
                result = block.invoke(receiver, coroutine);
            } catch (Throwable e) {
                result = new FailedResult(e, false);
            }
            Object outcome = SuspendMarker.COROUTINE_SUSPENDED;
            // When the block returns the suspension marker, the coroutine is left uncompleted and
            // the marker is returned.
            if (result != outcome) {
                Object state = coroutine.completeWith(result);
                // If completion is waiting on children, the marker is returned; otherwise a failed
                // state rethrows its cause and any other state is unboxed into the returned value.
                if (state != Checks.COMPLETING_WAITING_CHILDREN) {
                    if (state instanceof FailedResult) {
                        throw ((FailedResult) state).cause;
                    }
                    outcome = Checks.unboxState(state);
                }
            }
            return outcome;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

}
