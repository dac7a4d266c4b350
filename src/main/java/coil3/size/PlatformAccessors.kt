/*
 * Exposes Android platform accessors as extension functions, passing values straight through:
 * gesture exclusion rectangles on the crop overlay view, and colour-space and config fields on
 * bitmap decode options.
 */
package coil3.size

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ColorSpace
import android.graphics.Rect
import com.canhub.cropper.CropOverlayView

/**
 * Reads the view's system gesture exclusion rectangles, a View method added in API 29.
 */
public fun CropOverlayView.getExclusionRects(): List<Rect> {
    return getSystemGestureExclusionRects()
}

public fun BitmapFactory.Options.setInPreferredColorSpace(colorSpace: ColorSpace?) {
    inPreferredColorSpace = colorSpace
}

public fun BitmapFactory.Options.setOutColorSpace(colorSpace: ColorSpace?) {
    outColorSpace = colorSpace
}

/**
 * Replaces the view's previous exclusion list with this one.
 */
public fun CropOverlayView.setExclusionRects(rects: List<Rect>) {
    setSystemGestureExclusionRects(rects)
}

public fun BitmapFactory.Options.setOutConfig(config: Bitmap.Config?) {
    outConfig = config
}
