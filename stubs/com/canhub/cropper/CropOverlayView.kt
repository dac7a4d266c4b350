/*
 * Stand-in for android-image-cropper's crop overlay: the served releases declare CropOverlayView
 * internal, so code outside that library can't reach it. A plain public View.
 */
package com.canhub.cropper

import android.content.Context
import android.util.AttributeSet
import android.view.View

class CropOverlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
  View(context, attrs)
