/*
 * Success result that always carries OutputData.EMPTY. Equality and hash depend only on that
 * output data.
 */
package unnamed;

public final class SuccessResult extends ResultBase {
    public final OutputData mOutputData;

    public SuccessResult() {
        super();
        this.mOutputData = OutputData.EMPTY;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Compares exact classes, so only another SuccessResult can be equal.
        if (obj == null || SuccessResult.class != obj.getClass()) {
            return false;
        }
        return this.mOutputData.equals(((SuccessResult) obj).mOutputData);
    }

    @Override
    public final int hashCode() {
        // The class name's hash is mixed in, so equal output data still hashes differently in
        // other result types built the same way.
        return this.mOutputData.hashCode() + (SuccessResult.class.getName().hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Success {mOutputData=" + this.mOutputData + "}";
    }
}
