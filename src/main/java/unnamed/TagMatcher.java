/*
 * Mutable scratch result of reading one start tag; attributeValues has one slot per name in
 * XmlHelper.ATTRIBUTE_NAMES, and a slot stays null until it is set.
 */
package unnamed;

/**
 * The attributes of the last start tag read, indexed as XmlHelper.ATTRIBUTE_NAMES, and where the
 * tag ended.
 */
public final class TagMatcher {
    public final String[] attributeValues = new String[XmlHelper.ATTRIBUTE_NAMES.length];
    public boolean selfClosing;
    public int position;
}
