/*
 * Drives the tile renderer module the way JS does: it queues size, tile and cursor commands ending
 * in frameCompleted, then reads the result from an ImageView made by the registered view manager.
 * The commands run on the module's own thread, and the picture reaches the view through the main
 * looper, so each check waits for the completion callback while idling that looper.
 */
package com.ralvonex

import android.graphics.Bitmap
import android.graphics.Bitmap.CompressFormat.JPEG
import android.graphics.Bitmap.CompressFormat.PNG
import android.graphics.Color.*
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.uimanager.ThemedReactContext
import java.io.ByteArrayOutputStream
import java.util.concurrent.CountDownLatch
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import testing.module
import testing.launchMain

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class G2TileRendererModuleTest {
    /**
     * Launching MainActivity builds the React instance, and both the view and the module come from
     * that one context.
     */
    private val host = launchMain().get().reactInstanceManager
    private val ctx = host.currentReactContext!!
    private val view = host.viewManagers.first { it.name == "G2TileRenderer" }.createView(ThemedReactContext(ctx, ctx)) as ImageView
    private val m = module<G2TileRendererModule>("G2TileRendererModule")

    /**
     * Queues a completion callback behind all earlier commands. It then polls up to 400 times,
     * sleeping 5 ms while not done and idling the main looper each round, which allows about 2 s
     * before assertTrue fails. It returns null when the view holds no bitmap drawable.
     */
    private fun frame(): Bitmap? {
        var done = false
        m.frameCompleted(Callback { done = true })
        repeat(400) { if (!done) Thread.sleep(5); shadowOf(Looper.getMainLooper()).idle() }
        assertTrue(done)
        return (view.drawable as BitmapDrawable?)?.bitmap
    }

    /**
     * Draws a bitmap with paint, encodes it, and lists its bytes as unsigned decimals. The mask
     * with 255 makes a byte of -1 read as 255.
     */
    private fun image(w: Int, h: Int, format: Bitmap.CompressFormat, paint: Bitmap.() -> Unit) = ByteArrayOutputStream()
        .also { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply(paint).compress(format, 100, it) }
        .toByteArray().joinToString(",") { "${it.toInt() and 255}" }

    private fun map(vararg p: Pair<String, Int>) = Arguments.createMap().apply { p.forEach { putInt(it.first, it.second) } }
    /**
     * A 1 by 1 cursor at offset 0,0 with the given bits per pixel.
     */
    private fun cursor(bpp: Int) = map("bpp" to bpp, "width" to 1, "height" to 1, "leftOffset" to 0, "topOffset" to 0)

    @Test
    fun framesDrawTilesThenCursor() {
        m.drawUniColorTile(0.0, 0.0, 2.0, 2.0, "0,0,255")
        // With no display size set, a tile draws nothing and the view gets no bitmap.
        assertNull(frame())
        m.setDisplaySize(4.0, 4.0)
        m.drawUniColorTile(0.0, 0.0, 4.0, 4.0, "0,0")
        m.drawCursor(cursor(24), "-1")
        // Even with a size set, a tile with only two colour values and a 24-bit cursor still leave
        // the view without a bitmap.
        assertNull(frame())
        m.drawUniColorTile(0.0, 0.0, 4.0, 4.0, "255,0,0")
        m.drawImageTile(2.0, 0.0, 2.0, 2.0, image(2, 2, PNG) { eraseColor(GREEN) })
        m.drawImageTile(0.0, 0.0, 4.0, 4.0, "1,2,3") // not an image: dropped
        // The PNG is transparent except for one yellow pixel, so the red underneath shows at (2,2)
        // and yellow lands at (3,3). The one copy rect brings in the blue JPEG, so (0,3) is
        // checked loosely because JPEG is lossy.
        m.drawMixedTile(0.0, 2.0, 4.0, 2.0, image(4, 2, PNG) { setPixel(3, 1, YELLOW) }, image(4, 16, JPEG) { eraseColor(BLUE) },
            Arguments.createArray().apply { pushMap(map("littleX" to 0, "littleY" to 0, "bigX" to 0, "bigY" to 0, "width" to 2)) })
        m.drawCursor(cursor(32), "-1")
        val bmp = frame()!!
        // The 32-bit cursor, drawn last, turns (0,0) white, and the green image tile fills from x
        // = 2.
        assertEquals(listOf(4, 4, WHITE, RED, GREEN, RED, YELLOW), listOf(bmp.width, bmp.height,
            bmp.getPixel(0, 0), bmp.getPixel(1, 0), bmp.getPixel(2, 0), bmp.getPixel(2, 2), bmp.getPixel(3, 3)))
        bmp.getPixel(0, 3).let { assertTrue(blue(it) > 200 && red(it) < 50) }
    }

    @Test
    fun clearAndNewSizeDropEverything() {
        // Runs the same check with setDisplaySize and with clear. Each round shows that the call
        // discards everything: a frame that follows it has no bitmap.
        for (drop in listOf({ m.setDisplaySize(2.0, 2.0) }, { m.clear() })) {
            val hold = CountDownLatch(1)
            // The blocked callback keeps the module's thread busy while drop, cursor and tile are
            // issued, so they are processed only after countDown. The frame then shows a white
            // cursor pixel over a blue tile.
            m.frameCompleted(Callback { hold.await() }) // holds the module's thread
            drop()
            m.drawCursor(cursor(32), "-1")
            m.drawUniColorTile(0.0, 0.0, 2.0, 2.0, "0,0,255")
            hold.countDown()
            val bmp = frame()!!
            assertEquals(WHITE to BLUE, bmp.getPixel(0, 0) to bmp.getPixel(1, 1))
            drop()
            assertNull(frame())
        }
    }
}
