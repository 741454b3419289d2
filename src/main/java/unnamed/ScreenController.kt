package unnamed

/** Type of a main-screen field that nothing reads or writes yet. */
class ScreenController
