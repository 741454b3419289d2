package unnamed

/** Kind 4: one pulse section in the cache key, with its visibility, e.g. "MACRO:1". */
class SectionKeyFormatter(private val kind: Int, private val selection: PulseSectionSelection) : (Any?) -> CharSequence {
    override fun invoke(section: Any?): CharSequence =
        "$section:" + if (selection.visible.contains(section)) "1" else "0"
}
