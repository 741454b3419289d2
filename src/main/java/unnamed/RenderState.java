package unnamed;

/** What was last published to a widget: its layout, the app version, and the digests of the render. */
public final class RenderState {
    public final int layout;
    public final int version;
    public final String digest;
    public final String extraDigest;

    public RenderState(int layout, int version, String digest, String extraDigest) {
        this.layout = layout;
        this.version = version;
        this.digest = digest;
        this.extraDigest = extraDigest;
    }
}
