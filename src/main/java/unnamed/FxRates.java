package unnamed;

import java.util.Map;

/** Global FX rates against base (USD = 1.0 first); usedFallback is set when they were read from the cache after a failed fetch. */
public final class FxRates {
    public final String updatedAt;
    public final String base;
    public final Map<String, Double> rates;
    public final boolean usedFallback;

    public FxRates(String updatedAt, String base, Map<String, Double> rates, boolean usedFallback) {
        this.updatedAt = updatedAt;
        this.base = base;
        this.rates = rates;
        this.usedFallback = usedFallback;
    }
}
