// Stand-in for React Native's Android bridge, the module's host, whose runtime needs native
// libraries that can't run here. It holds only the members the module and its package call.
package com.facebook.react.bridge

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

/** The app's context as React Native hands it to modules; it knows the foreground activity. */
open class ReactApplicationContext(context: Context) : ContextWrapper(context) {
    /** The activity last given to onHostResume, null before. */
    var currentActivity: Activity? = null
        private set

    fun onHostResume(activity: Activity?) {
        currentActivity = activity
    }
}

interface NativeModule {
    fun getName(): String
}

abstract class ReactContextBaseJavaModule(val reactApplicationContext: ReactApplicationContext) : NativeModule {
    val currentActivity: Activity?
        get() = reactApplicationContext.currentActivity
}

/** Marks a method that JS may call. */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class ReactMethod

/** The JS promise of a call; the module only ever resolves it. */
fun interface Promise {
    /**
     * Only resolve exists here. React Native's Promise also has reject overloads.
     */
    fun resolve(value: Any?)
}

/** A map handed back to JS. */
class WritableMap {
    private val values = HashMap<String, Any?>()

    fun putString(key: String, value: String?) {
        values[key] = value
    }

    fun putBoolean(key: String, value: Boolean) {
        values[key] = value
    }

    fun toHashMap(): HashMap<String, Any?> = HashMap(values)
}

object Arguments {
    @JvmStatic
    fun createMap() = WritableMap()
}
