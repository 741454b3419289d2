/*
 * Carries no state; only its Marker type is used.
 */
package unnamed;

public final class EmptyMarker implements Marker {
}
