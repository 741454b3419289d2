/*
 * Immutable record of one quoted instrument: identity strings, sell and buy amounts, an optional
 * market price, and change values and trend lists for the 1h, 24h, 7d and 30d periods. Callers
 * pick a period with a string key. getChange returns the matching change value. getTrend returns
 * the matching list, falling back to other stored lists when that one is empty. The flags
 * constructor fills in defaults and delegates to the full constructor, which only assigns fields.
 * equals, hashCode and toString cover all fifteen fields.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class Tile {
    public final String id;
    public final String group;
    public final String code;
    public final String title;
    public final Long sell;
    public final Long buy;
    /**
     * The flags constructor always passes null here, so only the full constructor can set a market
     * price.
     */
    public final Double marketPrice;
    public final Double change1h;
    public final Double change24h;
    public final Double change7d;
    public final Double change30d;
    /**
     * All four trend lists must be non-null, because getTrend calls isEmpty on them and hashCode
     * calls their hashCode without null checks.
     */
    public final List trend24h;
    public final List trend1h;
    public final List trend7d;
    public final List trend30d;

    // Bits in flags select defaults: null changes, empty trend lists
    public Tile(
            String id,
            String group,
            String code,
            String title,
            Long sell,
            Long buy,
            Double change1h,
            Double change24h,
            Double change7d,
            Double change30d,
            List trend24h,
            List trend1h,
            List trend7d,
            List trend30d,
            int flags
    ) {
        // Bit 128 clears change1h, 512 clears change7d and 1024 clears change30d. Bits 4096, 8192
        // and 16384 replace trend1h, trend7d and trend30d with an empty list. change24h and
        // trend24h are never replaced. For flags = 128 | 8192 = 8320, change1h becomes null and
        // trend7d becomes empty, while every other argument passes through.
        this(
                id, group, code, title, sell, buy, null,
                (flags & 128) != 0 ? null : change1h,
                change24h, (flags & 512) != 0 ? null : change7d,
                (flags & 1024) != 0 ? null : change30d,
                trend24h, (flags & 4096) != 0 ? CollectionsKt.emptyList() : trend1h,
                (flags & 8192) != 0 ? CollectionsKt.emptyList() : trend7d,
                (flags & 16384) != 0 ? CollectionsKt.emptyList() : trend30d
        );
    }


    /**
     * Keys match exactly and are case-sensitive. Any other key, including "24h", returns
     * change24h. A null period throws NullPointerException from the String switch.
     */
    public final Double getChange(String period) {
        switch (period) {
            case "1h" -> {
                return this.change1h;
            }
            case "7d" -> {
                return this.change7d;
            }
            case "30d" -> {
                return this.change30d;
            }
            default -> {
                return this.change24h;
            }
        }
    }

    /**
     * Keys follow the same rules as getChange. An empty 1h or 7d list falls back to trend24h.
     */
    public final List getTrend(String period) {
        switch (period) {
            case "1h" -> {
                List list = this.trend1h;
                List list2 = this.trend24h;
                return list.isEmpty() ? list2 : list;
            }
            case "7d" -> {
                List list = this.trend7d;
                List list2 = this.trend24h;
                return list.isEmpty() ? list2 : list;
            }
            case "30d" -> {
                List list = this.trend30d;
                List list2 = this.trend24h;
                // The 30d key tries trend30d, then trend7d, then trend24h. If trend30d is empty
                // and trend7d holds 5 points, the 7d list is returned. If both are empty, trend24h
                // is returned even when it is empty too.
                return list.isEmpty() ? this.trend7d.isEmpty() ? list2 : this.trend7d : list;
            }
            default -> {
                return this.trend24h;
            }
        }
    }

    /**
     * Compares every field in declaration order with the null-tolerant Intrinsics.areEqual and
     * stops at the first mismatch. Lists compare element by element through List.equals.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Tile)) {
            return false;
        } else {
            Tile tile = (Tile) other;
            if (!Intrinsics.areEqual(this.id, tile.id)) {
                return false;
            } else if (!Intrinsics.areEqual(this.group, tile.group)) {
                return false;
            } else if (!Intrinsics.areEqual(this.code, tile.code)) {
                return false;
            } else if (!Intrinsics.areEqual(this.title, tile.title)) {
                return false;
            } else if (!Intrinsics.areEqual(this.sell, tile.sell)) {
                return false;
            } else if (!Intrinsics.areEqual(this.buy, tile.buy)) {
                return false;
            } else if (!Intrinsics.areEqual(this.marketPrice, tile.marketPrice)) {
                return false;
            } else if (!Intrinsics.areEqual(this.change1h, tile.change1h)) {
                return false;
            } else if (!Intrinsics.areEqual(this.change24h, tile.change24h)) {
                return false;
            } else if (!Intrinsics.areEqual(this.change7d, tile.change7d)) {
                return false;
            } else if (!Intrinsics.areEqual(this.change30d, tile.change30d)) {
                return false;
            } else if (!Intrinsics.areEqual(this.trend24h, tile.trend24h)) {
                return false;
            } else if (!Intrinsics.areEqual(this.trend1h, tile.trend1h)) {
                return false;
            } else if (!Intrinsics.areEqual(this.trend7d, tile.trend7d)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.trend30d, tile.trend30d);
            }
        }
    }

    @Override
    public final int hashCode() {
        // id is hashed directly, so a null id throws NullPointerException here even though equals
        // accepts it. The next three strings are folded in through HashUtils.mixHash.
        int result = this.id.hashCode();
        result = HashUtils.mixHash(this.group, result * 31, 31);
        result = HashUtils.mixHash(this.code, result, 31);
        result = HashUtils.mixHash(this.title, result, 31);
        Long sell = this.sell;
        // Each nullable number adds 0 when null, and then the running value is multiplied by 31.
        // Values that are equal under equals therefore hash alike.
        result = (result + (sell == null ? 0 : sell.hashCode())) * 31;
        Long buy = this.buy;
        result = (result + (buy == null ? 0 : buy.hashCode())) * 31;
        Double marketPrice = this.marketPrice;
        result = (result + (marketPrice == null ? 0 : marketPrice.hashCode())) * 31;
        Double change1h = this.change1h;
        result = (result + (change1h == null ? 0 : change1h.hashCode())) * 31;
        Double change24h = this.change24h;
        result = (result + (change24h == null ? 0 : change24h.hashCode())) * 31;
        Double change7d = this.change7d;
        result = (result + (change7d == null ? 0 : change7d.hashCode())) * 31;
        Double change30d = this.change30d;
        result = (result + (change30d == null ? 0 : change30d.hashCode())) * 31;
        result = (this.trend24h.hashCode() + result) * 31;
        result = (this.trend1h.hashCode() + result) * 31;
        result = (this.trend7d.hashCode() + result) * 31;
        // The last field is added without the trailing multiply.
        return this.trend30d.hashCode() + result;
    }

    @Override
    public final String toString() {
        // Prints every field in declaration order in the form Tile(id=..., group=..., ...).
        return HashUtils.newBuilder("Tile(id=", this.id, ", group=", this.group, ", code=")
                .append(this.code)
                .append(", title=").append(this.title)
                .append(", sell=").append(this.sell)
                .append(", buy=").append(this.buy)
                .append(", marketPrice=").append(this.marketPrice)
                .append(", change1h=").append(this.change1h)
                .append(", change24h=").append(this.change24h)
                .append(", change7d=").append(this.change7d)
                .append(", change30d=").append(this.change30d)
                .append(", trend24h=").append(this.trend24h)
                .append(", trend1h=").append(this.trend1h)
                .append(", trend7d=").append(this.trend7d)
                .append(", trend30d=").append(this.trend30d)
                .append(")")
                .toString();
    }

    /**
     * Assigns each argument as given, with no checks, so the list references are stored as passed.
     */
    public Tile(
            String id,
            String group,
            String code,
            String title,
            Long sell,
            Long buy,
            Double marketPrice,
            Double change1h,
            Double change24h,
            Double change7d,
            Double change30d,
            List trend24h,
            List trend1h,
            List trend7d,
            List trend30d
    ) {
        this.id = id;
        this.group = group;
        this.code = code;
        this.title = title;
        this.sell = sell;
        this.buy = buy;
        this.marketPrice = marketPrice;
        this.change1h = change1h;
        this.change24h = change24h;
        this.change7d = change7d;
        this.change30d = change30d;
        this.trend24h = trend24h;
        this.trend1h = trend1h;
        this.trend7d = trend7d;
        this.trend30d = trend30d;
    }
}
