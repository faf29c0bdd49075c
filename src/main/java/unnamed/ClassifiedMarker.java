/*
 * Marker interface that adds no members to TypedMarker; implementing it only tags a type.
 */
package unnamed;

public interface ClassifiedMarker extends TypedMarker {
}
