/*
 * Acts as the call screening service: it answers every call with a default response that lets it
 * through. Incoming calls whose number matches a cached entry then get a high-priority call
 * notification. onScreenCall passes the number to CallerIdStore.lookup, and notify turns the
 * returned Caller into text, an accent colour and an optional badge bitmap. The stored lock-screen
 * flag and the current keyguard state decide whether details or only a sparse face are posted.
 * Every post uses one notification ID, so a newer call replaces the previous notification.
 */
package expo.modules.callerid

import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.telecom.Call
import android.telecom.CallScreeningService
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

/**
 * Posts a "who's calling" notification for incoming calls whose number is in
 * the cached caller-ID book. The call itself is never blocked or screened.
 */
class WayditCallScreeningService : CallScreeningService() {

    override fun onScreenCall(details: Call.Details) {
        // The response is sent before any lookup, so the file reading and notification work below
        // never hold up the call. The default builder leaves the call allowed.
        respondToCall(details, CallResponse.Builder().build()) // never block / screen the call

        // Only incoming calls get a caller-ID notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
            details.callDirection != Call.Details.DIRECTION_INCOMING) return

        // For a tel: handle this is the number text. A null handle gives a null number, which
        // keyOf turns into no match.
        val number = details.handle?.schemeSpecificPart
        // No entry, or an entry with neither label nor name, means nothing is posted.
        val caller = CallerIdStore.lookup(applicationContext, number) ?: return
        notify(applicationContext, caller)
    }

    private fun notify(ctx: Context, caller: CallerIdStore.Caller) {
        ensureChannel(ctx)

        // Tap opens the app.
        val openApp: PendingIntent? = ctx.packageManager
            .getLaunchIntentForPackage(ctx.packageName)
            ?.let {
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every post.
                // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
                PendingIntent.getActivity(ctx, 0, it,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            }

        // An application icon id of 0 means none is set, so the platform incoming-call drawable is
        // used instead.
        val appIcon = ctx.applicationInfo.icon.takeIf { it != 0 }
            ?: android.R.drawable.sym_call_incoming

        // Status-bar small icon: prefer the branded notification_icon.
        val smallIcon = resolveSmallIcon(ctx, appIcon)

        // For example, who "A" and business "B" give "A · B". With only one of them set there is
        // no separator, and with neither the header is empty.
        val header = listOfNotNull(caller.who, caller.business).joinToString(" \u00b7 ")
        val who = caller.name ?: CallerIdStore.title(ctx)
        // Identified callers show who/business; otherwise the label stands alone.
        val body = if (caller.name != null) header else (caller.label ?: "")
        // The visit line only accompanies an identified caller.
        val next = if (caller.name == null) null else caller.next
        // Joins the non-empty body and the visit line with a newline. When both are missing, the
        // expanded text is empty.
        val bigText = listOfNotNull(body.ifEmpty { null }, next).joinToString("\n")

        // Unparseable colour strings become null here, so both the notification colour and the
        // badge disc fall back to DEFAULT_DISC.
        val accentColor: Int? = caller.color?.let {
            try {
                Color.parseColor(it)
            } catch (e: IllegalArgumentException) {
                null
            }
        }

        // Sparse face for the lock screen: title and branding only.
        val concealed = NotificationCompat.Builder(ctx, CHANNEL)
            .setSmallIcon(smallIcon)
            .setContentTitle(who)
            .also { builder -> if (caller.name != null) builder.setSubText(CallerIdStore.title(ctx)) }
            .setColor(accentColor ?: DEFAULT_DISC)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setAutoCancel(true)
            .setTimeoutAfter(60_000L)  // self-expire after ~60s instead of lingering
            .apply { if (openApp != null) setContentIntent(openApp) }

        val lockDetails = CallerIdStore.lockDetails(ctx)
        val km = ctx.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
        // When the device is locked and lock details are off, only the sparse face is built.
        // Otherwise the full notification is built. With lock details off, it carries the sparse
        // face as its public version, so locking later still hides the details. If the keyguard
        // service is unavailable, the full notification is used.
        val notification: Notification = if (km != null && km.isKeyguardLocked && !lockDetails) {
            concealed.build()
        } else {
            val badge = businessBadge(ctx, caller.icon, accentColor)
            NotificationCompat.Builder(ctx, CHANNEL)
                .setSmallIcon(smallIcon)
                .setContentTitle(who)
                .setContentText(if (body.isEmpty()) bigText else body)
                .setStyle(NotificationCompat.BigTextStyle().bigText(bigText))
                .also { builder -> if (caller.name != null) builder.setSubText(CallerIdStore.title(ctx)) }
                .setColor(accentColor ?: DEFAULT_DISC)
                .also { builder -> if (badge != null) builder.setLargeIcon(badge) }
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setVisibility(
                    if (lockDetails) NotificationCompat.VISIBILITY_PUBLIC
                    else NotificationCompat.VISIBILITY_PRIVATE
                )
                // Without lock-screen details, the keyguard shows the sparse face.
                .also { builder -> if (!lockDetails) builder.setPublicVersion(concealed.build()) }
                .setAutoCancel(true)
                .setTimeoutAfter(60_000L)
                .also { builder -> if (openApp != null) builder.setContentIntent(openApp) }
                .build()
        }

        try {
            NotificationManagerCompat.from(ctx).notify(NOTIFICATION_ID, notification)
        } catch (e: SecurityException) {
            // POST_NOTIFICATIONS denied — fail silently.
        }
    }

    /**
     * Business glyph tinted onto its accent disc. The codename must match the
     * drawable name grammar AND resolve by identifier lookup — anything else
     * returns null.
     */
    private fun businessBadge(ctx: Context, icon: String?, accent: Int?): Bitmap? {
        // Only lowercase letters, digits and hyphens are allowed, up to 48 characters. Hyphens
        // become underscores because resource names cannot contain them, so "hair-salon" looks up
        // drawable wcid_hair_salon.
        if (icon == null || !icon.matches(Regex("[a-z0-9-]{1,48}"))) return null
        return try {
            val id = ctx.resources.getIdentifier(
                "wcid_" + icon.replace('-', '_'), "drawable", ctx.packageName)
            if (id == 0) return null
            // mutate gives this drawable its own state, so the tint below does not change other
            // uses of the same resource.
            val glyph = ContextCompat.getDrawable(ctx, id)
                ?.mutate() ?: return null
            // Converts 48dp to pixels and clamps the result to 48..256. For example, density 2.75
            // gives 132 px. The 25% inset then bounds the glyph to 33..99, the middle half of the
            // disc.
            val px = (48 * ctx.resources.displayMetrics.density).toInt().coerceIn(48, 256)
            val disc = accent ?: DEFAULT_DISC
            val bitmap = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            Paint(Paint.ANTI_ALIAS_FLAG).apply { color = disc }.let {
                canvas.drawCircle(px / 2f, px / 2f, px / 2f, it)
            }
            // Glyph in the disc's contrasting color (white on dark, dark ink
            // on light discs).
            val inset = (px * 0.25f).toInt()
            // Discs with luminance above 0.6 get the dark tint; all others get white.
            glyph.setTint(
                if (ColorUtils.calculateLuminance(disc) > 0.6) 0xFF12201F.toInt()
                else Color.WHITE
            )
            glyph.setBounds(inset, inset, px - inset, px - inset)
            glyph.draw(canvas)
            bitmap
        } catch (e: Exception) {
            null
        }
    }

    private fun resolveSmallIcon(ctx: Context, fallback: Int): Int {
        // Optional dedicated drawable named notification_icon.
        val custom = ctx.resources.getIdentifier("notification_icon", "drawable", ctx.packageName)
        return if (custom != 0) custom else fallback
    }

    companion object {
        private const val CHANNEL = "waydit_caller_id"
        private const val NOTIFICATION_ID = 4711
        private const val DEFAULT_DISC = 0xFF02372B.toInt()

        fun ensureChannel(ctx: Context) {
            // Notification channels exist only from API 26; earlier versions post without one.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
            val name = CallerIdStore.channelName(ctx)
            // Recreating the channel is how the name gets updated; skip it
            // when the name already matches.
            if (nm.getNotificationChannel(CHANNEL)?.name?.toString() == name) return
            // Creating a channel with an existing ID updates its name. The silent sound and
            // disabled vibration take effect when the channel is first created; the user may
            // change them afterwards.
            val ch = NotificationChannel(CHANNEL, name, NotificationManager.IMPORTANCE_HIGH)
            ch.setSound(null, null)
            ch.enableVibration(false)
            nm.createNotificationChannel(ch)
        }
    }
}
