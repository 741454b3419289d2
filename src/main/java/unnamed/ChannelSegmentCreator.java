/*
 * Wraps BufferedChannelKt.createSegment as a two-argument Kotlin function reference, shared
 * through the single CREATE_SEGMENT instance, and builds the next channel segment from an id and
 * the segment before it.
 */
package unnamed;

import java.util.Objects;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlinx.coroutines.channels.BufferedChannelKt;
import kotlinx.coroutines.channels.ChannelSegment;

public final class ChannelSegmentCreator extends FunctionReferenceImpl implements Function2 {
    public static final ChannelSegmentCreator CREATE_SEGMENT = new ChannelSegmentCreator(2, BufferedChannelKt.class, "createSegment", "createSegment(JLkotlinx/coroutines/channels/ChannelSegment;)Lkotlinx/coroutines/channels/ChannelSegment;", 1);

    public ChannelSegmentCreator(final int arity, final Class owner, final String name, final String signature, final int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object id, Object previous) {
        final long segmentId = ((Number) id).longValue();
        final ChannelSegment prev = (ChannelSegment) previous;
        // The new segment takes its channel from the previous segment, so previous must be
        // non-null and must hold a non-null channel; 0 is passed as the last constructor argument.
        return new ChannelSegment(segmentId, prev, Objects.requireNonNull(prev.getChannel()), 0);
    }
}
