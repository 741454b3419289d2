package unnamed

/** The pulse cards a user can show, hide and order. */
enum class PulseSection { MACRO, MARKETS, STOCKS, CRYPTO, BOURSE, GOLD_COIN, IRAN_CRYPTO }
