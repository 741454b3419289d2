/*
 * Immutable value holding a source key, its latest JSON object and a map of chart series.
 * Equality, hash and text are all built from these three fields.
 */
package unnamed;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class ParsedPulseSource {
    public final String sourceKey;
    public final JSONObject latest;
    public final Map chartSeries;

    public ParsedPulseSource(String sourceKey, JSONObject latest, Map chartSeries) {
        // Each getClass call throws NullPointerException for a null argument, so no field ever
        // holds null.
        sourceKey.getClass();
        latest.getClass();
        chartSeries.getClass();
        this.sourceKey = sourceKey;
        this.latest = latest;
        this.chartSeries = chartSeries;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ParsedPulseSource)) {
            return false;
        }
        ParsedPulseSource parsedPulseSource = (ParsedPulseSource) obj;
        if (!Intrinsics.areEqual(this.sourceKey, parsedPulseSource.sourceKey)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.latest, parsedPulseSource.latest)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.chartSeries, parsedPulseSource.chartSeries)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combined as 31*(31*hash(sourceKey)+hash(latest))+hash(chartSeries), the same order that
        // equals compares the fields.
        int result = this.sourceKey.hashCode() * 31;
        result = (this.latest.hashCode() + result) * 31;
        return this.chartSeries.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "ParsedPulseSource(sourceKey=" + this.sourceKey + ", latest=" + this.latest + ", chartSeries=" + this.chartSeries + ")";
    }
}
