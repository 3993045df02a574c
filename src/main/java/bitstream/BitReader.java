package bitstream;

import java.nio.charset.Charset;

/**
 * Reads and writes arbitrary numbers of bits in a byte array.
 */
public final class BitReader {
    /**
     * The data being read.
     */
    public byte[] buffer;
    /**
     * The index of the next byte to be read.
     */
    private int bytePos;
    /**
     * The number of bits already read in this byte (0 <= bitOffset < 8).
     */
    private int bitOffset;
    /**
     * The number of usable bytes in the data.
     */
    private int bufferLength;
    /**
     * Creates a {@code BitReader} with a zero-length buffer. When reading from a {@code BitReader}
     * with this constructor, {@link #setData} or {@link #setDataWithLength} should be called.
     */
    public BitReader() {
        // Position 0 with length 0 is the allowed end position, so checkBounds accepts it.
        buffer = BitUtils.EMPTY;
    }
    /**
     * Creates a {@code BitReader}.
     *
     * @param data The data to read.
     */
    public BitReader(byte[] data) {
        this(data, data.length);
    }
    /**
     * Creates a {@code BitReader}.
     *
     * @param data     The data to read.
     * @param dataSize The size of the data to read.
     */
    public BitReader(byte[] data, int dataSize) {
        this.buffer = data;
        this.bufferLength = dataSize;
    }
    /**
     * Should be called at the end of any call to a read or seek method
     * to ensure it isn't in an invalid state.
     */
    private void checkBounds() {
        // Valid positions are any bit inside the data, or exactly the end with no partial byte.
        // With bufferLength 4, (4, 0) passes and (4, 1) fails.
        boolean positionIsAtTheEnd = (bytePos == bufferLength && bitOffset == 0);
        boolean positionIsWithinBounds = (bytePos >= 0 && bytePos < bufferLength);
        BitChecks.check(positionIsWithinBounds || positionIsAtTheEnd);
    }
    /**
     * Returns the number of bits that are available to read before reaching
     * the end of the {@code BitReader}.
     */
    public int bitsLeft() {
        // Example: bufferLength 4, bytePos 1 and bitOffset 3 give 3 * 8 - 3 = 21.
        return (this.bufferLength - this.bytePos) * 8 - this.bitOffset;
    }
    /**
     * Skips the reader's position ahead to the next byte boundary.
     */
    public void alignToByte() {
        if (this.bitOffset == 0) {
            return;
        }
        this.bitOffset = 0;
        this.bytePos++;
        this.checkBounds();
    }
    /**
     * Returns the reader's byte position. Must be byte-aligned.
     */
    public int getBytePosition() {
        BitChecks.check(this.bitOffset == 0);
        return this.bytePos;
    }
    /**
     * Returns the reader's bit position.
     */
    public int getBitPosition() {
        return (this.bytePos * 8 + this.bitOffset);
    }
    /**
     * Overwrites {@code count} right-most bits of {@code value} at the current position.
     * <p> The current bit position will be incremented based on number of bits got written.
     *
     * @param value The value to write.
     * @param count The number of bits in {@code value} to write.
     */
    public void writeBits(int value, int count) {
        // Skipped at 32 because Java masks shift counts to five bits; 1 << 32 is 1, and the mask
        // would clear every bit.
        if (count < 32) {
            value &= ((1 << count) - 1);
        }
        // The first byte takes at most its unused bits. Example: bitOffset 2 and count 3 give
        // shift 3 and mask 0x3FC7, whose low byte 0xC7 clears only bits 5 to 3.
        int numBitsAvailable = Math.min(8 - bitOffset, count);
        int shift = 8 - bitOffset - numBitsAvailable;
        int mask = ((1 << shift) - 1) | (0xFF00 >> bitOffset);
        buffer[bytePos] = (byte) (buffer[bytePos] & mask);
        int remainingBits = count - numBitsAvailable;
        buffer[bytePos] |= (byte) ((value >>> remainingBits) << shift);
        int remainingByte = bytePos + 1;
        // Whole middle bytes are stored directly. The last 0 to 8 bits go to the top of the
        // following byte, and with 0 bits that byte keeps its value.
        while (remainingBits > 8) {
            buffer[remainingByte++] = (byte) (value >>> (remainingBits - 8));
            remainingBits -= 8;
        }
        shift = 8 - remainingBits;
        buffer[remainingByte] &= (1 << shift) - 1;
        buffer[remainingByte] |= ((value & ((1 << remainingBits) - 1)) << shift);
        skipBits(count);
        checkBounds();
    }
    /**
     * Reads a single bit.
     */
    public boolean readBit() {
        // Bits are read most significant first.
        boolean returnValue = (buffer[bytePos] & (0x80 >> bitOffset)) != 0;
        skipBit();
        return returnValue;
    }
    /**
     * Reads up to 32 bits.
     */
    public int readBits(int bits) {
        // Needed because -1 >>> 32 is -1 in Java, so the mask below would clear nothing for 0
        // bits.
        if (bits == 0) {
            return 0;
        }
        // Example: bitOffset 6 and bits 5 make 11. The loop adds byte 0 shifted left 3, then the
        // top 3 bits of byte 1 follow, and the mask keeps the low 5 bits. bitOffset ends at 3.
        bitOffset += bits;
        int value = 0;
        // While the remaining bitOffset reaches outside of the first byte...
        while (bitOffset > 8) {
            bitOffset -= 8;
            value |= ((buffer[bytePos++] & 0xFF) << bitOffset);
        }
        value |= ((buffer[bytePos] & 0xFF) >> (8 - bitOffset));
        value &= (-1 >>> (32 - bits));
        // Landing on a byte edge moves to the next byte, so bitOffset stays within 0 to 7.
        if (bitOffset == 8) {
            bitOffset = 0;
            bytePos++;
        }
        checkBounds();
        return value;
    }
    /**
     * Reads {@code bitCount} bits into {@code bytes}, starting at {@code offset}.
     */
    public void readBytes(byte[] bytes, int offset, int bitCount) {
        // Read the whole bytes one by one.
        int toByte = offset + (bitCount >> 3);
        // Each output byte joins the low bits of the current byte with the high bits of the next
        // one; at bitOffset 0 the second term is zero.
        for (int i = offset; i < toByte; i++) {
            bytes[i] = (byte) (buffer[bytePos++] << this.bitOffset);
            bytes[i] |= ((0xFF & buffer[bytePos]) >> (8 - this.bitOffset));
        }
        // Read any leftover bits that are less than the size of one byte.
        int leftOver = bitCount & 7;
        if (leftOver == 0) {
            return;
        }
        // Leftover bits fill the top of the last byte, and its low bits are kept.
        bytes[toByte] &= (0xFF >> leftOver);
        // Example: bitOffset 6 and leftOver 4 take the low 2 bits of this byte. bitOffset goes to
        // -2 and then to 2, and the top 2 bits of the next byte follow.
        if (bitOffset + leftOver > 8) {
            bytes[toByte] |= ((buffer[bytePos++] & 0xFF) << bitOffset);
            bitOffset -= 8;
        }
        bitOffset += leftOver;
        bytes[toByte] |= (byte) (((0xFF & buffer[bytePos]) >> (8 - bitOffset)) << (8 - leftOver));
        if (bitOffset == 8) {
            bitOffset = 0;
            bytePos++;
        }
        checkBounds();
    }
    /**
     * Reads up to 64 bits.
     */
    public long readLong(int bits) {
        if (bits <= 32) {
            return BitUtils.intToLong(readBits(bits));
        }
        // The first call takes bits - 32 bits from the stream and the second takes the next 32.
        int mostSignificantBits = readBits(bits - 32);
        int leastSignificantBits = readBits(32);
        return BitUtils.combineInts(mostSignificantBits, leastSignificantBits);
    }
    /**
     * Copies bytes from the reader to {@code buffer} at {@code offset} and moves the index forward.
     */
    public void copyBytes(byte[] buffer, int offset, int count) {
        // The position must be byte-aligned. The parameter hides the field, so this.buffer is the
        // source.
        BitChecks.check(bitOffset == 0);
        System.arraycopy(this.buffer, bytePos, buffer, offset, count);
        bytePos += count;
        checkBounds();
    }
    public String readString(int length, Charset charset) {
        byte[] bytes = new byte[length];
        copyBytes(bytes, 0, length);
        return new String(bytes, charset);
    }
    /**
     * Sets both the data buffer and the reading position from the given source.
     */
    public void setFromSource(ByteSource source) {
        setDataWithLength(source.getBytes(), source.getLength());
        // The source position counts bytes, so it is converted to bits.
        seekToBit(source.getPosition() * 8);
    }
    /**
     * Sets the data the BitReader should read and resets the reading position to the beginning.
     */
    public void setData(byte[] data) {
        setDataWithLength(data, data.length);
    }
    /**
     * Sets the data and data length, and resets the reading position to the beginning.
     */
    public void setDataWithLength(byte[] data, int dataLength) {
        this.buffer = data;
        this.bytePos = 0;
        this.bitOffset = 0;
        this.bufferLength = dataLength;
    }
    /**
     * Seeks to the specified position.
     */
    public void seekToBit(int pos) {
        bytePos = pos / 8;
        // Example: pos 19 gives bytePos 2 and bitOffset 3.
        bitOffset = pos - bytePos * 8;
        checkBounds();
    }
    /**
     * Skips one bit in the reader.
     */
    public void skipBit() {
        bitOffset++;
        if (bitOffset == 8) {
            bitOffset = 0;
            bytePos++;
        }
        checkBounds();
    }
    public void skipBits(int length) {
        int offsetBytes = length / 8;
        bytePos += offsetBytes;
        bitOffset += (length - offsetBytes * 8);
        // Carry into the next byte. Example: bitOffset 6 plus 5 bits gives 11, so bytePos rises by
        // one and bitOffset becomes 3.
        if (bitOffset > 7) {
            bytePos++;
            bitOffset -= 8;
        }
        checkBounds();
    }
    /**
     * Skips one or more whole bytes in the reader. Must be positioned on a byte boundary.
     */
    public void skipBytes(int length) {
        BitChecks.check(bitOffset == 0);
        bytePos += length;
        checkBounds();
    }
}
