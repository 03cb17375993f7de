/*
 * Keeps the app's small flags and values in the private preferences file "fireapp", reading and
 * writing it directly on every property access. All the boolean flags share one property delegate
 * that stores each flag under its own key string and reads an unset flag as false, meaning "not
 * done yet". The @JvmStatic annotations give Java callers static accessors such as setTokenSaved
 * and getLastSeenState.
 */
package com.devlomi.fireapp.utils

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

object PrefsUtils {

    /**
     * The preferences are looked up on each access, so every read or write needs the app context
     * from MyApp to be ready.
     */
    private val prefs: SharedPreferences
        get() = MyApp.getAppContext().getSharedPreferences("fireapp", Context.MODE_PRIVATE)

    /**
     * If a key string is renamed, values saved under the old key are no longer found, and the flag
     * reads false again.
     */
    private class BooleanPref(private val key: String) : ReadWriteProperty<Any, Boolean> {
        override fun getValue(thisRef: Any, property: KProperty<*>) = prefs.getBoolean(key, false)

        // apply updates the in-memory value at once and writes it to disk in the background, so a
        // read right after a set already sees the new value.
        override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) =
                prefs.edit().putBoolean(key, value).apply()
    }

    @JvmStatic
    var isTokenSaved by BooleanPref("token_saved")

    @JvmStatic
    var isContactsSynced by BooleanPref("contacts_synced")

    @JvmStatic
    var isUserDataFetched by BooleanPref("user_data_fetched")

    @JvmStatic
    var isBatteryOptimizationIgnored by BooleanPref("battery_optimization_ignored")

    @JvmStatic
    var isVersionSaved by BooleanPref("version_saved")

    @JvmStatic
    var isCallingServiceStarted by BooleanPref("calling_service_started")

    @JvmStatic
    var isUserRecordSaved by BooleanPref("user_record_saved")

    // LastSeenState of the last presence write that succeeded; 0 before any.
    @JvmStatic
    var lastSeenState: Int
        get() = prefs.getInt("last_seen_state", 0)
        set(value) = prefs.edit().putInt("last_seen_state", value).apply()

    // Base64 thumb of the signed-in user's own photo.
    @JvmStatic
    var myThumbImg: String?
        get() = prefs.getString("my_thumb_img", null)
        set(value) = prefs.edit().putString("my_thumb_img", value).apply()
}
