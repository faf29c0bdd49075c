/*
 * Marker interface joining PrimarySerializable and SecondarySerializable without adding any
 * members.
 */
package unnamed;

public interface CombinedSerializable extends PrimarySerializable, SecondarySerializable { }
