package unnamed;

/** The market pulse region: GLOBAL (FMP, crypto, US macro) or IRAN (bourse, crypto). */
public enum PulseRegion {
    GLOBAL,
    IRAN
}
