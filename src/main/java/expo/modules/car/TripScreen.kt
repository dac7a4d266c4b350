/*
 * Shows a car screen for the current trip: a list of today's stops or, once a drive is active and
 * navigation is initialized, a navigation template with turn-by-turn guidance. Every CarStore
 * change runs onStore, which shows any pending toast and calls invalidate, so the host asks
 * onGetTemplate again. onGetTemplate chooses the drive or trip template and first tells Android
 * Auto whether navigation is running. NavInfo updates from the navigation SDK refill the routing
 * and estimate fields that driveTemplate reads. Taps either send events through the module's send
 * call or hand a stop off to an external navigation app, and startingId blocks repeat starts while
 * a drive is pending.
 */
package expo.modules.car

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.content.Intent

import androidx.car.app.CarContext
import androidx.car.app.CarToast
import androidx.car.app.constraints.ConstraintManager
import androidx.car.app.model.Action
import androidx.car.app.model.ActionStrip
import androidx.car.app.model.CarIcon
import androidx.car.app.model.DateTimeWithZone
import androidx.car.app.model.Distance
import androidx.car.app.model.ItemList
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.MessageTemplate
import androidx.car.app.model.Row
import androidx.car.app.model.Template
import androidx.car.app.navigation.NavigationManager
import androidx.car.app.navigation.NavigationManagerCallback
import androidx.car.app.navigation.model.Maneuver
import androidx.car.app.navigation.model.MapController
import androidx.car.app.navigation.model.MapWithContentTemplate
import androidx.car.app.navigation.model.MessageInfo
import androidx.car.app.navigation.model.NavigationTemplate
import androidx.car.app.navigation.model.RoutingInfo
import androidx.car.app.navigation.model.Step
import androidx.car.app.navigation.model.TravelEstimate
import androidx.car.app.versioning.CarAppApiLevels
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.google.android.libraries.mapsplatform.turnbyturn.model.NavInfo
import com.google.android.libraries.mapsplatform.turnbyturn.model.StepInfo
import com.google.android.react.navsdk.AndroidAutoBaseScreen
import com.google.android.react.navsdk.NavInfoReceivingService

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlin.math.max

import org.json.JSONObject

class TripScreen(carContext: CarContext) : AndroidAutoBaseScreen(carContext) {
    /**
     * Reports navigation start and end to the host and receives its stop callback; the callback is
     * cleared again in onDestroy.
     */
    private val navManager = carContext.getCarService(NavigationManager::class.java)
    /**
     * Mirrors the last state reported to the host, and is set only after the host call succeeds.
     */
    private var navStarted = false
    /**
     * Id of the stop whose "go" event was accepted. While it is non-null, go ignores further taps.
     * It is cleared when a drive template is built or by the 20 s timer.
     */
    private var startingId: String? = null
    // Latest turn-by-turn state shown in the drive template.
    private var routing: NavigationTemplate.NavigationInfo? = null
    /**
     * Stays at its last value until both remaining distance and remaining time arrive together.
     */
    private var estimate: TravelEstimate? = null

    /**
     * The toast call sits inside its own try, so a failed toast still lets invalidate run.
     */
    private val onStore: () -> Unit = {
        CarStore.takeToast()?.let { text ->
            try {
                CarToast.makeText(carContext, text, CarToast.LENGTH_LONG).show()
            } catch (_: Exception) {
            }
        }
        invalidate()
    }

    init {
        // Paired with removeListener in onDestroy, so the store stops calling a destroyed screen.
        CarStore.addListener(onStore)
        // Android Auto ended our navigation session; treat it as end-of-driving.
        navManager.setNavigationManagerCallback(object : NavigationManagerCallback {
            override fun onStopNavigation() {
                val drive = CarStore.drive
                // Sends a null id when no drive is stored.
                WayditCarModule.send("end", drive?.optString("id"))
            }
        })
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                CarStore.removeListener(onStore)
                try {
                    // navigationEnded is called only after a reported start, so host calls stay
                    // paired.
                    if (navStarted) navManager.navigationEnded()
                    navManager.clearNavigationManagerCallback()
                } catch (_: Exception) {
                }
            }
        })

        // Feed turn-by-turn updates from the navigation SDK into the drive template.
        NavInfoReceivingService.getNavInfoLiveData().observe(this) { navInfo ->
            try {
                // A failing update is swallowed so the observer keeps receiving later ones. Fields
                // set before the failure stay as they are.
                onNavInfo(navInfo)
            } catch (_: Exception) {
            }
        }
    }

    override fun onNavigationReady(isReady: Boolean) {
        super.onNavigationReady(isReady)
        // Drop stale turn-by-turn state when the SDK detaches.
        if (!isReady) {
            routing = null
            estimate = null
        }
        invalidate()
    }

    override fun setNightModeOption(nightModeOption: Int) {
        // Intentionally empty.
    }

    override fun onMapViewReady() {
        // Follow the device location on the car map once fine location is granted.
        val map = mGoogleMap ?: return
        // Without fine location the map is left as is. onMapViewReady must run again after the
        // permission is granted.
        val hasFine = ContextCompat.checkSelfPermission(carContext,
            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        if (!hasFine) return
        try {
            map.isMyLocationEnabled = true
            map.followMyLocation(0)
        } catch (_: Exception) {
        }
    }

    /**
     * Read fresh from CarStore on every access, so tripTemplate copies it into a local to work
     * from one snapshot.
     */
    private val trip: JSONObject? get() = CarStore.trip(carContext)

    /**
     * Uses the trip's labels entry for key, or the string resource when the trip, the labels
     * object or the value is missing or empty. For example, {"done": ""} falls back to the
     * resource.
     */
    private fun label(key: String, fallback: Int): String {
        val value = trip?.optJSONObject("labels")
            ?.optString(key)?.takeIf { it.isNotEmpty() }
        return value ?: carContext.getString(fallback)
    }

    private fun isToday(trip: JSONObject): Boolean {
        // Compares the device-local date, as yyyy-MM-dd, with the trip's "date" string. A trip
        // dated any other day counts as not loaded.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        return trip.optString("date") == today
    }

    override fun onGetTemplate(): Template {
        // A stored drive is ignored until navigation is initialized, so the trip list shows until
        // then.
        val drive = CarStore.drive?.takeIf { mNavigationInitialized }
        // Runs on every template request, before either template is built, so host status follows
        // what is shown.
        syncNavigationState(drive != null)
        if (drive != null) {
            // Once the drive appears the pending marker is no longer needed. Clearing it keeps it
            // from showing when the list returns.
            startingId = null

            return driveTemplate(drive)
        }
        return tripTemplate()
    }

    // Tell Android Auto when driving starts or stops.
    private fun syncNavigationState(driving: Boolean) {
        // Repeated calls with an unchanged state do nothing.
        if (driving == navStarted) return
        try {
            if (driving) navManager.navigationStarted() else navManager.navigationEnded()
            navStarted = driving
        } catch (_: Exception) {
            // keep state so the next sync retries
        }
    }

    private fun tripTemplate(): Template {
        val trip = trip
        val title = label("today", R.string.waydit_car_today)

        // A locked trip shows only a message, with no stop list or map.
        if (trip?.optBoolean("locked", false) == true) {
            return MessageTemplate.Builder(label("locked", R.string.waydit_car_on_phone))
                .setTitle(title)
                .setHeaderAction(Action.APP_ICON)
                .build()
        }

        // Stops are used only from a trip dated today.
        val stops = if (trip != null && isToday(trip)) trip.optJSONArray("stops") else null
        val content: Template
        if (stops == null || stops.length() == 0) {
            // No trip or another day gives "not loaded". Empty stops with a positive total gives
            // "all done". Otherwise it is "no stops".
            val text = when {
                trip == null || !isToday(trip) -> label("notLoaded", R.string.waydit_car_not_loaded)
                trip.optInt("total", 0) > 0 -> label("allDone", R.string.waydit_car_all_done)
                else -> label("noStops", R.string.waydit_car_no_stops)
            }
            content = MessageTemplate.Builder(text)
                .setTitle(title)
                .setHeaderAction(Action.APP_ICON)
                .build()
        } else {
            // The host's list item limit, or 6 when the constraint service call throws.
            val limit = try {
                carContext.getCarService(ConstraintManager::class.java)
                    .getContentLimit(ConstraintManager.CONTENT_LIMIT_TYPE_LIST)
            } catch (_: Exception) { 6 }

            val list = ItemList.Builder()
            // With 10 stops and a limit of 6, only the first 6 rows are built and the rest are not
            // listed.
            val shown = minOf(stops.length(), limit)
            for (i in 0 until shown) {
                val stop = stops.getJSONObject(i)
                val id = stop.optString("id")
                val here = stop.optString("state") == "here"
                list.addItem(Row.Builder()
                    .setTitle(stop.optString("name"))
                    .also { row ->
                        val line = stop.optString("line")
                        // A stop in state "here" shows the here-now text instead of its line. An
                        // empty line adds no text.
                        if (here) row.addText(label("hereNow", R.string.waydit_car_here_now)) else if (line.isNotEmpty()) row.addText(line)
                        // Marks the stop whose drive start is pending.
                        if (id == startingId) row.addText(label("startingDrive", R.string.waydit_car_starting))
                    }
                    .setOnClickListener {
                        // Tapping a stop in state "here" sends "done"; tapping any other stop
                        // starts go.
                        if (here) WayditCarModule.send("done", id) else go(stop)
                    }
                    .build())
            }

            // stops is non-null only when trip is non-null, so the assertion holds in this branch.
            val progress = trip!!.optString("progress")
            content = ListTemplate.Builder()
                .setTitle(if (progress.isNotEmpty()) "$title · $progress" else title)
                .setHeaderAction(Action.APP_ICON)
                .setSingleList(list.build())
                .build()
        }

        // Hosts below car API level 7 get the bare list or message template.
        if (carContext.carAppApiLevel < CarAppApiLevels.LEVEL_7) return content
        // On car API 7+, show the content over a pannable map.
        return MapWithContentTemplate.Builder()
            .setContentTemplate(content)
            .setMapController(MapController.Builder()
                .setMapActionStrip(ActionStrip.Builder().addAction(Action.PAN).build())
                .build())
            .build()
    }

    private fun driveTemplate(drive: JSONObject): Template {
        val arrived = drive.optBoolean("arrived")
        val phone = drive.optString("phone")
        val id = drive.optString("id")

        // Checked in order. Arrived with canStart gives start visit, and not arrived with onMyWay
        // gives on my way. Everything else gives done, so arrived with canStart false shows done.
        val action = when {
            arrived && drive.optBoolean("canStart") ->
                textAction(label("startVisit", R.string.waydit_car_start_visit)) {
                    WayditCarModule.send("startVisit", id)
                }
            !arrived && drive.optBoolean("onMyWay") ->
                textAction(label("onMyWay", R.string.waydit_car_on_my_way)) {
                    WayditCarModule.send("onMyWay", id)
                }
            else ->
                textAction(label("done", R.string.waydit_car_done)) {
                    WayditCarModule.send("done", id)
                }
        }

        val strip = ActionStrip.Builder().addAction(action)
        // The call icon appears only when the drive has a phone number.
        if (phone.isNotEmpty()) {
            strip.addAction(iconAction(R.drawable.waydit_car_call) { call(phone) })
        }
        strip.addAction(iconAction(R.drawable.waydit_car_cant_visit) {
            // Passes the drive id and three labels to the next screen.
            screenManager.push(CantVisitScreen(carContext, id,
                label("cantVisit", R.string.waydit_car_not_done),
                label("notHome", R.string.waydit_car_not_home),
                label("skip", R.string.waydit_car_another_day)))
        })
        strip.addAction(iconAction(R.drawable.waydit_car_end) {
            WayditCarModule.send("end", id)
        })

        val builder = NavigationTemplate.Builder()
            .setActionStrip(strip.build())
            .setMapActionStrip(ActionStrip.Builder().addAction(Action.PAN).build())
        // When arrived is set, the routing and estimate fields are not used.
        if (arrived) {
            // Arrived: show the destination name instead of routing info.
            builder.setNavigationInfo(MessageInfo.Builder(label("arrived", R.string.waydit_car_arrived))
                .setText(drive.optString("name"))
                .build())
        } else {
            // Before any NavInfo arrives, the template is built without navigation info or a
            // travel estimate.
            routing?.let { builder.setNavigationInfo(it) }
            estimate?.let { builder.setDestinationTravelEstimate(it) }
        }
        return builder.build()
    }

    private fun textAction(title: String, onClick: () -> Unit) = Action.Builder()
        .setTitle(title)
        .setOnClickListener { onClick() }
        .build()

    private fun iconAction(resId: Int, onClick: () -> Unit) = Action.Builder()
        .setIcon(CarIcon.Builder(IconCompat.createWithResource(carContext, resId)).build())
        .setOnClickListener { onClick() }
        .build()

    private fun go(stop: JSONObject) {
        val id = stop.optString("id")
        // id is read before this check, but any tap while a drive is pending returns without
        // effect.
        if (startingId != null) return
        val trip = trip
        val hasCoordinate = stop.optDouble("lat", Double.NaN).let { !it.isNaN() } &&
            stop.optDouble("lng", Double.NaN).let { !it.isNaN() }

        // An in-app drive starts only in "drive" mode for a stop that has both lat and lng. If
        // send returns false, the code falls through to the hand-off.
        if (trip?.optString("mode") == "drive" && hasCoordinate) {
            if (WayditCarModule.send("go", id)) {
                // Mark the stop as starting until the drive begins; clear the
                // marker after 20 s if it never does.
                startingId = id
                invalidate()
                // The timer clears the marker only if it still holds this id, so a newer pending
                // id is left alone.
                Handler(Looper.getMainLooper()).postDelayed({
                    if (startingId == id) {
                        startingId = null
                        invalidate()
                    }
                }, 20_000)
                return
            }
        }

        // "handoff" is sent after handOff returns, even if no app took the intent, because handOff
        // swallows its errors.
        handOff(stop, trip?.optString("navPackage")?.takeIf { it.isNotEmpty() })
        WayditCarModule.send("handoff", id)
    }

    private fun handOff(stop: JSONObject, navPackage: String?) {
        val lat = stop.optDouble("lat", Double.NaN)
        val lng = stop.optDouble("lng", Double.NaN)
        // With lat 40.5 and lng -3.2 the query is "40.5,-3.2". Without either coordinate, the
        // URI-encoded address is used.
        val geo = Uri.parse("geo:0,0?q=" +
            if (!lat.isNaN() && !lng.isNaN()) "$lat,$lng"
            else Uri.encode(stop.optString("address")))

        try {
            // The first attempt targets navPackage when the trip names one.
            val intent = Intent(CarContext.ACTION_NAVIGATE, geo)
            navPackage?.let { intent.setPackage(it) }
            carContext.startCarApp(intent)
        } catch (_: Exception) {
            // Retry without a package so any navigation app can take it.
            try {
                carContext.startCarApp(Intent(CarContext.ACTION_NAVIGATE, geo))
            } catch (_: Exception) {
                // Shown only when both the targeted and the untargeted attempts throw.
                CarToast.makeText(carContext, label("noMaps", R.string.waydit_car_no_maps), CarToast.LENGTH_LONG).show()
            }
        }
    }

    private fun call(number: String) {
        try {
            // The number is URI-encoded into a tel: URI, and a failed launch is ignored.
            carContext.startCarApp(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number))))
        } catch (_: Exception) {
        }
    }

    private fun onNavInfo(navInfo: NavInfo?) {
        navInfo ?: return

        // Without a current step, the previous routing info is kept.
        navInfo.currentStep?.let { step ->
            val distance = distanceFor(max(navInfo.distanceToCurrentStepMeters?.toDouble() ?: 0.0, 0.0))
            routing = RoutingInfo.Builder()
                .setCurrentStep(stepFrom(step), distance)
                .build()
        }

        val metersLeft = navInfo.distanceToNextDestinationMeters
        val secondsLeft = navInfo.timeToNextDestinationSeconds
        if (metersLeft != null && secondsLeft != null) {
            // Arrival is now plus the seconds left, in the default zone. For example, 600 s gives
            // a time ten minutes ahead.
            val arrival = DateTimeWithZone.create(
                System.currentTimeMillis() + secondsLeft * 1000L,
                TimeZone.getDefault(),
            )
            // Remaining distance goes through the same unit rounding as the step distance.
            estimate = TravelEstimate.Builder(distanceFor(metersLeft.toDouble()), arrival)
                .setRemainingTimeSeconds(secondsLeft.toLong())
                .build()
        }
        // Invalidates after every non-null update, even when neither field changed.
        invalidate()
    }

    /**
     * Missing road or instruction text becomes an empty string.
     */
    private fun stepFrom(step: StepInfo): Step = Step.Builder()
        .setRoad(step.fullRoadName ?: "")
        .setCue(step.fullInstructionText ?: "")
        .setManeuver(maneuverFrom(step))
        .build()

    private fun maneuverFrom(step: StepInfo): Maneuver {
        val icon = step.maneuverBitmap?.let {
            CarIcon.Builder(IconCompat.createWithBitmap(it)).build()
        }
        // Zero or negative roundabout numbers are dropped.
        val roundaboutNumber = step.roundaboutTurnNumber?.takeIf { it > 0 }
        val angled = ManeuverConverter.getAndroidAutoManeuverType(step.maneuver)

        // If the builder rejects the type, retry without the angle, then as an
        // unknown maneuver without the roundabout number.
        fun build(type: Int, withNumber: Boolean) = Maneuver.Builder(type).apply {
            icon?.let { setIcon(it) }
            if (withNumber) roundaboutNumber?.let { setRoundaboutExitNumber(it) }
        }.build()

        // If the first type is rejected, the type from withoutAngle is tried. If that is also
        // rejected, TYPE_UNKNOWN without a roundabout number is used, and the icon is kept on
        // every attempt.
        return try {
            build(angled, withNumber = true)
        } catch (e: Exception) {
            try {
                build(withoutAngle(angled), withNumber = true)
            } catch (e2: Exception) {
                build(Maneuver.TYPE_UNKNOWN, withNumber = false)
            }
        }
    }

    // Maps the angled maneuver types to their plain forms.
    private fun withoutAngle(type: Int) = when (type) {
        // Only these two values are changed; all other types pass through unchanged.
        Maneuver.TYPE_ROUNDABOUT_ENTER_AND_EXIT_CW_WITH_ANGLE -> Maneuver.TYPE_ROUNDABOUT_ENTER_AND_EXIT_CW
        Maneuver.TYPE_ROUNDABOUT_ENTER_AND_EXIT_CCW_WITH_ANGLE -> Maneuver.TYPE_ROUNDABOUT_ENTER_AND_EXIT_CCW
        else -> type
    }

    // Imperial units in the US, Liberia and Myanmar; metric elsewhere.
    private fun distanceFor(meters: Double): Distance {
        // The choice depends only on the default locale's country code.
        val imperial = setOf("US", "LR", "MM").contains(Locale.getDefault().country)
        if (!imperial) {
            return if (meters >= 1000.0) {
                // Kilometres to one decimal: 1234 m gives round(12.34) = 12, which is 1.2 km.
                Distance.create(Math.round(meters / 100.0) / 10.0, Distance.UNIT_KILOMETERS)
            } else {
                // Metres to the nearest 10: 987 m gives round(98.7) = 99, which is 990 m.
                Distance.create((Math.round(meters / 10.0) * 10).toDouble(), Distance.UNIT_METERS)
            }
        }
        // Short distances in 50 ft steps, otherwise miles to one decimal.
        val miles = meters / 1609.344
        return if (miles < 0.1) {
            // 100 m is 0.062 miles, below 0.1. In feet it is 328.08, /50 = 6.56, rounded to 7,
            // giving 350 ft.
            Distance.create((Math.round(meters * 3.28084 / 50.0) * 50).toDouble(), Distance.UNIT_FEET)
        } else {
            // 5000 m is 3.107 miles, and round(31.07) = 31 gives 3.1 miles.
            Distance.create(Math.round(miles * 10.0) / 10.0, Distance.UNIT_MILES)
        }
    }
}
