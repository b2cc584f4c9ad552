/*
 * Keeps app settings in one private SharedPreferences file and also holds some session values only
 * in memory. init must run with a Context before any persisted property is touched. Each persisted
 * property looks up its key in a Pair of key and default, and falls back to that default when the
 * key is unset. Writes go through the private edit helper, which applies them asynchronously. The
 * plain var fields have no storage behind them and reset whenever the process restarts.
 */
package com.norridor.silvercloud.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.util.Pair
import com.google.android.gms.maps.GoogleMap

/**
 * To access [SharedPreferences]
 */
object AppPreferences {
    /**
     * Name of the preferences file; renaming it leaves earlier saved values unreachable.
     */
    private const val NAME = "silverCloudAndroid"
    /**
     * Bare keys with no default Pair, so their getters return null until a value is stored.
     */
    private const val BIOMETRIC_USER_NAME_KEY = "un_"
    private const val BIOMETRIC_PASSWORD_KEY = "pw_"

    /**
     * MODE_PRIVATE limits the file to this app.
     */
    private const val MODE = Context.MODE_PRIVATE
    /**
     * Reading any persisted property before init throws UninitializedPropertyAccessException.
     */
    private lateinit var preferences: SharedPreferences

    /**
     * Held in memory only; it starts at 0 on every process start.
     */
    var unitsofMeasure: Int = 0
    /**
     * first is the stored key and second is the getter's default. For example, mapType returns
     * GoogleMap.MAP_TYPE_HYBRID until a value is written.
     */
    private val MEMBER_USER_NAME = Pair("MEMBER_USER_NAME", "")
    private val MEMBER_PASSWORD = Pair("MEMBER_PASSWORD", "")
    private val AUTO_CENTER = Pair("AUTO_CENTER", true)
    private val VIEW_TYPE = Pair("VIEW_TYPE", 0)
    private val NUMERIC_KEYBOARD = Pair("NUMERIC_KEYBOARD", false)
    private val MAP_TYPE = Pair("MAP_TYPE", GoogleMap.MAP_TYPE_HYBRID)
    private val CURRENT_LOCATION = Pair("CURRENT_LOCATION", false)
    private val FULL_NAME = Pair("FULL_NAME", "")
    private val EMAIL = Pair("EMAIL", "")
    private val PUSH_TOKEN = Pair("PUSH_TOKEN", "")
    /**
     * The stored key is "LOW_BATTERY", not the constant's name, so any lookup must use that
     * string.
     */
    private val DO_NOT_SHOW_LOW_BATTERY_WARNING = Pair("LOW_BATTERY", false)

    private val TIME_ZONE = Pair("TIME_ZONE", "US/Central")
    /**
     * iconMovement returns 3000 when no value has been stored.
     */
    private val ICON_MOVEMENT = Pair("ICON_MOVEMENT", 3000)
    private val SHOW_VIDEO = Pair("SHOW_VIDEO", true)
    private val DATA_ANALYTICS_CONSENT = Pair("DATA_ANALYTICS_CONSENT", false)
    private val DATA_ANALYTICS_CONSENT_USERINPUT = Pair("DATA_ANALYTICS_CONSENT_USERINPUT", false)

    @JvmField var username_ = ""
    @JvmField var password_ = ""
    @JvmField var name_ = ""
    @JvmField var email_ = ""
    @JvmField var paymentDetails_ = ""
    /**
     * Plain Kotlin properties, so Java callers reach them through generated getters and setters.
     */
    var activeSubscriptions_ = ""
    var pendingDeactivations_ = ""
    var fromMain = ""
    var accountIdx = ""
    var userIdx = ""

    /**
     * Call this once before any persisted property is used, for example at app start. The same
     * name and mode give back the same stored data.
     */
    fun init(context: Context) {
        preferences = context.getSharedPreferences(NAME, MODE)

    }

    /**
     * Each get reads the preferences' in-memory copy, and each set starts a new editor through the
     * helper.
     */
    var showVideo: Boolean
        get() = preferences.getBoolean(SHOW_VIDEO.first, SHOW_VIDEO.second)
        set(value) = preferences.edit {
            it.putBoolean(SHOW_VIDEO.first, value)
        }


    var iconMovement: Int
        get() = preferences.getInt(ICON_MOVEMENT.first, ICON_MOVEMENT.second)
        set(value) = preferences.edit {
            it.putInt(ICON_MOVEMENT.first, value)
        }

    /**
     * The lint warning is silenced because apply runs inside the helper, out of lint's view.
     */
    @set:SuppressLint("CommitPrefEdits")
    var timezone: String?
        get() = preferences.getString(TIME_ZONE.first, TIME_ZONE.second)
        set(value) = preferences.edit {
            it.putString(TIME_ZONE.first, value)
        }

    @set:SuppressLint("CommitPrefEdits")
    var doNotShowlowBatteryWarning: Boolean
        get() = preferences.getBoolean(DO_NOT_SHOW_LOW_BATTERY_WARNING.first, DO_NOT_SHOW_LOW_BATTERY_WARNING.second)
        set(value) = preferences.edit {
            // Storing true turns on the "do not show" setting. The default false means the warning
            // is shown.
            it.putBoolean(DO_NOT_SHOW_LOW_BATTERY_WARNING.first, value)
        }

    @set:SuppressLint("CommitPrefEdits")
    var fullName: String?
        get() = preferences.getString(FULL_NAME.first, FULL_NAME.second)
        set(value) = preferences.edit {
            it.putString(FULL_NAME.first, value)
        }

    @set:SuppressLint("CommitPrefEdits")
    var email: String?
        get() = preferences.getString(EMAIL.first, EMAIL.second)
        set(value) = preferences.edit {
            it.putString(EMAIL.first, value)
        }

    /**
     * Stores the user name.
     */
    @set:SuppressLint("CommitPrefEdits")
    var memberUserName: String?
        get() = preferences.getString(MEMBER_USER_NAME.first, MEMBER_USER_NAME.second)
        set(value) = preferences.edit {
            it.putString(MEMBER_USER_NAME.first, value)
        }

    /**
     * Stores the user consent for data analytics.
     */
    @set:SuppressLint("CommitPrefEdits")
    var dataAnalyticsConsent: Boolean
        get() = preferences.getBoolean(DATA_ANALYTICS_CONSENT.first, DATA_ANALYTICS_CONSENT.second)
        set(value) = preferences.edit {
            it.putBoolean(DATA_ANALYTICS_CONSENT.first, value)
        }

    /**
     * Stores the user input for the data analytics consent.
     */
    @set:SuppressLint("CommitPrefEdits")
    var dataAnalyticsConsentUserInput: Boolean
        get() = preferences.getBoolean(
            DATA_ANALYTICS_CONSENT_USERINPUT.first,
            DATA_ANALYTICS_CONSENT_USERINPUT.second
        )
        set(value) = preferences.edit {
            it.putBoolean(DATA_ANALYTICS_CONSENT_USERINPUT.first, value)
        }

    /**
     * Stores the user name.
     */
    @set:SuppressLint("CommitPrefEdits")
    var biometricUserName: String?
        get() = preferences.getString(BIOMETRIC_USER_NAME_KEY, null)
        set(value) = preferences.edit().putString(BIOMETRIC_USER_NAME_KEY, value).apply()

    /**
     * Stores the password.
     */
    @set:SuppressLint("CommitPrefEdits")
    var biometricPassword: String?
        get() = preferences.getString(BIOMETRIC_PASSWORD_KEY, null)
        set(value) = preferences.edit().putString(BIOMETRIC_PASSWORD_KEY, value).apply()

    /**
     * Stores the password.
     */
    @set:SuppressLint("CommitPrefEdits")
    var memberPassword: String?
        get() = preferences.getString(MEMBER_PASSWORD.first, MEMBER_PASSWORD.second)
        set(value) = preferences.edit {
            // Stored under MEMBER_PASSWORD, a key separate from the biometric pw_ key, so the two
            // values are kept apart.
            it.putString(MEMBER_PASSWORD.first, value)
        }

    /**
     * Stores True/False based on Member choice for if the map auto centers on marker updates
     */
    @set:SuppressLint("CommitPrefEdits")
    var autoCenter: Boolean
        get() = preferences.getBoolean(AUTO_CENTER.first, AUTO_CENTER.second)
        set(value) = preferences.edit {
            it.putBoolean(AUTO_CENTER.first, value)
        }

    /**
     * Stores the selected view type.
     */
    @set:SuppressLint("CommitPrefEdits")
    var viewType: Int
        get() = preferences.getInt(VIEW_TYPE.first, VIEW_TYPE.second)
        set(value) = preferences.edit {
            it.putInt(VIEW_TYPE.first, value)
        }

    /**
     * Stores True/False based on Member choice for the type of keyboard
     */
    @set:SuppressLint("CommitPrefEdits")
    var numericKeyboard: Boolean
        get() = preferences.getBoolean(NUMERIC_KEYBOARD.first, NUMERIC_KEYBOARD.second)
        set(value) = preferences.edit {
            // Defaults to false until the member picks a keyboard type.
            it.putBoolean(NUMERIC_KEYBOARD.first, value)
        }

    /**
     * Stores the selected map type.
     */
    @set:SuppressLint("CommitPrefEdits")
    var mapType: Int
        get() = preferences.getInt(MAP_TYPE.first, MAP_TYPE.second)
        set(value) = preferences.edit {
            it.putInt(MAP_TYPE.first, value)
        }

    /**
     * Stores the current location setting.
     */
    @set:SuppressLint("CommitPrefEdits")
    var currentLocation: Boolean
        get() = preferences.getBoolean(CURRENT_LOCATION.first, CURRENT_LOCATION.second)
        set(value) = preferences.edit {
            it.putBoolean(CURRENT_LOCATION.first, value)
        }

    @set:SuppressLint("CommitPrefEdits")
    var pushToken: String?
        get() = preferences.getString(PUSH_TOKEN.first, PUSH_TOKEN.second)
        set(value) = preferences.edit {
            // A null value deletes the key, and the getter then returns the empty default.
            it.putString(PUSH_TOKEN.first, value)
        }

    /**
     * This member extension wins over the library edit. Inside it, this.edit() with no arguments
     * resolves to SharedPreferences.edit() and returns a fresh Editor.
     */
    private inline fun SharedPreferences.edit(operation: (SharedPreferences.Editor) -> Unit) {
        val editor = this.edit()
        // The lambda only stages changes; nothing is visible to readers until apply runs.
        operation(editor)
        // apply updates the in-memory values at once and writes to disk in the background. It
        // reports no success or failure.
        editor.apply()
    }

}
