/*
 * Runs one of several WorkManager and activity-result steps, chosen by kind. Each step reads its
 * receiver from target and its input from argument, and both must hold the types that the chosen
 * case casts to. Kinds 0, 1 and 4 detach or cancel work and return ResultUnit.INSTANCE. Kind 3
 * starts an activity for a result and returns null. Every other kind applies an update-in-place
 * policy to the unique periodic work named rateo-widget-periodic-refresh; it returns
 * ResultUnit.INSTANCE on its handled paths and null on the paths that only log.
 */
package unnamed;

/**
 * Library pieces R8 merged into WidgetRefreshTask's kind switch, kept here out of the build: kind 0 is work-runtime
 * 2.10's BaseConstraintController track/awaitClose listener removal, kind 1 CancelWorkRunnable.forId, kind 4 2.10's
 * SharedNetworkCallback unregistering, the old default (kind 5) WorkerUpdater's UPDATE policy (WorkSpecDao
 * getInfosByName, UpdateWorkRunnable, Processor's private lock), and kind 3's inlined ActivityResultRegistry.launch
 * (its private keyToCode/pendingKeys). None of these exist publicly in work-runtime 2.7.1 / activity 1.1.0.
 */
final class WidgetRefreshTaskLibraryParts {
    /**
     * Receiver and input for execute; each case casts them to its own types.
     */
    private Object target;
    private Object argument;

    final Object execute(int kind) {
        Object result = null;
        switch (kind) {
            case 0: {
                WorkQueueOwner owner = (WorkQueueOwner) this.target;
                QueueEntry entry = (QueueEntry) this.argument;
                WorkConstraintsCallback tracker = owner.tracker;
                // The removal and the empty check share the tracker's lock, so no concurrent
                // change can land between them. checkIdle runs only when this call removed the
                // last entry.
                synchronized (tracker.lock) {
                    if (tracker.entries.remove(entry) && tracker.entries.isEmpty()) {
                        tracker.checkIdle();
                    }
                }
                result = ResultUnit.INSTANCE;
                break;
            }
            case 1: {
                // Cancels the work whose UUID is in argument by running DrawerCloseAction kind 1
                // on the database, then calls WorkLoggerTag.schedule with the manager's
                // configuration and schedulers.
                WorkManagerImpl workManager = (WorkManagerImpl) this.target;
                UUID id = (UUID) this.argument;
                RoomDatabase database = workManager.database;
                database.execute(new DrawerCloseAction(1, workManager, id));
                WorkLoggerTag.schedule(workManager.configuration, workManager.database, workManager.schedulers);
                result = ResultUnit.INSTANCE;
                break;
            }
            case 4: {
                DescriptionFormatter constraintCallback = (DescriptionFormatter) this.target;
                ConnectivityManager connectivityManager = (ConnectivityManager) this.argument;
                // The shared callback map is changed under SharedNetworkCallback.lock. Only the
                // removal that empties the map unregisters the single system callback and clears
                // registered, lastNetwork and pending, so a later registration starts fresh.
                synchronized (SharedNetworkCallback.lock) {
                    Map callbacks = SharedNetworkCallback.callbacks;
                    callbacks.remove(constraintCallback);
                    if (callbacks.isEmpty()) {
                        Logger.get().log(LogTags2.TAG, "NetworkRequestConstraintController unregister shared callback");
                        connectivityManager.unregisterNetworkCallback(SharedNetworkCallback.callback);
                        SharedNetworkCallback.registered = false;
                        SharedNetworkCallback.lastNetwork = null;
                        SharedNetworkCallback.pending = false;
                    }
                }
                result = ResultUnit.INSTANCE;
                break;
            }
            default: {
                // Updates the periodic refresh work in place, or enqueues it when it is missing or cancelled.
                WorkManagerImpl workManager = (WorkManagerImpl) this.target;
                PeriodicWorkRequest request = (PeriodicWorkRequest) this.argument;
                ResultUnit unit = ResultUnit.INSTANCE;
                WorkSpecDao workSpecDao = workManager.database.workSpecDao();
                // Looks up work stored under the unique name. Two or more entries mean a chain,
                // which this policy refuses, leaving result null.
                List infos = workSpecDao.getInfosByName("rateo-widget-periodic-refresh");
                if (infos.size() > 1) {
                    Logger2.warning("Can't apply UPDATE policy to the chains of work.");
                } else {
                    WorkIdAndState existing = (WorkIdAndState) (infos.isEmpty() ? null : infos.get(0));
                    // No work exists under the name yet, so the request is simply enqueued; KEEP
                    // has nothing to keep.
                    if (existing == null) {
                        List requests = CoroutineHelpers.collectIds(request);
                        OperationRunner.run(new EnqueueOperation(workManager, "rateo-widget-periodic-refresh", ExistingWorkPolicy.KEEP, requests, 0));
                        result = unit;
                    } else {
                        String existingId = existing.id;
                        WorkSpec existingSpec = workSpecDao.getWorkSpec(existingId);
                        if (existingSpec == null) {
                            Logger2.error(HashUtils.format("WorkSpec with ", existingId, ", that matches a name \"rateo-widget-periodic-refresh\", wasn't found"));
                        } else if (!existingSpec.isPeriodic()) {
                            Logger2.warning("Can't update OneTimeWorker to Periodic Worker. Update operation must preserve worker's type.");
                        } else if (existing.state == WorkState.CANCELLED) {
                            workSpecDao.delete(existingId);
                            List requests = CoroutineHelpers.collectIds(request);
                            OperationRunner.run(new EnqueueOperation(workManager, "rateo-widget-periodic-refresh", ExistingWorkPolicy.KEEP, requests, 0));
                            result = unit;
                        } else {
                            // The new spec takes the request's spec but keeps the existing work's
                            // id, so the update below targets that work.
                            WorkSpec newSpec = WorkSpec.create(request.workSpec, existing.id, null, null, null, 0, 0L, 0, 0, 0L, 0, 33554430);
                            SystemJobScheduler processor = workManager.scheduler;
                            WorkDatabase database = workManager.database;
                            Configuration2 configuration = workManager.configuration;
                            List schedulers = workManager.schedulers;
                            Set tags = request.tags;
                            String workId = newSpec.id;
                            WorkSpec currentSpec = database.workSpecDao().getWorkSpec(workId);
                            if (currentSpec == null) {
                                Logger2.fail(HashUtils.format("Worker with ", workId, " doesn't exist"));
                            } else {
                                // Finished work is left unchanged, yet the call still returns
                                // ResultUnit.INSTANCE.
                                if (!currentSpec.state.isFinished()) {
                                    // XOR is true when exactly one of the two specs is periodic.
                                    // For example, a stored periodic spec with a one-time new spec
                                    // throws "Can't update Periodic Worker to OneTime Worker...".
                                    if (currentSpec.isPeriodic() ^ newSpec.isPeriodic()) {
                                        String message = "Can't update " + (currentSpec.isPeriodic() ? "Periodic" : "OneTime") + " Worker to " + (newSpec.isPeriodic() ? "Periodic" : "OneTime") + " Worker. Update operation must preserve worker's type.";
                                        throw new UnsupportedOperationException(message);
                                    }
                                    boolean running;
                                    // Whether the work is running is read under the processor's
                                    // lock. Running work is not cancelled in the schedulers and is
                                    // not rescheduled after the update.
                                    synchronized (processor.lock) {
                                        running = processor.getRunning(workId) != null;
                                    }
                                    if (!running) {
                                        Iterator iterator = schedulers.iterator();
                                        while (iterator.hasNext()) {
                                            ((Scheduler) iterator.next()).cancel(workId);
                                        }
                                    }
                                    UpdateWorkRunnable update = new UpdateWorkRunnable(database, currentSpec, newSpec, schedulers, workId, tags, running);
                                    database.execute(update);
                                    if (!running) {
                                        WorkLoggerTag.schedule(configuration, database, schedulers);
                                    }
                                }
                                result = unit;
                            }
                        }
                    }
                }
                break;
            }
            case 3: {
                ResultRegistryHolder launcher = (ResultRegistryHolder) this.target;
                Intent openIntent = (Intent) this.argument;
                ActivityResultRegistry registry = launcher.registry;
                LinkedHashMap keyToCode = registry.keyToCode;
                ArrayList pendingKeys = registry.pendingKeys;
                String key = launcher.key;
                Object code = keyToCode.get(key);
                ResultContract contract = launcher.contract;
                // A key with no request code was never registered, so the launch fails before
                // pendingKeys is touched.
                if (code == null) {
                    String message = "Attempting to launch an unregistered ActivityResultLauncher with contract " + contract + " and input " + openIntent + ". You must ensure the ActivityResultLauncher is registered before calling launch().";
                    throw new IllegalStateException(message.toString());
                }
                int requestCode = ((Number) code).intValue();
                // The key is marked pending before dispatch and unmarked if dispatch throws, so a
                // failed launch leaves no stale pending key; the exception is rethrown unchanged.
                pendingKeys.add(key);
                try {
                    registry.dispatch(requestCode, contract, openIntent);
                } catch (Exception e) {
                    pendingKeys.remove(key);
                    throw e;
                }
            }
        }
        // Kind 3 never sets result, so it returns null after a successful launch.
        return result;
    }
}
