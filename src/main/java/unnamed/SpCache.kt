/*
 * Reads and writes strings, ints and booleans in one private SharedPreferences file, fetched from
 * the application instance. Writes go through apply, so they return before the value reaches disk.
 */
package unnamed

import android.content.Context
import com.garrilix.common.app.App

/** The app's one preferences store. */
object SpCache {
    /**
     * This is a getter, not a stored value, so every call looks up the preferences again through
     * App.instance.
     */
    private val sp get() = App.instance.getSharedPreferences("sp_cache", Context.MODE_PRIVATE)

    /**
     * A missing key reads as an empty string, and the elvis keeps the result non-null.
     */
    fun getString(key: String): String = sp.getString(key, "") ?: ""

    fun putString(key: String, value: String) = sp.edit().putString(key, value).apply()

    fun put(key: String, value: String) = putString(key, value)

    fun getInt(key: String, default: Int) = sp.getInt(key, default)

    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()

    fun getBoolean(key: String, default: Boolean) = sp.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()
}

typealias SpUtil = SpCache
typealias SpUtils = SpCache
