package app.ui3

/** Decodes a byte payload with a key (see [ByteArrayTransformCoroutine]). */
fun interface ByteArrayDecoder {
    suspend fun invoke(bytes: ByteArray, key: String): Any?
}
