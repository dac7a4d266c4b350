/*
 * Builds the widget's RemoteViews from the stored snapshot. The system's periodic onUpdate and the
 * app-triggered refresh both call the same render, so both paths produce the same views. render
 * accepts the snapshot only when its date matches the device's current local date. It then fills
 * in the label, name, time and drive-time, hides any field that is empty, and attaches a tap
 * action that opens the app.
 */
package expo.modules.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.view.View
import android.widget.RemoteViews
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Home-screen "next stop" widget: a label, the stop name, its time
 * and a drive-time estimate — tapping it opens the app. All content comes from
 * WidgetStore, written by the app's WayditWidget module; this class only reads
 * it and renders RemoteViews.
 */
class NextStopWidget : AppWidgetProvider() {

  override fun onUpdate(
    context: Context,
    appWidgetManager: AppWidgetManager,
    appWidgetIds: IntArray,
  ) {
    for (widgetId in appWidgetIds) {
      // Each widget gets its own try, so if one id throws, the remaining ids are still updated.
      try {
        appWidgetManager.updateAppWidget(widgetId, render(context))
      } catch (_: Exception) {
      }
    }
  }

  companion object {
    fun refresh(context: Context) {
      // A single try wraps the whole loop, so an exception on one id ends the refresh for every id
      // after it.
      try {
        val manager = AppWidgetManager.getInstance(context)
        val provider = ComponentName(context, NextStopWidget::class.java)
        // When no widget is placed this array is empty and nothing is rendered.
        val ids = manager.getAppWidgetIds(provider)
        for (id in ids) {
          manager.updateAppWidget(id, render(context))
        }
      } catch (_: Exception) {
      }
    }

    private fun render(context: Context): RemoteViews {
      val views = RemoteViews(context.packageName, R.layout.waydit_widget_next)
      val next = WidgetStore.next(context)
      // Today's date is built from the "yyyy-MM-dd" pattern with Locale.US, so the digits match
      // the snapshot's "date" string character for character.
      val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
      // Only a snapshot dated today is shown; anything older falls back to the defaults.
      val isToday = next != null && next.optString("date") == today
      // optString returns "" for a missing key, so a snapshot without "name" is treated like
      // having no stop.
      val name = if (isToday) next!!.optString("name") else ""
      val label = if (isToday) next!!.optString("label") else ""

      if (label.isNotEmpty()) {
        views.setTextViewText(R.id.waydit_widget_label, label)
      } else {
        views.setTextViewText(
          R.id.waydit_widget_label,
          context.getString(R.string.waydit_widget_next_label)
        )
      }

      // Time and drive-time appear only when there is a stop name, and each is hidden on its own
      // when its value is empty.
      if (name.isNotEmpty()) {
        views.setTextViewText(R.id.waydit_widget_name, name)
        show(views, R.id.waydit_widget_time, next!!.optString("time"))
        show(views, R.id.waydit_widget_drive, next.optString("drive"))
      } else {
        // An older or missing snapshot skips "empty" and shows the bundled open-app string.
        val empty = if (isToday) next!!.optString("empty") else ""
        views.setTextViewText(
          R.id.waydit_widget_name,
          if (empty.isNotEmpty()) empty else context.getString(R.string.waydit_widget_open)
        )
        show(views, R.id.waydit_widget_time, "")
        show(views, R.id.waydit_widget_drive, "")
      }

      val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
      if (launch != null) {
        val flags =
          PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        // Request code 0 with FLAG_UPDATE_CURRENT gives every widget the same PendingIntent.
        // FLAG_IMMUTABLE is required for apps targeting Android 12 and later.
        val pending = PendingIntent.getActivity(context, 0, launch, flags)
        views.setOnClickPendingIntent(R.id.waydit_widget_root, pending)
      }

      return views
    }

    private fun show(
      views: RemoteViews,
      viewId: Int,
      text: String,
    ) {
      views.setTextViewText(viewId, text)
      // GONE rather than INVISIBLE, so an empty line takes up no space in the layout.
      views.setViewVisibility(viewId, if (text.isNotEmpty()) View.VISIBLE else View.GONE)
    }
  }
}
