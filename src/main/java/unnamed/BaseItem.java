package unnamed;

/** Base of IndexedItem. */
public abstract class BaseItem {
}
