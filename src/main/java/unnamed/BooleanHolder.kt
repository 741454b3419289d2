package unnamed

/** A mutable boolean shared between builders. */
class BooleanHolder {
    @JvmField var value: Boolean = false
}
