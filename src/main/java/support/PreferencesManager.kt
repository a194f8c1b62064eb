package support

import android.content.SharedPreferences

/**
 * Holds the application's preferences once PWApplication has set them.
 */
class PreferencesManager private constructor() {

    /**
     * Null until setPreferences runs. A later call replaces the stored instance.
     */
    private var preferences: SharedPreferences? = null

    fun setPreferences(preferences: SharedPreferences) {
        this.preferences = preferences
    }

    companion object {
        /**
         * Created eagerly with the class, so every caller shares this one instance.
         */
        private val instance = PreferencesManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
