package com.wt.smallprint

import android.app.Application

class Apps : Application() {

    override fun onCreate() {
        super.onCreate()
        apps = this
        val metrics = resources.displayMetrics
        dp = metrics.density
        phoneWidth = metrics.widthPixels
        phoneHeight = metrics.heightPixels
    }

    fun setShowDisconnectTips(show: Boolean) {
        isShowDisconnectTips = show
    }

    /**
     * Screen size and density, for Kotlin callers that name the screen.
     */
    object Screen {
        fun getPhoneWidth(): Int = phoneWidth
        fun getPhoneHeight(): Int = phoneHeight
        fun dp2px(dpValue: Float): Int = Apps.dp2px(dpValue)
    }

    companion object {
        private var apps: Apps? = null
        var dp = 1f
        var phoneWidth = 0
        var phoneHeight = 0
        var isShowDisconnectTips = false

        /** the connected printer; empty when none is connected */
        var mBtAddress = ""
        var mBtName = ""

        fun getApps(): Apps? = apps

        fun dp2px(dpValue: Float): Int = (dpValue * dp + 0.5f).toInt()

        fun isConnected(): Boolean = mBtAddress.isNotEmpty()
    }
}
