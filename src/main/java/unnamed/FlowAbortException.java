package unnamed;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.flow.FlowCollector;

/**
 * Cancellation thrown to stop collecting once no more elements are needed.
 * It carries the collector that raised it and records no stack trace.
 */
public final class FlowAbortException extends CancellationException {

    public final transient FlowCollector collector;

    public FlowAbortException(FlowCollector collector) {
        super("Flow was aborted, no more elements needed");
        this.collector = collector;
    }

    /**
     * Leaving the trace empty keeps each throw cheap; a trace tells nothing about a cancellation
     * used only to stop collecting.
     */
    @Override
    public final Throwable fillInStackTrace() {
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
