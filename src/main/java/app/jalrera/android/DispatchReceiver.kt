/*
 * Routes one broadcast to one of several targets chosen by the kind given at construction. Kind 0
 * treats the target as a PhotoSharingService, kind 1 calls h on it, and any other kind treats it
 * as a BroadcastConstraintTracker whose trackerKind picks the charging, battery or storage actions to watch.
 * Each path maps a recognised action to a boolean state and ignores every other action.
 */
package app.jalrera.android

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import constraints.BatteryLogTag
import constraints.ChargingLogTag
import constraints.BroadcastConstraintTracker
import constraints.StorageLogTag
import androidx.work.Logger

/**
 * The target is stored untyped and cast in onReceive, so its real type must match kind; a mismatch
 * fails with a ClassCastException on the first broadcast.
 */
class DispatchReceiver(
    val target: Any,
    val kind: Int,
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (kind) {
            0 -> {
                val service = target as PhotoSharingService
                val session = service.session
                // Sharing survives only when a session exists, allows keeping while locked, has
                // started, and is neither ended nor closing; failing any one of these ends it.
                if (session == null || !session.request.keepWhileLocked || !session.started || session.ended || session.closing) {
                    service.endSharing("Photo access ended when the phone locked")
                }
            }
            1 -> (target as androidx.fragment.app.j_2).h()
            else -> {
                val tracker = target as BroadcastConstraintTracker
                when (tracker.trackerKind) {
                    0 -> {
                        // A broadcast without an action returns before logging, so it changes no
                        // state.
                        val action = intent.action ?: return
                        Logger.get().debug(ChargingLogTag.TAG, "Received $action")
                        when (action) {
                            "android.intent.action.ACTION_POWER_DISCONNECTED" -> tracker.setState(false)
                            "android.os.action.DISCHARGING" -> tracker.setState(false)
                            "android.os.action.CHARGING" -> tracker.setState(true)
                            "android.intent.action.ACTION_POWER_CONNECTED" -> tracker.setState(true)
                        }
                    }
                    1 -> {
                        if (intent.action == null) {
                            return
                        }
                        Logger.get().debug(BatteryLogTag.TAG, "Received " + intent.action)
                        when (intent.action) {
                            "android.intent.action.BATTERY_LOW" -> tracker.setState(false)
                            "android.intent.action.BATTERY_OKAY" -> tracker.setState(true)
                        }
                    }
                    else -> {
                        if (intent.action == null) {
                            return
                        }
                        Logger.get().debug(StorageLogTag.TAG, "Received " + intent.action)
                        when (intent.action) {
                            "android.intent.action.DEVICE_STORAGE_OK" -> tracker.setState(true)
                            "android.intent.action.DEVICE_STORAGE_LOW" -> tracker.setState(false)
                        }
                    }
                }
            }
        }
    }
}
