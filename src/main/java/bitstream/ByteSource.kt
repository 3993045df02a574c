package bitstream

/** Bytes with their usable length and a read position, counted in bytes. */
class ByteSource(val bytes: ByteArray, val length: Int, val position: Int)
