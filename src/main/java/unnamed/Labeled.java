/*
 * Abstract base giving subclasses one public, mutable String field named label.
 */
package unnamed;

public abstract class Labeled {
    public String label;
}
