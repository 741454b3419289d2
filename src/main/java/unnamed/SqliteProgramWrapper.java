package unnamed;

import android.database.sqlite.SQLiteProgram;

public class SqliteProgramWrapper implements ProgramBinder {
    public final SQLiteProgram program;

    public SqliteProgramWrapper(SQLiteProgram program) {
        this.program = program;
    }

    /**
     * Pass-through wrappers over the SQLiteProgram binds, whose parameter indexes are 1-based.
     */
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

    /**
     * The interface takes the value before the index, and SQLiteProgram takes the index first, so
     * the arguments swap here.
     */
    @Override // unnamed.ProgramBinder
    public final void bindString(String value, int index) {
        this.program.bindString(index, value);
    }

    @Override // unnamed.ProgramBinder
    public final void close() {
        this.program.close();
    }
}
