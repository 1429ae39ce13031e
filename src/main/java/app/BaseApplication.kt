package app

import android.app.Application

/** The base of the app's application class. */
open class BaseApplication : Application()
