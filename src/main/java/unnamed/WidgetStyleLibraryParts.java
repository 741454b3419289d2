/*
 * Holds a file-backed open-helper factory method, a worker factory, a loader that turns a
 * calendar-item style resource into a WidgetStyle, and a WorkSpec migration whose branch is picked
 * by the styleId field. The style loader validates the resource id, reads insets and style
 * attributes from one TypedArray, recycles it, and then checks that each inset is non-negative.
 * The migration either runs two UPDATE statements, the second built and bound by hand from a
 * ContentValues map, or runs a single rewrite of zero enqueue times. None of the methods needs
 * another to be called first.
 */
package unnamed;

/**
 * Library members merged (R8) into WidgetStyle, kept here out of the build: FrameworkSQLiteOpenHelperFactory.create
 * (FrameworkSQLiteOpenHelper is package-private in sqlite-framework 2.1.0), FragmentManagerViewModel.FACTORY.create
 * (package-private in fragment 1.2.5), Material's CalendarItemStyle.create (package-private in material 1.2.1), and
 * WorkManager's WorkDatabase migrations (WorkMigration9To10-style SQL binding through FrameworkSQLiteStatement's
 * package-private program; those migrations are internal to work-runtime).
 */
final class WidgetStyleLibraryParts {
    /**
     * Selects the migrate branch: 12 runs the period-count and enqueue-time updates, and any other
     * value runs the -1 rewrite. Nothing in this class assigns it, so at its default of 0 the
     * default branch is taken.
     */
    private int styleId;

    /**
     * Builds a new RequestSpec on each call from the context, name, callback and the two recovery
     * flags, passed in that order; nothing is cached between calls.
     */
    public Connection createOpenHelper(RequestParams options) {
        return new RequestSpec(options.context, options.name, options.callback, options.useNoBackupDirectory, options.allowDataLossOnRecovery);
    }

    /**
     * Returns a new WorkerProvider built with true on every call, whatever class is passed in.
     */
    public ListenableWorkerFactory create(Class cls) {

        return new WorkerProvider(true);
    }

    public static WidgetStyle fromStyleResource(Context context, int i) {

        // Rejects a resource id of 0 before any attribute lookup, because obtainStyledAttributes
        // needs a real style resource.
        MathUtils.checkArgument("Cannot create a CalendarItemStyle with a styleResId of 0", i != 0);
        TypedArray typedArrayObtainStyledAttributes = context.obtainStyledAttributes(i, StyleableAttrs.CALENDAR_ITEM);
        // Rect takes left, top, right, bottom, so attribute indexes 0, 2, 1 and 3 fill those sides
        // in that order, and each attribute the style lacks defaults to 0 px.
        Rect rect = new Rect(typedArrayObtainStyledAttributes.getDimensionPixelOffset(0, 0), typedArrayObtainStyledAttributes.getDimensionPixelOffset(2, 0), typedArrayObtainStyledAttributes.getDimensionPixelOffset(1, 0), typedArrayObtainStyledAttributes.getDimensionPixelOffset(3, 0));
        Checks.readColorStateList(context, typedArrayObtainStyledAttributes, 4);
        Checks.readColorStateList(context, typedArrayObtainStyledAttributes, 9);
        Checks.readColorStateList(context, typedArrayObtainStyledAttributes, 7);
        typedArrayObtainStyledAttributes.getDimensionPixelSize(8, 0);
        // Shape appearance comes from the resource ids at indexes 5 and 6, each defaulting to 0
        // when the style does not set it.
        ShapeAppearanceBuilder.fromStyle(context, typedArrayObtainStyledAttributes.getResourceId(5, 0), typedArrayObtainStyledAttributes.getResourceId(6, 0), new FixedEdgeTreatment(0.0f)).build();
        // Recycling must come after the last read from the array, since a recycled TypedArray must
        // not be read again.
        typedArrayObtainStyledAttributes.recycle();

        WidgetStyle style = new WidgetStyle(14);
        // A negative inset in the style makes these checks throw, after the array has already been
        // recycled.
        MathUtils.checkNonNegative(rect.left);
        MathUtils.checkNonNegative(rect.top);
        MathUtils.checkNonNegative(rect.right);
        MathUtils.checkNonNegative(rect.bottom);
        return style;
    }

    public void migrate(SupportSqliteDatabase db) {

        switch (styleId) {
            case 12: {
                // Rows that already have an enqueue time and a nonzero interval get a period_count
                // of 1.
                db.execSQL("UPDATE workspec SET period_count = 1 WHERE last_enqueue_time <> 0 AND interval_duration <> 0");

                // Capacity 1 matches the single column written to this map.
                ContentValues contentValues = new ContentValues(1);
                // The time is read once, so every row the second statement matches gets the same
                // millisecond value.
                contentValues.put("last_enqueue_time", System.currentTimeMillis());
                int index = 0;
                // There are no WHERE placeholders, so total is 0 + 1 = 1 bind argument: the single
                // value.
                Object[] whereArgs = new Object[0];
                if (contentValues.size() != 0) {
                    int size = contentValues.size();
                    int total = whereArgs.length + size;
                    Object[] bindArgs = new Object[total];
                    StringBuilder sql = new StringBuilder("UPDATE ");
                    // Inserts the conflict clause at index 3 of the shared conflict table between
                    // UPDATE and the table name.
                    sql.append(SupportSqliteDatabase.CONFLICT_VALUES[3]);
                    sql.append("WorkSpec SET ");
                    int column = 0;
                    // Emits comma-separated "key=?" pairs and stores each value at the position of
                    // its placeholder; with one key the SET list is last_enqueue_time=? and
                    // bindArgs[0] holds the current time.
                    for (String key : contentValues.keySet()) {
                        sql.append(column > 0 ? "," : "");
                        sql.append(key);
                        bindArgs[column] = contentValues.get(key);
                        sql.append("=?");
                        column++;
                    }
                    // Where arguments go after the value arguments to line up with placeholders in
                    // the WHERE clause; with none, this loop body never runs.
                    for (int i = size; i < total; i++) {
                        bindArgs[i] = whereArgs[i - size];
                    }
                    // The WHERE text picks rows with no enqueue time yet but a nonzero interval,
                    // which are exactly the rows the first statement left out.
                    if (!TextUtils.isEmpty("last_enqueue_time = 0 AND interval_duration <> 0 ")) {
                        sql.append(" WHERE last_enqueue_time = 0 AND interval_duration <> 0 ");
                    }
                    FrameworkStatement statement = db.compileStatement(sql.toString());
                    // Bind arguments use 1-based indexes.
                    while (index < total) {
                        Object arg = bindArgs[index];
                        // The index is incremented before binding, which turns array position 0
                        // into SQLite parameter 1.
                        index++;
                        if (arg == null) {
                            ((FrameworkProgram) statement).bindNull(index);
                            continue;
                        }
                        if (arg instanceof byte[]) {
                            byte[] bytes = (byte[]) arg;
                            ((FrameworkProgram) statement).program.bindBlob(index, bytes);
                            continue;
                        }
                        // Float is widened to double, so Float and Double both bind as REAL.
                        if (arg instanceof Float) {
                            double value = ((Number) arg).floatValue();
                            ((FrameworkProgram) statement).bindDouble(index, value);
                            continue;
                        }
                        if (arg instanceof Double) {
                            double value = ((Number) arg).doubleValue();
                            ((FrameworkProgram) statement).bindDouble(index, value);
                            continue;
                        }
                        if (arg instanceof Long) {
                            long value = ((Number) arg).longValue();
                            ((FrameworkProgram) statement).bindLong(index, value);
                            continue;
                        }
                        // Integer, Short and Byte are widened to long and bind as INTEGER, the
                        // same as Long.
                        if (arg instanceof Integer) {
                            long value = ((Number) arg).intValue();
                            ((FrameworkProgram) statement).bindLong(index, value);
                            continue;
                        }
                        if (arg instanceof Short) {
                            long value = ((Number) arg).shortValue();
                            ((FrameworkProgram) statement).bindLong(index, value);
                            continue;
                        }
                        if (arg instanceof Byte) {
                            long value = ((Number) arg).byteValue();
                            ((FrameworkProgram) statement).bindLong(index, value);
                            continue;
                        }
                        if (arg instanceof String) {
                            String value = (String) arg;
                            ((FrameworkProgram) statement).program.bindString(index, value);
                            continue;
                        }
                        // Any type other than those above and Boolean is rejected, and the message
                        // gives its 1-based index.
                        if (!(arg instanceof Boolean)) {
                            throw new IllegalArgumentException("Cannot bind " + arg + " at index " + index
                                    + " Supported types: Null, ByteArray, Float, Double, Long, Int, Short, Byte, String");
                        }
                        // Boolean binds as INTEGER, 1 for true and 0 for false.
                        long value = ((Boolean) arg).booleanValue() ? 1L : 0L;
                        ((FrameworkProgram) statement).bindLong(index, value);
                    }
                    // Runs the compiled UPDATE once, after every placeholder has been bound.
                    statement.delegate.executeUpdateDelete();
                } else {
                    // Guards against building an UPDATE with an empty SET list.
                    Failures.illegalArgument("Empty values");
                }
                return;
            }
            default:
                // Every other styleId replaces a zero last_enqueue_time with -1 in one statement.
                db.execSQL("UPDATE WorkSpec SET `last_enqueue_time` = -1 WHERE `last_enqueue_time` = 0");
                return;
        }
    }
}
