package unnamed

// The url and headers of an opened stream: the key of LegatoModule's holder cache.
data class ByteKey(val url: String, val headers: Map<String, String>)
