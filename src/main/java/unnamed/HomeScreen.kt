package unnamed

/** The three main-screen sections: rate grid, converter and market pulse. */
enum class HomeScreen { GRID, CONVERT, SOON }
