/*
 * Decoder options; decode buffers and bitmap recycling both default to off.
 */
package image.decoding

class PlatformDecoderOptions constructor(
    val decodeBuffersEnabled: Boolean = false,
    val bitmapRecyclingEnabled: Boolean = false
)
