package unnamed

/** Converter modes; SHEBA is ordinal 1. */
enum class ConverterType { UNIVERSAL, SHEBA, FX, CURRENCY }
