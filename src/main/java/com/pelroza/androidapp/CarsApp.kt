/*
 * Application subclass that publishes its own instance in a companion field once the process
 * starts, so code without a Context can read the build type and the shared preferences.
 */
package com.pelroza.androidapp

import android.app.Application
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo

class CarsApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Every getter below dereferences globalApp with !!, so each throws until this assignment
        // has run.
        globalApp = this
    }

    companion object {
        var globalApp: CarsApp? = null
            private set

        /** A build without the debuggable flag is a release build. */
        val isRelease: Boolean
            get() = (globalApp!!.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) == 0

        /** Tags ad requests as test traffic in release builds too. */
        var forceTestJumpstart = false

        /** The settings kept across restarts. */
        val prefs: SharedPreferences
            get() = globalApp!!.getSharedPreferences("cars", MODE_PRIVATE)
    }
}
