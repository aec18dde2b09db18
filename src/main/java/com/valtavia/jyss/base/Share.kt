/*
 * Stores and clears the login uid and token in a private preferences file named "share". Every
 * write uses apply(), so it finishes in the background.
 */
package com.valtavia.jyss.base

import android.content.Context

/**
 * The login uid and token, kept in the app's preferences.
 */
class Share {
    companion object {
        private const val NAME = "share"
        private const val UID = "uid"
        private const val TOKEN = "token"
        val BLUETOOTH_LIST = "bluetooth_list"

        private fun prefs(context: Context) = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

        fun saveUid(context: Context, uid: Int) {
            prefs(context).edit().putInt(UID, uid).apply()
        }

        /**
         * Gives 0 when no uid is stored.
         */
        fun getUid(context: Context): Int = prefs(context).getInt(UID, 0)

        fun saveToken(context: Context, token: String?) {
            prefs(context).edit().putString(TOKEN, token).apply()
        }

        /**
         * Gives an empty string when no token is stored.
         */
        fun getToken(context: Context): String = prefs(context).getString(TOKEN, "") ?: ""

        fun clearUidOrToken(context: Context) {
            prefs(context).edit().remove(UID).remove(TOKEN).apply()
        }
    }
}
