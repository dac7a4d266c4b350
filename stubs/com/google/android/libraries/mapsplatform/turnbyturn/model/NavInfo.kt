/*
 * Stand-in for the Navigation SDK's turn-by-turn model (not served): a navigation update and its
 * step, with the fields TripScreen reads, and the SDK's maneuver codes.
 */
package com.google.android.libraries.mapsplatform.turnbyturn.model

import android.graphics.Bitmap

/**
 * Unlike the Navigation SDK's NavInfo, which also carries the navigation state and the remaining
 * steps, this stub holds only these four values, and each is null unless given.
 */
class NavInfo(
  val currentStep: StepInfo? = null,
  val distanceToCurrentStepMeters: Int? = null,
  val distanceToNextDestinationMeters: Int? = null,
  val timeToNextDestinationSeconds: Int? = null,
)

/**
 * The SDK's StepInfo carries more than these five values, such as the lanes and the step number;
 * this stub holds nothing else.
 */
class StepInfo(
  val maneuver: Int = Maneuver.UNKNOWN,
  val fullRoadName: String? = null,
  val fullInstructionText: String? = null,
  val maneuverBitmap: Bitmap? = null,
  val roundaboutTurnNumber: Int? = null,
)

object Maneuver {
  const val UNKNOWN = 0
  const val DEPART = 1
  const val DESTINATION = 2
  const val DESTINATION_LEFT = 3
  const val DESTINATION_RIGHT = 4
  const val STRAIGHT = 5
  const val TURN_LEFT = 6
  const val TURN_RIGHT = 7
  const val TURN_KEEP_LEFT = 8
  const val TURN_KEEP_RIGHT = 9
  const val TURN_SLIGHT_LEFT = 10
  const val TURN_SLIGHT_RIGHT = 11
  const val TURN_SHARP_LEFT = 12
  const val TURN_SHARP_RIGHT = 13
  const val TURN_U_TURN_CLOCKWISE = 14
  const val TURN_U_TURN_COUNTERCLOCKWISE = 15
  const val MERGE_UNSPECIFIED = 16
  const val MERGE_LEFT = 17
  const val MERGE_RIGHT = 18
  const val FORK_LEFT = 19
  const val FORK_RIGHT = 20
  const val ON_RAMP_UNSPECIFIED = 21
  const val ON_RAMP_LEFT = 22
  const val ON_RAMP_RIGHT = 23
  const val ON_RAMP_KEEP_LEFT = 24
  const val ON_RAMP_KEEP_RIGHT = 25
  const val ON_RAMP_SLIGHT_LEFT = 26
  const val ON_RAMP_SLIGHT_RIGHT = 27
  const val ON_RAMP_SHARP_LEFT = 28
  const val ON_RAMP_SHARP_RIGHT = 29
  const val ON_RAMP_U_TURN_CLOCKWISE = 30
  const val ON_RAMP_U_TURN_COUNTERCLOCKWISE = 31
  const val OFF_RAMP_UNSPECIFIED = 32
  const val OFF_RAMP_LEFT = 33
  const val OFF_RAMP_RIGHT = 34
  const val OFF_RAMP_KEEP_LEFT = 35
  const val OFF_RAMP_KEEP_RIGHT = 36
  const val OFF_RAMP_SLIGHT_LEFT = 37
  const val OFF_RAMP_SLIGHT_RIGHT = 38
  const val OFF_RAMP_SHARP_LEFT = 39
  const val OFF_RAMP_SHARP_RIGHT = 40
  const val OFF_RAMP_U_TURN_CLOCKWISE = 41
  const val OFF_RAMP_U_TURN_COUNTERCLOCKWISE = 42
  const val ROUNDABOUT_CLOCKWISE = 43
  const val ROUNDABOUT_COUNTERCLOCKWISE = 44
  const val ROUNDABOUT_STRAIGHT_CLOCKWISE = 45
  const val ROUNDABOUT_STRAIGHT_COUNTERCLOCKWISE = 46
  const val ROUNDABOUT_LEFT_CLOCKWISE = 47
  const val ROUNDABOUT_LEFT_COUNTERCLOCKWISE = 48
  const val ROUNDABOUT_RIGHT_CLOCKWISE = 49
  const val ROUNDABOUT_RIGHT_COUNTERCLOCKWISE = 50
  const val ROUNDABOUT_SLIGHT_LEFT_CLOCKWISE = 51
  const val ROUNDABOUT_SLIGHT_LEFT_COUNTERCLOCKWISE = 52
  const val ROUNDABOUT_SLIGHT_RIGHT_CLOCKWISE = 53
  const val ROUNDABOUT_SLIGHT_RIGHT_COUNTERCLOCKWISE = 54
  const val ROUNDABOUT_SHARP_LEFT_CLOCKWISE = 55
  const val ROUNDABOUT_SHARP_LEFT_COUNTERCLOCKWISE = 56
  const val ROUNDABOUT_SHARP_RIGHT_CLOCKWISE = 57
  const val ROUNDABOUT_SHARP_RIGHT_COUNTERCLOCKWISE = 58
  const val ROUNDABOUT_U_TURN_CLOCKWISE = 59
  const val ROUNDABOUT_U_TURN_COUNTERCLOCKWISE = 60
  const val ROUNDABOUT_EXIT_CLOCKWISE = 61
  const val ROUNDABOUT_EXIT_COUNTERCLOCKWISE = 62
  const val FERRY_BOAT = 63
  const val FERRY_TRAIN = 64
  const val NAME_CHANGE = 65
}
