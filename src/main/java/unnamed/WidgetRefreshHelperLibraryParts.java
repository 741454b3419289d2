/*
 * Binds every column of one WorkManager WorkSpec row to a prepared update statement, and supplies
 * a factory whose create ignores the requested class. bindWorkSpec fills slots 1 to 33 from the
 * spec and its Constraints. Enums, Data, network requests and URI sets are turned into integers or
 * byte arrays through WidgetUtilsKt and CoroutineHelpers. The id is then bound again in slot 34.
 */
package unnamed;

/**
 * Library members R8 merged into WidgetRefreshHelper, kept here out of the build: work-runtime 2.10's WorkSpecDao_Impl
 * update-adapter bind (WorkSpec's periodCount, generation, nextScheduleTimeOverride, stopReason, traceTag,
 * backOffOnSystemInterruptions and Constraints' NetworkRequestCompat don't exist in work-runtime 2.7.1) and loader's
 * LoaderManagerImpl.LoaderViewModel.FACTORY.create (LoaderViewModel is package-private in loader 1.0.0).
 */
final class WidgetRefreshHelperLibraryParts {
    public static void bindWorkSpec(CloseableResource statement, Object o) {
        WorkSpec workSpec = (WorkSpec) o;
        String id = workSpec.id;
        statement.bindString(id, 1);
        statement.bindLong(2, WidgetUtilsKt.workStateToInt(workSpec.state));
        statement.bindString(workSpec.workerClassName, 3);
        statement.bindString(workSpec.inputMergerClassName, 4);
        Data emptyData = Data.EMPTY;
        statement.bindBlob(5, CoroutineHelpers.serializeData(workSpec.input));
        statement.bindBlob(6, CoroutineHelpers.serializeData(workSpec.output));
        statement.bindLong(7, workSpec.initialDelay);
        statement.bindLong(8, workSpec.intervalDuration);
        statement.bindLong(9, workSpec.flexDuration);
        statement.bindLong(10, workSpec.runAttemptCount);
        BackoffPolicy backoffPolicy = workSpec.backoffPolicy;
        int ordinal = backoffPolicy.ordinal();
        int backoffValue = 1;
        // The backoff policy is stored by position: ordinal 0 binds 0 and ordinal 1 binds 1. Any
        // other ordinal reports unreachable and returns, leaving slot 11 onward unbound.
        if (ordinal == 0) {
            backoffValue = 0;
        } else if (ordinal != 1) {
            Logger2.unreachable();
            return;
        }
        statement.bindLong(11, backoffValue);
        statement.bindLong(12, workSpec.backoffDelayDuration);
        statement.bindLong(13, workSpec.lastEnqueueTime);
        statement.bindLong(14, workSpec.minimumRetentionDuration);
        statement.bindLong(15, workSpec.scheduleRequestedAt);
        statement.bindLong(16, workSpec.expedited ? 1L : 0L);
        OutOfQuotaPolicy outOfQuotaPolicy = workSpec.outOfQuotaPolicy;
        int quotaOrdinal = outOfQuotaPolicy.ordinal();
        int quotaValue = 1;
        // The out-of-quota policy in slot 17 uses the same mapping; an unknown ordinal stops
        // binding before slot 17.
        if (quotaOrdinal == 0) {
            quotaValue = 0;
        } else if (quotaOrdinal != 1) {
            Logger2.unreachable();
            return;
        }
        statement.bindLong(17, quotaValue);
        statement.bindLong(18, workSpec.periodCount);
        statement.bindLong(19, workSpec.generation);
        statement.bindLong(20, workSpec.nextScheduleTimeOverride);
        statement.bindLong(21, workSpec.nextScheduleTimeOverrideGeneration);
        statement.bindLong(22, workSpec.stopReason);
        // A null trace tag becomes SQL NULL rather than a string.
        if (workSpec.traceTag == null) {
            statement.bindNull(23);
        } else {
            statement.bindString(workSpec.traceTag, 23);
        }
        Boolean backOffOnInterruptions = workSpec.backOffOnSystemInterruptions;
        // The nullable Boolean becomes 1, 0 or null: TRUE binds 1 and FALSE binds 0 in slot 24,
        // while null binds NULL.
        Integer backOffFlag = backOffOnInterruptions != null ? Integer.valueOf(backOffOnInterruptions.booleanValue() ? 1 : 0) : null;
        if (backOffFlag == null) {
            statement.bindNull(24);
        } else {
            statement.bindLong(24, backOffFlag.intValue());
        }
        Constraints constraints = workSpec.constraints;
        // Slots 25 to 33 hold the constraints. Booleans become 1L or 0L, and the two
        // content-trigger delays are bound as they are stored.
        statement.bindLong(25, WidgetUtilsKt.networkTypeToInt(constraints.requiredNetworkType));
        statement.bindBlob(26, WidgetUtilsKt.networkRequestToBytes(constraints.requiredNetworkRequestCompat));
        statement.bindLong(27, constraints.requiresCharging ? 1L : 0L);
        statement.bindLong(28, constraints.requiresDeviceIdle ? 1L : 0L);
        statement.bindLong(29, constraints.requiresBatteryNotLow ? 1L : 0L);
        statement.bindLong(30, constraints.requiresStorageNotLow ? 1L : 0L);
        statement.bindLong(31, constraints.contentTriggerUpdateDelayMillis);
        statement.bindLong(32, constraints.contentTriggerMaxDelayMillis);
        statement.bindBlob(33, WidgetUtilsKt.serializeUriSet(constraints.contentUriTriggers));
        // The id is bound a second time, in the last slot.
        statement.bindString(id, 34);
    }

    /**
     * Returns a new DefaultWorkerFactoryCore for any class; cls is not read.
     */
    public WorkerFactoryCore create(Class cls) {
        return new DefaultWorkerFactoryCore();
    }

}
