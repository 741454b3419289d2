package unnamed;

/** The icon kind of a symbol, with the country code when the kind is FLAG. */
public final class AssetInfo {
    public final AssetType type;
    public final String code;

    public AssetInfo(AssetType type, String code) {
        this.type = type;
        this.code = code;
    }
}
