/*
 * Builds a React context with a resumed Robolectric activity and gets the module through the
 * package by its JS name. It then seeds the shared PlayGames state with an account and two
 * achievements, and calls each bridge method once, in the order an app would. Sign-in comes before
 * the calls that need a signed-in player, so those calls print successes.
 */
package com.landetor

import android.app.Activity
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.google.android.gms.games.PlayGames
import com.google.android.gms.games.Player
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The example: plays React Native's part, registers the package and calls the module as JS would,
 * printing what each promise resolves with. Run it with `mvn -B test -Dtest=GooglePlayGamesExample`.
 */
@RunWith(RobolectricTestRunner::class)
class GooglePlayGamesExample {
    /**
     * Each call gets its own promise, which prints the call's label next to the value. A
     * WritableMap is printed through toHashMap because the map class defines no text form of its
     * own.
     */
    private fun print(call: String) = Promise { println("$call -> ${if (it is WritableMap) it.toHashMap() else it}") }

    @Test
    fun run() {
        val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        // The module reads the foreground activity from this context. Without this step every call
        // would answer as if no activity were available.
        context.onHostResume(Robolectric.buildActivity(Activity::class.java).setup().get())
        val module = GooglePlayGamesPackage().createNativeModules(context)
            .single { it.getName() == "GooglePlayGamesModule" } as GooglePlayGamesModule

        // PlayGames is one object for the whole process, so it is cleared before it is seeded.
        PlayGames.reset()
        PlayGames.account = Player("player-1", "Ana")
        // first_win has a total of 1 step, so it is a one-shot achievement; ten_wins has 10 steps,
        // so it is incremental. Adding 3 steps leaves ten_wins at 3 of 10, which is still locked.
        PlayGames.totalSteps.putAll(mapOf("first_win" to 1, "ten_wins" to 10))

        module.testModule(print("testModule"))
        module.isGooglePlayServicesAvailable(print("isGooglePlayServicesAvailable"))
        module.signInToGooglePlayGames(print("signInToGooglePlayGames"))
        module.isGooglePlayGamesAuthenticated(print("isGooglePlayGamesAuthenticated"))
        module.getGooglePlayGamesPlayerData(print("getGooglePlayGamesPlayerData"))
        module.reportAchievement("first_win", print("reportAchievement(first_win)"))
        module.incrementAchievement("ten_wins", 3, print("incrementAchievement(ten_wins, 3)"))
    }
}
