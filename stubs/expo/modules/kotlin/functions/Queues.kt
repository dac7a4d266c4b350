/*
 * Stand-in for the Expo modules host (React Native is not served): the queues a function can be
 * bound to with runOnQueue.
 */
package expo.modules.kotlin.functions

enum class Queues { DEFAULT, MAIN }
