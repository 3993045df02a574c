/*
 * Builds remote-display frames for React Native from tiles and shows them in a registered
 * ImageView. Calls from JS store tiles (a solid color, a decoded image, or JPEG strips under a PNG
 * layer) and a cursor, keyed by rectangle. frameCompleted paints them onto a canvas sized by
 * setDisplaySize and hands the bitmap to the main thread. Each tile change and each frame runs as
 * a coroutine on one single-thread dispatcher, so tiles, cursor and size are touched by one thread
 * only, in launch order. setDisplaySize must come first, since frames are skipped while the size
 * is zero.
 */
package com.ralvonex

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.widget.ImageView
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import java.nio.ByteBuffer
import java.util.concurrent.Executors
import kotlin.coroutines.ContinuationInterceptor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class G2TileRendererModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
  companion object {
    private const val MODULE_NAME = "G2TileRendererModule"
    /**
     * Held in the companion, so every module instance draws into the view registered last; while
     * it is null, frames are built but not shown.
     */
    @SuppressLint("StaticFieldLeak")
    internal var imageView: ImageView? = null

    fun registerView(view: ImageView) {
      imageView = view
    }
  }

  /**
   * Only right and bottom are ever set, so width() and height() equal the display size.
   */
  private val size = Rect(0, 0, 0, 0)
  /**
   * One thread means no locking is needed; the executor is closed in onCatalystInstanceDestroy.
   */
  private val renderScope = CoroutineScope(Executors.newSingleThreadExecutor().asCoroutineDispatcher())
  /**
   * Rect has value equality, so a tile sent again for the same bounds replaces the old one and
   * keeps its first insertion slot, while overlapping tiles with other bounds are all drawn, later
   * insertions on top.
   */
  private val tiles = mutableMapOf<Rect,Tile>()
  private var cursor: Cursor? = null

  private sealed class Tile {
    data class UniColorTile(val color:Int) : Tile()
    data class ImageTile(val image :Bitmap) : Tile()
    data class MixedTile(val pngImage:Bitmap, val jpgImage: Bitmap, val jpgBlocks: List<Map<String, Any>>) : Tile()
  }

  private data class Cursor(val image: Bitmap,val position: Point)

  // Copies each JPEG block into place, then draws the PNG layer; stops at the first incomplete block
  private fun draw(canvas: Canvas, r:Rect, tile: Tile.MixedTile) {
    /**
     * Each block copies one 16-pixel-high strip; e.g. littleX 0, littleY 32, width 64, bigX 128,
     * bigY 16 on a tile at (100,200) copies source (0,32)-(64,48) to (228,216)-(292,232).
     */
    val jpgH = 16
    tile.jpgBlocks.forEach { block ->
      val littleX = block["littleX"] as Double? ?: return
      val littleY = block["littleY"] as Double? ?: return
      val bigX = block["bigX"] as Double? ?: return
      val bigY = block["bigY"] as Double? ?: return
      val width = block["width"] as Double? ?: return

      canvas.drawBitmap(tile.jpgImage, Rect(littleX.toInt(), littleY.toInt(), littleX.toInt() + width.toInt(), littleY.toInt() + jpgH),
        Rect(r.left + bigX.toInt(), r.top + bigY.toInt(), r.left + bigX.toInt() + width.toInt(), r.top + bigY.toInt() + jpgH),
        null)
    }
    /**
     * Drawn last at its own size, so the JPEG strips show only where the PNG is transparent.
     */
    canvas.drawBitmap(tile.pngImage, r.left.toFloat(), r.top.toFloat(), null)
  }

  private fun draw(canvas: Canvas, cursor: Cursor) {
    canvas.drawBitmap(cursor.image, cursor.position.x.toFloat(), cursor.position.y.toFloat(), null)
  }

  private fun cursorBitmap(imageData:String, cursorSize:Rect) : Bitmap? {
    // Each comma-separated value is one packed ARGB pixel, row by row; a 32x32 cursor needs at
    // least 1024 values, and the product is taken as Long so it cannot overflow.
    val colors = imageData.toInts().toIntArray()
    if (cursorSize.width() > 0 && cursorSize.height() > 0 &&
      colors.size.toLong() >= cursorSize.width().toLong() * cursorSize.height().toLong()) {
      val bitmap = Bitmap.createBitmap(cursorSize.width(), cursorSize.height(), Bitmap.Config.ARGB_8888)
      bitmap.setPixels(colors, 0, cursorSize.width(), 0, 0, cursorSize.width(), cursorSize.height())
      return bitmap
    }
    return null
  }

  private fun drawColor(canvas: Canvas, r: Rect, color: Int) {
    canvas.drawRect(r, Paint().apply { this.color = color })
  }

  // Null when the bytes are not an image the decoder can read.
  private fun getBitmap(data:String) : Bitmap? {
    val ints = data.toInts()
    // Each value keeps only its low 8 bits, so 300 becomes byte 44.
    val buffer = ByteBuffer.allocate(ints.size)
    ints.forEachIndexed { index: Int, element: Int -> buffer.put(index, element.toByte()) }
    val bytes = buffer.array()
    return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
  }

  private fun getCursorPosition(cursorData:ReadableMap) : Point? {
    val x = getSafeInt(cursorData, "leftOffset") ?: return null
    val y = getSafeInt(cursorData, "topOffset") ?: return null
    return Point(x, y)
  }

  private fun getCursorSize(cursorData:ReadableMap) : Rect? {
    val bpp = getSafeInt(cursorData, "bpp") ?: return null
    // Only 32 bits per pixel matches the one-int-per-pixel ARGB_8888 bitmap built in cursorBitmap.
    if (bpp != 32) return null
    val height = getSafeInt(cursorData, "height") ?: return null
    val width = getSafeInt(cursorData, "width") ?: return null
    return Rect(0, 0, width, height)
  }

  private fun getSafeInt(map: ReadableMap, name: String): Int? {
    // JS numbers arrive as doubles and are truncated, so 12.9 becomes 12.
    return if (map.hasKey(name) && map.getType(name) == ReadableType.Number) map.getDouble(name).toInt() else null
  }

  private fun String.toInts(): List<Int> {
    // Values must be plain integers without spaces, or toInt throws.
    return this.split(",").map { it.toInt() }
  }

  override fun getName(): String = MODULE_NAME

  override fun onCatalystInstanceDestroy() {
    (renderScope.coroutineContext[ContinuationInterceptor] as ExecutorCoroutineDispatcher).close()
  }

  @ReactMethod
  fun clear() {
    // Launched, not run directly, so the clear comes after any tile updates already queued.
    renderScope.launch {
      tiles.clear()
      cursor = null
      withContext(Dispatchers.Main) { imageView?.setImageBitmap(null) }
    }
  }

  @ReactMethod
  fun drawCursor(cursorData: ReadableMap, cursorImageData:String) {
    // Parsing and bitmap building run on the calling thread; only the assignment is queued.
    val rect = getCursorSize(cursorData) ?: return
    val point = getCursorPosition(cursorData) ?: return
    val bmp = cursorBitmap(cursorImageData, rect) ?: return
    renderScope.launch { cursor = Cursor(image = bmp, position = point) }
  }

  @ReactMethod
  fun drawImageTile(left: Double, top: Double, width: Double, height: Double, jpgData: String) {
    renderScope.launch {
      // Edges are truncated after adding, e.g. left 10.5 and width 20.4 give left 10 and right 30.
      val rect = Rect(left.toInt(), top.toInt(), (left + width).toInt(), (top + height).toInt())
      // If decoding fails, any earlier tile for this rectangle stays.
      tiles[rect] = Tile.ImageTile(image = getBitmap(jpgData) ?: return@launch)
    }
  }

  @ReactMethod
  fun drawMixedTile(
    left: Double,
    top: Double,
    width: Double,
    height: Double,
    pngData: String,
    jpgData: String,
    jpgBlocks: ReadableArray
  ) {
    renderScope.launch {
      val rect = Rect(left.toInt(), top.toInt(), (left + width).toInt(), (top + height).toInt())
      val png = getBitmap(pngData) ?: return@launch
      val jpg = getBitmap(jpgData) ?: return@launch
      // Entries that are not maps are dropped; numbers inside them arrive as Double, which draw
      // expects.
      val blocks = jpgBlocks.toArrayList().filterIsInstance<Map<String, Any>>()
      tiles[rect] = Tile.MixedTile(png, jpg, blocks)
    }
  }

  @ReactMethod
  fun drawUniColorTile(left: Double, top: Double, width: Double, height: Double, colorData: String) {
    renderScope.launch {
      val colors = colorData.toInts()
      // Extra channels are ignored, and Color.rgb gives full opacity.
      if (colors.size < 3) return@launch
      val color = Color.rgb(colors[0], colors[1], colors[2])
      val rect = Rect(left.toInt(), top.toInt(), (left + width).toInt(), (top + height).toInt())
      tiles[rect] = Tile.UniColorTile(color = color)
    }
  }

  @ReactMethod
  fun frameStarted() {
    // Start frame - nothing to do here
  }

  @ReactMethod
  fun frameCompleted(callBack: Callback) {
    renderScope.launch {
      // The callback still fires so JS is not left waiting; the view keeps its previous image.
      if (tiles.isEmpty() || size.width() <= 0 || size.height() <= 0) {
        callBack.invoke()
        return@launch
      }

      // A fresh bitmap every frame: the stored tiles are all redrawn each time, and areas without
      // a tile stay transparent.
      val bmp = Bitmap.createBitmap(size.width(), size.height(), Bitmap.Config.ARGB_8888)
      val canvas = Canvas(bmp)

      tiles.forEach {
        val r = it.key
        when (val tile = it.value) {
          is Tile.UniColorTile -> drawColor(canvas, r, tile.color)
          is Tile.ImageTile -> canvas.drawBitmap(tile.image, null, r, null)
          is Tile.MixedTile -> draw(canvas, r, tile)
        }
      }
      // Drawn after all tiles so the cursor is always on top.
      cursor?.let { draw(canvas, it) }

      // The view may only be changed on the main thread, and the callback fires after the image is
      // set.
      withContext(Dispatchers.Main) {
        imageView?.setImageBitmap(bmp)
        callBack.invoke()
      }
    }
  }

  @ReactMethod
  fun setDisplaySize(width: Double, height: Double) {
    renderScope.launch {
      // A new size drops all tiles and the cursor, whose coordinates refer to the old display.
      size.right = width.toInt()
      size.bottom = height.toInt()
      tiles.clear()
      cursor = null
      withContext(Dispatchers.Main) { imageView?.setImageBitmap(null) }
    }
  }
}
