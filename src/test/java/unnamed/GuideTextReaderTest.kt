/*
 * Tests how GuideTextReader decodes its input: gzip detection, the encoding named in the XML
 * declaration, a byte order mark, multi-byte characters split across reads, and the size limit
 * after decompression.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.util.zip.GZIPOutputStream

class GuideTextReaderTest {
  /** A stream that hands out three bytes a read, so characters split between reads. */
  private class Trickle(bytes: ByteArray) : InputStream() {
    val source = ByteArrayInputStream(bytes)
    override fun read() = source.read()
    /**
     * Caps every read at 3 bytes, so a 4-byte UTF-8 emoji always spans two reads. available
     * returns 0, so the reader can't size its reads from it.
     */
    override fun read(b: ByteArray, off: Int, len: Int) = source.read(b, off, minOf(len, 3))
    override fun available() = 0
  }

  private fun readAll(input: InputStream, limit: Long = Long.MAX_VALUE): String {
    val reader = GuideTextReader(input, limit)
    // Chunks are read until readNextChunk returns null, then joined.
    return generateSequence { reader.readNextChunk() }.joinToString("")
  }

  private fun gzip(bytes: ByteArray) = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(bytes) } }.toByteArray()

  @Test
  fun readsGzipAndTheDeclaredEncoding() {
    val text = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><tv><title>Fútbol à la mañana</title></tv>"
    assertEquals(text, readAll(ByteArrayInputStream(gzip(text.toByteArray(Charsets.ISO_8859_1)))))
    val cyrillic = "<?xml version='1.0' encoding='windows-1251'?><title>Новости</title>"
    assertEquals(cyrillic, readAll(ByteArrayInputStream(cyrillic.toByteArray(charset("windows-1251")))))
  }

  @Test
  fun keepsCharactersSplitBetweenReadsAndDropsTheByteOrderMark() {
    val text = "<tv><title>Café ✓ 😀</title></tv>"
    assertEquals(text, readAll(Trickle(text.toByteArray())))
    // FF FE opens UTF-16LE text. The expected string has no mark, so the reader must drop it.
    assertEquals(text, readAll(Trickle(byteArrayOf(0xff.toByte(), 0xfe.toByte()) + text.toByteArray(Charsets.UTF_16LE))))
    // An encoding it doesn't know is read as UTF-8.
    val unknown = "<?xml version=\"1.0\" encoding=\"x-made-up\"?><title>é</title>"
    assertEquals(unknown, readAll(ByteArrayInputStream(unknown.toByteArray())))
  }

  @Test
  fun stopsPastTheSizeLimitAfterDecompression() {
    val big = gzip(ByteArray(3 shl 20) { 'a'.code.toByte() })
    // The input decompresses to 3 MiB of a but is tiny compressed, so the 2 MiB limit must apply
    // to the decompressed bytes.
    val e = assertThrows(GuideImportException::class.java) { readAll(ByteArrayInputStream(big), 2L shl 20) }
    assertEquals("The guide is larger than 2 MB", e.message)
  }
}
