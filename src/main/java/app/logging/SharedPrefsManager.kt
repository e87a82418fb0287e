/*
 * Keeps one lazily opened SharedPreferences handle per known file name and offers typed read,
 * write, remove and clear helpers over them. Every helper goes through getPrefs, which opens a
 * file in private mode on first use and returns the cached handle after that. Reads and writes
 * pick the getter or putter by an integer type code and cast the Any value to match. Writes can
 * run on a background executor, and reset shuts that executor down and drops the cached handles so
 * that later calls reopen the files.
 */
package app.logging

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object SharedPrefsManager {
    /**
     * Holds the executor most recently created by writePrefAsync, which reset shuts down.
     */
    private var executor: ExecutorService? = null
    private var commonPrefs: SharedPreferences? = null
    private var masterConfigPrefs: SharedPreferences? = null
    private var multiAdPrefs: SharedPreferences? = null
    private var adSeqAndBlkPrefs: SharedPreferences? = null
    private var imageCachePrefs: SharedPreferences? = null
    private var videoCachePrefs: SharedPreferences? = null

    fun getPrefs(context: Context, prefName: String): SharedPreferences {
        // This local result shadows the commonPrefs field, so the else branch must use
        // this.commonPrefs to reach the cache.
        var commonPrefs: SharedPreferences
        when (prefName) {
            "master_config_pref" -> {
                if (masterConfigPrefs == null) {
                    masterConfigPrefs =
                        context.getSharedPreferences("master_config_pref", Context.MODE_PRIVATE)
                }
                commonPrefs = masterConfigPrefs!!
            }
            "multiad_pref" -> {
                if (multiAdPrefs == null) {
                    multiAdPrefs =
                        context.getSharedPreferences("multiad_pref", Context.MODE_PRIVATE)
                }
                commonPrefs = multiAdPrefs!!
            }
            "ad_seq_and_blk_pref" -> {
                if (adSeqAndBlkPrefs == null) {
                    adSeqAndBlkPrefs =
                        context.getSharedPreferences("ad_seq_and_blk_pref", Context.MODE_PRIVATE)
                }
                commonPrefs = adSeqAndBlkPrefs!!
            }
            "image_cache_pref" -> {
                if (imageCachePrefs == null) {
                    imageCachePrefs =
                        context.getSharedPreferences("image_cache_pref", Context.MODE_PRIVATE)
                }
                commonPrefs = imageCachePrefs!!
            }
            "video_cache_pref" -> {
                if (videoCachePrefs == null) {
                    videoCachePrefs =
                        context.getSharedPreferences("video_cache_pref", Context.MODE_PRIVATE)
                }
                commonPrefs = videoCachePrefs!!
            }
            else -> {
                // Any name not matched above falls back to the common_prefs file, so "foo" and
                // "bar" share one store.
                if (this.commonPrefs == null) {
                    this.commonPrefs =
                        context.getSharedPreferences("common_prefs", Context.MODE_PRIVATE)!!
                }
                commonPrefs = this.commonPrefs!!
            }
        }
        return commonPrefs
    }

    fun clearPrefs(context: Context, prefName: String) {
        val editor = getPrefs(
            context,
            prefName
        ).edit()
        // apply changes the in-memory values at once and persists them to disk in the background.
        editor.clear().apply()
    }

    fun removePref(context: Context, prefName: String, prefKey: String) {
        val editor = getPrefs(
            context,
            prefName
        ).edit()
        editor.remove(prefKey).apply()
    }

    // type: 0 = String, 1 = Int, 2 = Float, 3 = Long, 4 = Boolean
    fun readPref(
        context: Context,
        type: Int,
        prefName: String,
        prefKey: String,
        defaultVal: Any
    ): Any? {
        val prefs =
            getPrefs(context, prefName)
        // defaultVal must match the type code, or the cast throws. For example, type 1 with
        // defaultVal 0 returns the stored Int or 0, and an unknown code such as 5 returns
        // defaultVal without reading.
        return when (type) {
            0 -> prefs.getString(prefKey, defaultVal as String?)
            1 -> prefs.getInt(prefKey, defaultVal as Int)
            3 -> prefs.getLong(prefKey, defaultVal as Long)
            4 -> prefs.getBoolean(prefKey, defaultVal as Boolean)
            2 -> prefs.getFloat(prefKey, defaultVal as Float)
            else -> defaultVal
        }
    }

    private fun writePref(
        context: Context,
        prefName: String,
        type: Int,
        value: Any?,
        prefKey: String
    ) {
        val prefs =
            getPrefs(context, prefName)
        // An unknown type code writes nothing, and a null value passes only for type 0 because the
        // other casts reject null.
        when (type) {
            0 -> prefs.edit().putString(prefKey, value as String?).apply()
            1 -> prefs.edit().putInt(prefKey, value as Int).apply()
            3 -> prefs.edit().putLong(prefKey, value as Long).apply()
            4 -> prefs.edit().putBoolean(prefKey, value as Boolean).apply()
            2 -> prefs.edit().putFloat(prefKey, value as Float).apply()
        }
    }

    fun writePrefAsync(
        context: Context,
        type: Int,
        prefName: String,
        prefKey: String,
        value: Any?
    ) {
        // Each call makes a new single-thread executor and overwrites the field, so only the
        // latest one can be reached by reset.
        executor = Executors.newSingleThreadExecutor()
        val runnableTask = Runnable {
            writePref(
                context,
                prefName,
                type,
                value,
                prefKey
            )
        }
        // The returned Future is discarded, so an exception inside writePref, such as a failed
        // cast, never reaches the caller.
        executor!!.submit(runnableTask)
    }

    fun reset() {
        // shutdownNow interrupts a running write and drops any queued ones on this executor.
        if (executor != null && !executor!!.isShutdown) {
            executor!!.shutdownNow()
        }
        executor = null
        // With the handles cleared, the next getPrefs call reopens each file from the Context it
        // is given.
        commonPrefs = null
        masterConfigPrefs = null
        multiAdPrefs = null
        adSeqAndBlkPrefs = null
        imageCachePrefs = null
        videoCachePrefs = null
    }
}
