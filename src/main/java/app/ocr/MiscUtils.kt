/*
 * Checks whether a stream holds a 64-bit little-endian ELF file whose loadable segments all meet a
 * given alignment. It reads the 64-byte file header, skips forward to the program header table and
 * then reads each 56-byte entry in turn. The stream is consumed up to the end of that table.
 */
package app.ocr

// The rest of this file, copies of served libraries' internals, is in src/pending/app/ocr/MiscUtils.kt.

import java.io.BufferedInputStream
import java.io.DataInputStream
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

@Throws(IOException::class)
fun isAlignedElf(stream: InputStream, alignment: Long): Boolean {
    val reader =
        if (stream is BufferedInputStream) {
            DataInputStream(stream)
        } else {
            DataInputStream(BufferedInputStream(stream, 8192))
        }
    val headerBytes = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN)
    reader.readFully(headerBytes.array())

    if (headerBytes.getInt(0) != 0x464C457F ||
        headerBytes.get(4) != 2.toByte() ||
        headerBytes.get(5) != 1.toByte()
    ) {
        return false
    }

    val phoff = headerBytes.getLong(0x20)
    val phentsize = headerBytes.getShort(0x36).toInt() and 0xFFFF
    val phnum = headerBytes.getShort(0x38).toInt() and 0xFFFF
    // Only the 56-byte ELF64 entry layout is handled. A table that starts inside the header, or an
    // empty table, gives false.
    if (phoff < 0x40 || phentsize != 0x38 || phnum == 0) return false

    var remaining = phoff - 0x40
    while (remaining > 0) {
        val skipped = reader.skip(remaining)
        if (skipped <= 0) return false
        remaining -= skipped
    }

    val phBytes = ByteBuffer.allocate(phentsize).order(ByteOrder.LITTLE_ENDIAN)
    var found = false

    for (i in 0 until phnum) {
        reader.readFully(phBytes.array())
        if (phBytes.getInt(0) != 1) continue
        found = true

        val align = phBytes.getLong(0x30)
        if (align < alignment) return false

        val vaddr = phBytes.getLong(0x10)
        val offset = phBytes.getLong(0x08)
        // Alignment must be nonzero because it is the divisor here. For example, vaddr 0x5000 and
        // offset 0x1000 with alignment 0x4000 leave a remainder of 0 and pass.
        if ((vaddr - offset) % alignment != 0L) return false
    }

    return found
}
