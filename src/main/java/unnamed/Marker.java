package unnamed;

/** A stateless marker type (EmptyMarker). */
public interface Marker {
}
