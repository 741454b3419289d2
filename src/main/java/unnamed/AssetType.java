package unnamed;

/** Icon kinds; WidgetStyle's icon switch follows this order (flag, oil, gas, gold, silver, copper, wheat, corn, coffee, sugar). */
public enum AssetType {
    FLAG, OIL, GAS, GOLD, SILVER, COPPER, WHEAT, CORN, COFFEE, SUGAR, MARKET, COIN, CRYPTO, CURRENCY
}
