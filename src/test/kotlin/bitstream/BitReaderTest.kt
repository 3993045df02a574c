/*
 * Checks BitReader over fixed byte buffers: reads taken most significant bit first, seeking and
 * bounds checks that throw IllegalStateException, partial-byte copies into caller arrays, and
 * writeBits, which changes the backing array in place. seekToBit is used between checks to read
 * the same bits again from a known position.
 */
package bitstream

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class BitReaderTest {
    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    private val data = bytes(0xB3, 0x5A, 0xC3, 0x81, 0x12, 0x34, 0x56, 0x78, 0x9A)

    @Test
    fun readsBitsMostSignificantFirst() {
        val reader = BitReader(data)
        assertTrue(reader.readBit())
        assertEquals(0, reader.readBits(0))
        // Bits 1 to 5 of 0xB3 (1011 0011) are 0,1,1,0,0, giving 0b01100 and leaving the reader at
        // bit 6; the readBits(0) before it returns 0 without moving.
        assertEquals(0b01100, reader.readBits(5))
        // Across the byte edge: the last 2 bits of 0xB3, then the top 3 of 0x5A.
        assertEquals(0b11010, reader.readBits(5))
        assertEquals(11, reader.getBitPosition())
        assertEquals(61, reader.bitsLeft())
        reader.seekToBit(0)
        assertEquals(0xB35AC381.toInt(), reader.readBits(32))
        reader.seekToBit(0)
        assertEquals(0xB35AC381L, reader.readLong(32))
        reader.seekToBit(0)
        assertEquals(0xB35AC38112L, reader.readLong(40))
        reader.seekToBit(8)
        assertEquals(0x5AC381123456789AL, reader.readLong(64))
        assertEquals(0, reader.bitsLeft())

        // Leftover bits fill the top of the last byte and keep its low bits.
        val out = bytes(0, 0x0F)
        reader.seekToBit(4)
        reader.readBytes(out, 0, 12)
        // From bit 4, 0011 from 0xB3 and 0101 from 0x5A give 0x35; the last four bits, 1010,
        // become the top nibble of out[1] over its kept 0xF, giving 0xAF.
        assertArrayEquals(bytes(0x35, 0xAF), out)
        assertEquals(16, reader.getBitPosition())
        out[1] = 0x05
        reader.seekToBit(6)
        reader.readBytes(out, 0, 12)
        // Bits 6 to 17 are 11, 0101 1010 and 11: the first eight give 0xD6, and the last four
        // (1011) over the kept low nibble 5 give 0xB5.
        assertArrayEquals(bytes(0xD6, 0xB5), out)
        assertEquals(18, reader.getBitPosition())

        val text = BitReader("hi!".toByteArray())
        val copy = ByteArray(2)
        text.copyBytes(copy, 1, 1)
        assertEquals('h'.code.toByte(), copy[1])
        assertEquals("i!", text.readString(2, Charsets.UTF_8))
        assertEquals(0, text.bitsLeft())
    }

    @Test
    fun movesAndThrowsOutsideTheDataOrOffAByteBoundary() {
        val reader = BitReader()
        assertEquals(0, reader.bitsLeft())
        reader.setData(bytes(1, 2, 3, 4))
        reader.skipBit()
        reader.skipBits(10)
        assertEquals(11, reader.getBitPosition())
        reader.skipBits(5)
        reader.skipBytes(1)
        assertEquals(3, reader.getBytePosition())
        reader.seekToBit(19)
        reader.alignToByte()
        reader.alignToByte()
        assertEquals(24, reader.getBitPosition())
        reader.seekToBit(32)
        assertEquals(0, reader.bitsLeft())
        assertThrows(IllegalStateException::class.java) { reader.skipBit() }

        reader.setDataWithLength(bytes(1, 2, 3, 4), 2)
        assertEquals(16, reader.bitsLeft())
        assertThrows(IllegalStateException::class.java) { reader.seekToBit(17) }
        reader.seekToBit(1)
        // At bit 1 the position is inside a byte, so the byte-based calls throw; skipBits(16)
        // would end at bit 17, past the 16-bit limit set by the length of 2.
        assertThrows(IllegalStateException::class.java) { reader.getBytePosition() }
        assertThrows(IllegalStateException::class.java) { reader.skipBytes(1) }
        assertThrows(IllegalStateException::class.java) { reader.readString(1, Charsets.UTF_8) }
        assertThrows(IllegalStateException::class.java) { reader.skipBits(16) }

        // These arguments put the reader at bit 8 with 16 bits left, so the next byte read is the
        // second byte of the array.
        reader.setFromSource(ByteSource(bytes(1, 2, 3, 4), 3, 1))
        assertEquals(8, reader.getBitPosition())
        assertEquals(16, reader.bitsLeft())
        assertEquals(2, reader.readBits(8))
    }

    @Test
    fun writeBitsOverwritesInPlaceAndMovesOn() {
        val buffer = bytes(0x00, 0xFF, 0x00)
        val reader = BitReader(buffer)
        reader.seekToBit(6)
        // Writing 10110 at bit 6 sets the last two bits of byte 0 to 10 (0x02) and the top three
        // of byte 1 to 110, which keeps its five low ones: 0xDF.
        reader.writeBits(0b10110, 5)
        assertArrayEquals(bytes(0x02, 0xDF, 0x00), buffer)
        assertEquals(11, reader.getBitPosition())
        // Value bits above count are not written.
        reader.seekToBit(2)
        reader.writeBits(-1, 3)
        assertArrayEquals(bytes(0x3A, 0xDF, 0x00), buffer)

        val wide = bytes(0x00, 0x00, 0x00, 0xFF, 0x00)
        val writer = BitReader(wide)
        writer.seekToBit(4)
        writer.writeBits(0xABCDE, 20)
        assertArrayEquals(bytes(0x0A, 0xBC, 0xDE, 0xFF, 0x00), wide)
        writer.seekToBit(0)
        writer.writeBits(0x12345678, 32)
        assertArrayEquals(bytes(0x12, 0x34, 0x56, 0x78, 0x00), wide)
        assertEquals(32, writer.getBitPosition())
    }
}
