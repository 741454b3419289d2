package unnamed;

/**
 * The inset is read from the owner on every wrap, so each wrap uses the current stroke.
 */
public final class NegatedOperandFactory {

    public final ShapeBackground owner;

    public NegatedOperandFactory(ShapeBackground owner) {
        this.owner = owner;
    }

    // Relative measures pass through; others are offset inward by the owner's stroke inset.
    public CornerMeasure wrap(CornerMeasure wrapped) {
        return wrapped instanceof RelativeCornerMeasure ? wrapped : new OffsetCornerMeasure(-owner.getStrokeInset(), wrapped);
    }
}
