package unnamed;

/** The four market feeds behind the pulse: FMP quotes, crypto, FRED macro and the Tehran bourse. */
public enum MarketSource {
    FMP,
    CRYPTO,
    MACRO,
    BOURSE
}
