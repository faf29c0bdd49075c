/*
 * Tests XmlHelper's XMLTV time parsing and its text and episode-number cleanup on fixed inputs.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Test

class XmlHelperTest {
  @Test
  fun readsXmltvTimesWithTheirOffsets() {
    assertEquals(1736942400000, XmlHelper.parseXmltvTime("20250115120000 +0000"))
    // 13:00 at +01:00 and 07:00 at -05:00 are both 12:00 UTC, so all four inputs give one instant.
    assertEquals(1736942400000, XmlHelper.parseXmltvTime(" 202501151300 +01:00"))
    assertEquals(1736942400000, XmlHelper.parseXmltvTime("20250115070000 -0500"))
    assertEquals(1736942400000, XmlHelper.parseXmltvTime("20250115120000Z"))
    assertEquals(951782400000, XmlHelper.parseXmltvTime("20000229000000"))
    // Each gives Long.MIN_VALUE: 29 February of a non-leap year, month 13, digits only to the
    // hour, a +24:00 offset, and a zone name.
    for (bad in listOf("20250229000000", "20251315120000", "2025011512", "20250115120000 +2400", "20250115120000 CET")) {
      assertEquals(bad, Long.MIN_VALUE, XmlHelper.parseXmltvTime(bad))
    }
  }

  @Test
  fun cleansTextAndEpisodeNumbers() {
    assertEquals("Tom & Jerry's \"show\"", XmlHelper.cleanText(200, "  Tom &amp; Jerry&apos;s &quot;show&quot;\n"))
    assertEquals("é<b>", XmlHelper.cleanText(200, "&#233;<![CDATA[<b>]]>"))
    assertEquals("abc", XmlHelper.cleanText(3, "abcdef"))
    // One more than the part before the slash: 4/10 gives 5.
    assertEquals(2, XmlHelper.parseEpisodeNumber("1"))
    assertEquals(5, XmlHelper.parseEpisodeNumber("4/10"))
    assertEquals(null, XmlHelper.parseEpisodeNumber(""))
  }
}
