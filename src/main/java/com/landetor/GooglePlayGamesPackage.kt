/*
 * Gives React Native one new GooglePlayGamesModule bound to the context passed in, and no view
 * managers, because the module puts nothing on screen.
 */
package com.landetor

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * The package an app adds to its React Native package list, so that JS can reach
 * GooglePlayGamesModule.
 */
class GooglePlayGamesPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return listOf(GooglePlayGamesModule(reactContext))
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager> {
        return emptyList()
    }
}
