/*
 * Wraps one string. Equality compares the strings through mj2.e, and hashCode uses the string's
 * own hash, so a null value makes hashCode throw NullPointerException.
 */
package unnamed;

public final class LocalizationKey {
  public static final LocalizationKeyCompanion Companion = new LocalizationKeyCompanion();
  public final String value;

  public LocalizationKey(String value) {
    this.value = value;
  }

  /**
   * For example, "abc" gives "LocalizationKey(value=abc)".
   */
  public static String format(String value) {
    return "LocalizationKey(value=" + value + ")";
  }

  @Override
  public boolean equals(Object other) {
    return (other instanceof LocalizationKey) && mj2.e(this.value, ((LocalizationKey) other).value);
  }

  @Override
  public int hashCode() {
    return this.value.hashCode();
  }

  @Override
  public String toString() {
    return format(this.value);
  }
}
