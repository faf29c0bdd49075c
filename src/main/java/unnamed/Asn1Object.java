package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Base class for ASN.1 values.
 */
public abstract class Asn1Object implements Comparable {

  public abstract int getEncodedLength();

  /**
   * Defaults to 0 unless a subclass overrides it.
   */
  public int getTagNumber() {
    return 0;
  }

  /**
   * Parses {@code value} as an ASN.1 object. The input is copied before it is read.
   *
   * @throws Asn1DerParseException if the input cannot be parsed
   */
  public static Asn1Object parseFrom(byte... value) throws Asn1DerParseException {
    value.getClass();
    // The copy keeps later changes to the caller's array out of the parse.
    byte[] copiedBytes = Arrays.copyOf(value, value.length);
    ByteArrayInputStream byteStream = new ByteArrayInputStream(copiedBytes);
    Asn1InputStream input = new Asn1InputStream(byteStream);
    try {
      return Asn1Reader.read(input);
    } finally {
      try {
        input.close();
      } catch (IOException e) {
        // Closing an in-memory stream; nothing to recover.
      }
    }
  }

  /** Returns the top three bits of a tag byte, which hold the tag class. */
  public static int getTagClass(byte tag) {
    // Arithmetic shift keeps the sign, so the mask is needed. For example, 0xA0 gives 5.
    return (tag >> 5) & 0x07;
  }

  /**
   * Casts this object to another type.
   *
   * @throws Asn1TypeException if this object is not a member of the expected class
   */
  public final Asn1Object cast(Class typeClass) throws Asn1TypeException {
    if (!typeClass.isInstance(this)) {
      throw new Asn1TypeException(
          "Expected a "
              + typeClass.getName()
              + " value, but got "
              + getClass().getName());
    }
    return (Asn1Object) typeClass.cast(this);
  }
}
