/*
 * Exercises the car screens end to end. The WayditCar module is called through the Expo host, the
 * session is started on a test car context, and each assertion reads the template the host last
 * took from the screen. Trips and drives go in as JSON through setTrip and setDrive. Taps are sent
 * through click delegates and come back as "type:id" strings gathered by the host's event
 * listener. The main looper is idled after each call, so posted refreshes land before checks.
 * tearDown ends the car lifecycle, clears the drive and nav data, and restores the locale, so
 * shared state does not carry into the next test.
 */
package expo.modules.car

import android.Manifest
import android.content.Intent
import android.os.Looper
import androidx.car.app.CarContext
import androidx.car.app.HandshakeInfo
import androidx.car.app.OnDoneCallback
import androidx.car.app.ScreenManager
import androidx.car.app.constraints.ConstraintManager
import androidx.car.app.model.Action
import androidx.car.app.model.Distance
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.MessageTemplate
import androidx.car.app.model.OnClickDelegate
import androidx.car.app.model.Row
import androidx.car.app.model.Template
import androidx.car.app.navigation.model.Maneuver as CarManeuver
import androidx.car.app.navigation.model.MapWithContentTemplate
import androidx.car.app.navigation.model.MessageInfo
import androidx.car.app.navigation.model.NavigationTemplate
import androidx.car.app.navigation.model.RoutingInfo
import androidx.car.app.testing.SessionController
import androidx.car.app.testing.TestAppManager
import androidx.car.app.testing.TestCarContext
import androidx.car.app.testing.navigation.TestNavigationManager
import androidx.lifecycle.Lifecycle
import com.google.android.gms.maps.GoogleMap
import com.google.android.libraries.mapsplatform.turnbyturn.model.Maneuver
import com.google.android.libraries.mapsplatform.turnbyturn.model.NavInfo
import com.google.android.libraries.mapsplatform.turnbyturn.model.StepInfo
import com.google.android.react.navsdk.NavInfoReceivingService
import expo.modules.kotlin.ExpoHost
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CarTest {
  private val app = RuntimeEnvironment.getApplication()
  private val host = ExpoHost(app).apply { loadConfig() }
  private val events = mutableListOf<String>()
  private val car = TestCarContext.createCarContext(app)
  /**
   * Today's date in the format setTrip reads; a trip dated any other day counts as not loaded.
   */
  private val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
  /**
   * start() sets this, so tearDown only destroys a lifecycle that was moved forward.
   */
  private var started = false
  /**
   * Kept so the tests that switch the default locale to change units can restore it.
   */
  private val locale = Locale.getDefault()

  init {
    // Each event is recorded as type:id; for example, a tap on stop s1 in the default mode gives
    // "done:s1".
    host.eventListener = { _, _, body -> events += "${body!!["type"]}:${body["id"]}" }
  }

  @After
  fun tearDown() {
    if (started) car.lifecycleOwner.registry.currentState = Lifecycle.State.DESTROYED
    host.destroy()
    // CarStore is reached without an instance, so a drive stays in place across tests unless
    // cleared here.
    CarStore.writeDrive(null)
    NavInfoReceivingService.getNavInfoLiveData().value = null
    Locale.setDefault(locale)
    idle()
  }

  /**
   * api is the host's car API level given in the handshake; one test uses 6 to get the list
   * without a map.
   */
  private fun start(api: Int = 7): TripScreen {
    car.updateHandshakeInfo(HandshakeInfo("com.google.android.projection.gearhead", api))
    val created = Robolectric.setupService(WayditCarAppService::class.java).onCreateSession()
    SessionController(created, car, Intent()).moveToState(Lifecycle.State.RESUMED)
    // The car host shows the app: its screens follow the car's lifecycle.
    car.lifecycleOwner.registry.currentState = Lifecycle.State.RESUMED
    started = true
    // After resuming, the top of the stack is the session's first screen.
    return car.getCarService(ScreenManager::class.java).top as TripScreen
  }

  private fun idle() = shadowOf(Looper.getMainLooper()).idle()

  /**
   * Idling after each module call lets the store's listeners refresh the screen before any
   * assertion.
   */
  private fun js(function: String, arg: Any?) {
    host.call("WayditCar", function, arg)
    idle()
  }

  /**
   * Wraps stops in a trip for today at progress 1/3 with a total of 3; extra adds top-level fields
   * such as mode or navPackage.
   */
  private fun trip(stops: String, extra: String = "") =
    js("setTrip", """{"date":"$today","progress":"1/3","total":3,"stops":[$stops]$extra}""")

  private fun stop(id: String, more: String = "") = """{"id":"$id","name":"Stop $id","line":"At $id"$more}"""

  private fun drive(more: String = "") = js("setDrive", """{"id":"s1","name":"Ana"$more}""")

  /** The template the car host took at its last request. */
  private fun shown(): Template = car.getCarService(TestAppManager::class.java).templatesReturned.last().second

  /**
   * Unwraps a map template to its content, so the same helpers read list and message screens with
   * or without a map.
   */
  private fun content() = shown().let { (it as? MapWithContentTemplate)?.contentTemplate ?: it }

  private fun message() = (content() as MessageTemplate).message.toString()

  private fun rows() = (content() as ListTemplate).singleList!!.items.map { it as Row }

  private fun Row.line() = title.toString() + texts.joinToString("") { " / $it" }

  private fun click(delegate: OnClickDelegate?) {
    // The done callback is empty because only delivery of the click matters; idling then lets its
    // effects land.
    delegate!!.sendClick(object : OnDoneCallback {})
    idle()
  }

  private fun actions() = (shown() as NavigationTemplate).actionStrip!!.actions

  private fun nav() = car.getCarService(TestNavigationManager::class.java)

  /** A car host that knows no navigation app: every start of another car app is refused. */
  private fun refuseCarApps(allowUntargeted: Boolean) {
    // Swaps the test context's record of started car apps for a list whose add throws
    // SecurityException, as a refusing host would; with allowUntargeted, intents that name no
    // package are still recorded.
    TestCarContext::class.java.getDeclaredField("mStartCarAppIntents").apply { isAccessible = true }
      .set(car, object : ArrayList<Intent>() {
        override fun add(element: Intent): Boolean =
          if (element.`package` == null && allowUntargeted) super.add(element) else throw SecurityException()
      })
  }

  @Test
  fun moduleFeedsTheStoreAndTheScreenAndTapsComeBackAsEvents() {
    start()
    trip(stop("s1", ""","state":"here""""))
    // The list title joins the day label and the trip's progress with a middle dot.
    assertEquals("Today · 1/3", (content() as ListTemplate).title.toString())
    js("showToast", "Saved")
    assertEquals(listOf<CharSequence>("Saved"), car.getCarService(TestAppManager::class.java).toastsShown)
    click(rows()[0].onClickDelegate)
    assertEquals(listOf("done:s1"), events)
    host.destroy()
    // Destroying the host clears the module instance, so send reports false.
    assertFalse(WayditCarModule.send("done", "s1"))
  }

  @Test
  fun tripListShowsTodaysStopsUpToTheHostsLimit() {
    start()
    trip(stop("s1", ""","state":"here"""") + "," + stop("s2") + "," + stop("s3", ""","line":"""""))
    // The "here" state replaces the line with "Here now"; an empty line gives a row with only a
    // title.
    assertEquals(listOf("Stop s1 / Here now", "Stop s2 / At s2", "Stop s3"), rows().map { it.line() })
    val limit = car.getCarService(ConstraintManager::class.java)
      .getContentLimit(ConstraintManager.CONTENT_LIMIT_TYPE_LIST)
    // Two stops more than the host's list limit are sent, and only the limit is shown.
    trip((1..limit + 2).joinToString(",") { stop("s$it") })
    assertEquals(limit, rows().size)
  }

  @Test
  fun messagesForLockedNotLoadedDoneAndEmptyTrips() {
    start()
    // A locked trip shows its locked label; an empty "today" label still gives the title "Today".
    js("setTrip", """{"date":"$today","locked":true,"labels":{"locked":"Use your phone","today":""}}""")
    assertEquals("Use your phone", message())
    assertEquals("Today", (content() as MessageTemplate).title.toString())
    // A past date and unparsable JSON both give the not-loaded message. An empty stop list with a
    // total of 3 reads as all done; with no total it reads as no stops.
    js("setTrip", """{"date":"2001-01-01","stops":[${stop("s1")}]}""")
    assertEquals("Open Waydit on your phone to load today's trip", message())
    js("setTrip", "not json")
    assertEquals("Open Waydit on your phone to load today's trip", message())
    trip("")
    assertEquals("All done for today", message())
    js("setTrip", """{"date":"$today","stops":[]}""")
    assertEquals("No stops today", message())
  }

  @Test
  fun mapComesWithContentOnlyFromCarApiSeven() {
    // At car API 6 the list appears alone; at 7 it sits inside a MapWithContentTemplate.
    start(6)
    trip(stop("s1"))
    assertTrue(shown() is ListTemplate)
    car.updateHandshakeInfo(HandshakeInfo("com.google.android.projection.gearhead", 7))
    trip(stop("s1"))
    assertTrue(shown() is MapWithContentTemplate)
  }

  @Test
  fun tapInDriveModeSendsGoAndShowsStartingUntilTheDriveOrTimeout() {
    val screen = start()
    screen.onNavigationReady(true)
    // Drive mode with navigation ready: the first tap emits go and marks its row as starting, and
    // the second tap emits nothing while that start is pending.
    trip(stop("s1", ""","lat":40.5,"lng":-3.2""") + "," + stop("s2", ""","lat":1,"lng":2"""), ""","mode":"drive"""")
    click(rows()[0].onClickDelegate)
    click(rows()[1].onClickDelegate)
    assertEquals(listOf("go:s1"), events)
    assertEquals("Stop s1 / At s1 / Starting drive…", rows()[0].line())
    // Moving the clock 20 seconds on with no drive arriving clears the pending line.
    shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.SECONDS)
    assertEquals("Stop s1 / At s1", rows()[0].line())
    click(rows()[0].onClickDelegate)
    // An arriving drive replaces the list with the navigation template; ending it returns the list
    // with no pending line, and drive mode started no other car app.
    drive()
    assertTrue(shown() is NavigationTemplate)
    js("setDrive", null)
    assertEquals("Stop s1 / At s1", rows()[0].line())
    assertTrue(car.startCarAppIntents.isEmpty())
  }

  @Test
  fun otherTapsHandTheStopToANavigationApp() {
    start()
    // Outside drive mode, a tap emits handoff and starts ACTION_NAVIGATE aimed at the trip's
    // navPackage; coordinates become "geo:0,0?q=lat,lng", and an address is URL-encoded into q.
    trip(stop("s1", ""","lat":40.5,"lng":-3.2""") + "," + stop("s2", ""","address":"1 Main St""""),
      ""","navPackage":"com.maps"""")
    click(rows()[0].onClickDelegate)
    val intent = car.startCarAppIntents.single()
    assertEquals(CarContext.ACTION_NAVIGATE, intent.action)
    assertEquals("geo:0,0?q=40.5,-3.2", intent.data.toString())
    assertEquals("com.maps", intent.`package`)
    // When the targeted start is refused, the tap retries without a package; when that is refused
    // too, a toast says no maps app was found. Every tap still emits handoff.
    refuseCarApps(allowUntargeted = true)
    click(rows()[1].onClickDelegate)
    assertEquals("geo:0,0?q=1%20Main%20St", car.startCarAppIntents.single().data.toString())
    refuseCarApps(allowUntargeted = false)
    click(rows()[0].onClickDelegate)
    assertEquals(listOf("handoff:s1", "handoff:s2", "handoff:s1"), events)
    assertEquals(listOf<CharSequence>("No maps app found"),
      car.getCarService(TestAppManager::class.java).toastsShown)
  }

  @Test
  fun driveScreenOffersTheStepsActionsAndArrival() {
    val screen = start()
    drive(""","onMyWay":true,"phone":"+1 555 0100"""")
    // Before navigation is ready, the drive shows a map with content instead of the navigation
    // template.
    assertTrue(shown() is MapWithContentTemplate)
    screen.onNavigationReady(true)
    // With onMyWay and a phone, the drive offers four actions, and the first is "On my way".
    assertEquals("On my way", actions()[0].title.toString())
    assertEquals(4, actions().size)
    click(actions()[0].onClickDelegate)
    click(actions()[1].onClickDelegate)
    // The call action dials the phone as a tel: uri with the number percent-encoded, and it emits
    // no event.
    assertEquals("tel:%2B1%20555%200100", car.startCarAppIntents.single().data.toString())
    click(actions()[3].onClickDelegate)
    assertEquals(listOf("onMyWay:s1", "end:s1"), events)
    drive(""","arrived":true,"canStart":true""")
    // Arrived with canStart gives "Start visit" plus two untitled actions, and the step area shows
    // the arrival message with the drive's name; without canStart, the first action is "Done".
    assertEquals(listOf("Start visit", null, null), actions().map { it.title?.toString() })
    val info = (shown() as NavigationTemplate).navigationInfo as MessageInfo
    assertEquals("You have arrived" to "Ana", info.title.toString() to info.text.toString())
    drive(""","arrived":true""")
    assertEquals("Done", actions()[0].title.toString())
  }

  @Test
  fun navInfoGivesTheStepAndEstimateInLocalUnits() {
    val screen = start()
    screen.onNavigationReady(true)
    drive()
    val live = NavInfoReceivingService.getNavInfoLiveData()
    // Posts a step, its distance in metres, the metres remaining and 600 seconds, then idles so
    // the observer redraws the template.
    fun post(step: StepInfo?, toStep: Int?, left: Int) {
      live.postValue(NavInfo(step, toStep, left, 600))
      idle()
    }
    Locale.setDefault(Locale.UK)
    // In the UK locale, distances under a kilometre round to tens of metres, so 987 m shows as 990
    // m, while 1234 m remaining shows as 1.2 km.
    post(StepInfo(Maneuver.TURN_LEFT, "Main St", "Turn left"), 987, 1234)
    var template = shown() as NavigationTemplate
    val routing = template.navigationInfo as RoutingInfo
    assertEquals(CarManeuver.TYPE_TURN_NORMAL_LEFT, routing.currentStep!!.maneuver!!.type)
    assertEquals("Main St", routing.currentStep!!.road.toString())
    assertEquals(990.0 to Distance.UNIT_METERS, routing.currentDistance!!.let { it.displayDistance to it.displayUnit })
    val estimate = template.destinationTravelEstimate!!
    assertEquals(1.2 to Distance.UNIT_KILOMETERS, estimate.remainingDistance!!.let { it.displayDistance to it.displayUnit })
    assertEquals(600L, estimate.remainingTimeSeconds)
    Locale.setDefault(Locale.US)
    // In the US locale, 100 m (about 328 ft) shows as 350 ft, the nearest 50, and 5000 m shows as
    // 3.1 mi.
    post(StepInfo(Maneuver.ROUNDABOUT_LEFT_CLOCKWISE, roundaboutTurnNumber = 2), 100, 5000)
    template = shown() as NavigationTemplate
    val maneuver = (template.navigationInfo as RoutingInfo).currentStep!!.maneuver!!
    // A clockwise left roundabout maps to enter-and-exit clockwise, and its turn number becomes
    // the exit number.
    assertEquals(CarManeuver.TYPE_ROUNDABOUT_ENTER_AND_EXIT_CW to 2, maneuver.type to maneuver.roundaboutExitNumber)
    assertEquals(350.0 to Distance.UNIT_FEET, (template.navigationInfo as RoutingInfo).currentDistance!!.let { it.displayDistance to it.displayUnit })
    assertEquals(3.1 to Distance.UNIT_MILES, template.destinationTravelEstimate!!.remainingDistance!!.let { it.displayDistance to it.displayUnit })
    // A counter-clockwise roundabout with no turn number, and an unknown code of -1, both map to
    // TYPE_UNKNOWN.
    post(StepInfo(Maneuver.ROUNDABOUT_COUNTERCLOCKWISE), 0, 5000)
    assertEquals(CarManeuver.TYPE_UNKNOWN, ((shown() as NavigationTemplate).navigationInfo as RoutingInfo).currentStep!!.maneuver!!.type)
    assertEquals(CarManeuver.TYPE_UNKNOWN, ManeuverConverter.getAndroidAutoManeuverType(-1))
  }

  @Test
  fun cantVisitSendsTheReasonAndGoesBack() {
    val screen = start()
    screen.onNavigationReady(true)
    drive()
    // With no phone in the drive, the second action opens the can't-visit list; picking a reason
    // emits it and pops back to the trip screen.
    click(actions()[1].onClickDelegate)
    val cantVisit = car.getCarService(ScreenManager::class.java).top
    assertTrue(cantVisit is CantVisitScreen)
    val list = (cantVisit.onGetTemplate() as ListTemplate)
    assertEquals("Can't visit", list.title.toString())
    val choices = list.singleList!!.items.map { it as Row }
    assertEquals(listOf("Another day", "Not home"), choices.map { it.title.toString() })
    click(choices[1].onClickDelegate)
    assertEquals(listOf("notHome:s1"), events)
    assertTrue(car.getCarService(ScreenManager::class.java).top is TripScreen)
  }

  @Test
  fun navigationStateFollowsTheDriveAndTheMapFollowsTheDevice() {
    val screen = start()
    screen.onNavigationReady(true)
    drive()
    // Starting a drive reports navigation started once, and an empty snapshot reports it ended.
    assertEquals(1 to 0, nav().navigationStartedCount to nav().navigationEndedCount)
    js("setDrive", "")
    assertEquals(1 to 1, nav().navigationStartedCount to nav().navigationEndedCount)
    drive()
    // When the host stops navigation, end is emitted for the current stop.
    nav().navigationManagerCallback!!.onStopNavigation()
    assertEquals(listOf("end:s1"), events)
    val map = GoogleMap()
    screen.mGoogleMap = map
    // onMapViewReady turns on my-location only once fine location is granted, and then sets the
    // followed perspective to 0.
    screen.onMapViewReady()
    assertFalse(map.isMyLocationEnabled)
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    screen.onMapViewReady()
    assertTrue(map.isMyLocationEnabled)
    assertEquals(0, map.followedPerspective)
  }
}
