/*
 * Records the running Application in instance during onCreate and builds the Manager on the first
 * getManager call, reusing it afterwards. getManager casts the context's application to App, so it
 * only works when App is the app's Application class.
 */
package com.fendaro.SelfRap

import android.app.Application
import android.content.Context
import com.fendaro.SelfRap.shared_data.manager.Manager
import com.fendaro.SelfRap.shared_data.manager.factory.ManagerFactory

/**
 * The application; holds the one data manager, built on first use.
 */
class App : Application() {
    private var manager: Manager? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        @JvmStatic
        lateinit var instance: App
            private set

        @JvmStatic
        fun getManager(context: Context): Manager? {
            val app = context.applicationContext as App
            return app.manager ?: ManagerFactory.createManager(app).also { app.manager = it }
        }
    }
}
