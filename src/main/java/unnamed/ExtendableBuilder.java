/*
 * Merges another extendable message's extensions into this builder's own extension set.
 */
package unnamed;

import java.util.Map;

public abstract class ExtendableBuilder extends ExtendableBase
    implements ExtendableMessageOrBuilder {
  public boolean dirty;
  public ExtensionSet extensions = ExtensionSet.EMPTY;

  /**
   * The first merge clones the shared set and marks it dirty, so later merges write to this
   * builder's private copy; array entries merge before overflow entries.
   */
  public final void mergeFrom(ExtendableMessage other) {
    if (!dirty) {
      extensions = extensions.clone();
      dirty = true;
    }
    ExtensionSet target = extensions;
    ExtensionSet source = other.extensions;
    for (int i = 0; i < source.entries.arrayEntries.size(); i++) {
      target.mergeEntry((Map.Entry) source.entries.arrayEntries.get(i));
    }
    for (Map.Entry entry : (Iterable<Map.Entry>) source.entries.overflowEntries()) {
      target.mergeEntry(entry);
    }
  }
}
