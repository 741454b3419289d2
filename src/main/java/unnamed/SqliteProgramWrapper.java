/*
 * Adapts a platform SQLiteProgram to the androidx SupportSQLiteProgram interface by forwarding
 * each bind, clear and close call unchanged to the wrapped program. Parameter indexes follow
 * SQLite's 1-based numbering, as in the platform API. The wrapper keeps no state of its own, so
 * all binding state lives in the wrapped program and close releases it.
 */
package unnamed;

import android.database.sqlite.SQLiteProgram;

import androidx.sqlite.db.SupportSQLiteProgram;

public class SqliteProgramWrapper implements SupportSQLiteProgram {
    public final SQLiteProgram program;

    public SqliteProgramWrapper(SQLiteProgram program) {
        this.program = program;
    }

    @Override // unnamed.ProgramBinder
    public final void bindBlob(int index, byte[] value) {
        this.program.bindBlob(index, value);
    }

    @Override // unnamed.ProgramBinder
    public final void bindDouble(int index, double value) {
        this.program.bindDouble(index, value);
    }

    @Override // unnamed.ProgramBinder
    public final void bindLong(int index, long value) {
        this.program.bindLong(index, value);
    }

    @Override // unnamed.ProgramBinder
    public final void bindNull(int index) {
        this.program.bindNull(index);
    }

    @Override // unnamed.ProgramBinder
    public final void bindString(int index, String value) {
        this.program.bindString(index, value);
    }

    @Override // unnamed.ProgramBinder
    public final void close() {
        this.program.close();
    }

    @Override
    public final void clearBindings() {
        // Drops all bound values so the program can be bound afresh.
        this.program.clearBindings();
    }
}
