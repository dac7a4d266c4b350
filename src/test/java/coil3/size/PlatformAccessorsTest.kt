/*
 * Checks under Robolectric that exclusion rects set on a CropOverlayView read back equal, and that
 * the BitmapFactory.Options setters store the exact objects passed into the matching public
 * fields. Each test builds its object, calls the setters, then reads the values back.
 */
package coil3.size

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ColorSpace
import android.graphics.Rect
import com.canhub.cropper.CropOverlayView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PlatformAccessorsTest {
  @Test
  fun exclusionRectsAreSetAndReadBack() {
    val view = CropOverlayView(RuntimeEnvironment.getApplication())
    val rects = listOf(Rect(0, 0, 40, 80), Rect(300, 0, 340, 80))
    view.setExclusionRects(rects)
    // assertEquals compares the two lists element by element, so a copied but equal list also
    // passes.
    assertEquals(rects, view.getExclusionRects())
  }

  @Test
  fun decodeOptionsSettersSetTheirFields() {
    val options = BitmapFactory.Options()
    val p3 = ColorSpace.get(ColorSpace.Named.DISPLAY_P3)
    val srgb = ColorSpace.get(ColorSpace.Named.SRGB)
    options.setInPreferredColorSpace(p3)
    options.setOutColorSpace(srgb)
    options.setOutConfig(Bitmap.Config.RGB_565)
    // assertSame needs the very instance passed in, so a setter that stored an equal copy would
    // fail here.
    assertSame(p3, options.inPreferredColorSpace)
    assertSame(srgb, options.outColorSpace)
    assertSame(Bitmap.Config.RGB_565, options.outConfig)
  }
}
