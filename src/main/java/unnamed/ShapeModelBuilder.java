/*
 * Holds four corner styles, four edge styles and four corner sizes, then copies them into a new
 * ShapeModel when build is called. build assigns references, so a built model and the builder
 * share the same style objects. Reassigning a builder field after build leaves the model
 * unchanged, but changing a shared style object shows up in both.
 */
package unnamed;

public final class ShapeModelBuilder {
    public CornerStyle topLeftCorner;
    public CornerStyle topRightCorner;
    public CornerStyle bottomRightCorner;
    public CornerStyle bottomLeftCorner;
    public EdgeStyle topEdge;
    public EdgeStyle rightEdge;
    public EdgeStyle bottomEdge;
    public EdgeStyle leftEdge;
    public CornerSizeStyle topLeftCornerSize;
    public CornerSizeStyle topRightCornerSize;
    public CornerSizeStyle bottomRightCornerSize;
    public CornerSizeStyle bottomLeftCornerSize;

    /**
     * Starts each corner as a DefaultCornerStyle, each edge as a FixedEdgeStyle of 0 and each
     * corner size as CornerSizeStyle(0), so build never copies a null part from a builder made
     * here.
     */
    public ShapeModelBuilder() {
        this.topLeftCorner = new DefaultCornerStyle();
        this.topRightCorner = new DefaultCornerStyle();
        this.bottomRightCorner = new DefaultCornerStyle();
        this.bottomLeftCorner = new DefaultCornerStyle();
        this.topEdge = new FixedEdgeStyle(0.0f);
        this.rightEdge = new FixedEdgeStyle(0.0f);
        this.bottomEdge = new FixedEdgeStyle(0.0f);
        this.leftEdge = new FixedEdgeStyle(0.0f);
        this.topLeftCornerSize = new CornerSizeStyle(0);
        this.topRightCornerSize = new CornerSizeStyle(0);
        this.bottomRightCornerSize = new CornerSizeStyle(0);
        this.bottomLeftCornerSize = new CornerSizeStyle(0);
    }

    /**
     * Each call creates a fresh ShapeModel and fills all twelve parts from the builder's current
     * fields.
     */
    public final ShapeModel build() {
        ShapeModel model = new ShapeModel(0);
        model.topLeftCorner = this.topLeftCorner;
        model.topRightCorner = this.topRightCorner;
        model.bottomRightCorner = this.bottomRightCorner;
        model.bottomLeftCorner = this.bottomLeftCorner;
        model.topEdge = this.topEdge;
        model.rightEdge = this.rightEdge;
        model.bottomEdge = this.bottomEdge;
        model.leftEdge = this.leftEdge;
        model.topLeftCornerSize = this.topLeftCornerSize;
        model.topRightCornerSize = this.topRightCornerSize;
        model.bottomRightCornerSize = this.bottomRightCornerSize;
        model.bottomLeftCornerSize = this.bottomLeftCornerSize;
        return model;
    }

    // Leaves every part unset.
    public ShapeModelBuilder(int i) {}
}
