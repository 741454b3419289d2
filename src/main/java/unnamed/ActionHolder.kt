package unnamed

/** Shared mutable slot: a value and the anchor view rows are inserted before. */
class ActionHolder {
    @JvmField var value: Any? = null
    @JvmField var anchor: Any? = null
}
