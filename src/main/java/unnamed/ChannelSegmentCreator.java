package unnamed;

import java.util.Objects;

public final class ChannelSegmentCreator extends FunctionReferenceBase implements Function2 {
    /**
     * Function reference to createSegment taking a segment id and the previous segment.
     */
    public static final ChannelSegmentCreator CREATE_SEGMENT = new ChannelSegmentCreator(2, ChannelSegmentFactory.class, "createSegment", "createSegment(JLkotlinx/coroutines/channels/ChannelSegment;)Lkotlinx/coroutines/channels/ChannelSegment;", 1);

    public ChannelSegmentCreator(final int arity, final Class owner, final String name, final String signature, final int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object id, Object previous) {
        final long segmentId = ((Number) id).longValue();
        final ChannelSegment prev = (ChannelSegment) previous;
        // The new segment shares the previous segment's channel; a null previous segment or
        // channel throws NullPointerException.
        return new ChannelSegment(segmentId, prev, Objects.requireNonNull(prev.channel), 0);
    }
}
