/*
 * Checks what the module resolves for JS, reaching it through the same package registration an app
 * uses. Play Games and Play services are driven only through their shared test state. setUp clears
 * PlayGames and rebuilds the context and module before every test, because that state outlives a
 * single test. Each test then picks its case by signing in, installing Play services or removing
 * the activity.
 */
package com.landetor

import android.app.Activity
import android.content.pm.PackageInfo
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.google.android.gms.games.PlayGames
import com.google.android.gms.games.Player
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GooglePlayGamesModuleTest {
    private lateinit var context: ReactApplicationContext
    private lateinit var module: GooglePlayGamesModule

    @Before
    fun setUp() {
        PlayGames.reset()
        PlayGames.totalSteps.putAll(mapOf("first_win" to 1, "ten_wins" to 10))
        context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        context.onHostResume(Robolectric.buildActivity(Activity::class.java).setup().get())
        // single() also checks that the package hands out exactly one module.
        module = GooglePlayGamesPackage().createNativeModules(context).single() as GooglePlayGamesModule
    }

    /** What the call resolves its promise with; it must resolve it exactly once. */
    private fun call(method: (Promise) -> Unit): Any? {
        // Every resolution is collected, so single() throws both when the method never resolves
        // and when it resolves twice.
        val values = mutableListOf<Any?>()
        // WritableMap defines no equals, so it is turned into a HashMap for assertEquals to
        // compare contents.
        method { values += if (it is WritableMap) it.toHashMap() else it }
        return values.single()
    }

    private fun signIn(player: Player = Player("p1", "Ana")): Any? {
        // The account must be set first, because the stub's signIn signs in only when an account
        // exists.
        PlayGames.account = player
        return call(module::signInToGooglePlayGames)
    }

    /**
     * The map shape the module resolves with when sign-in or player data fails.
     */
    private fun error(message: String) = mapOf("isAuthenticated" to false, "error" to message)

    @Test
    fun registersTheModule() {
        assertEquals("GooglePlayGamesModule", module.getName())
        assertEquals("GooglePlayGamesModule is working!", call(module::testModule))
    }

    @Test
    fun playServicesAvailableOnlyWhenInstalled() {
        assertEquals(false, call(module::isGooglePlayServicesAvailable))
        // Robolectric's shadow package manager now knows the Play services package name that the
        // availability check looks up. The result therefore flips from SERVICE_MISSING to SUCCESS.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
        assertEquals(true, call(module::isGooglePlayServicesAvailable))
    }

    @Test
    fun everyCallAnswersWithoutActivity() {
        PlayGames.account = Player("p1", "Ana")
        // Passing null clears the activity. Even with an account present, every method still
        // resolves rather than throwing: the plain checks resolve false, and the player calls
        // resolve the error map.
        context.onHostResume(null)
        assertEquals(false, call(module::isGooglePlayGamesAuthenticated))
        assertEquals(error("No activity available"), call(module::getGooglePlayGamesPlayerData))
        assertEquals(error("No activity available"), call(module::signInToGooglePlayGames))
        assertEquals(false, call { module.reportAchievement("first_win", it) })
        assertEquals(false, call { module.incrementAchievement("ten_wins", 1, it) })
    }

    @Test
    fun signInGivesThePlayer() {
        assertEquals(mapOf("playerId" to "p1", "displayName" to "Ana", "isAuthenticated" to true), signIn())
        assertEquals(
            mapOf("playerId" to "p2", "displayName" to "Google Play Games Player", "isAuthenticated" to true),
            signIn(Player("p2", null)),
        )
    }

    @Test
    fun signInWithoutAccountIsCancelled() {
        // No account was set after the reset, so sign-in leaves the player signed out.
        assertEquals(error("Sign-in was not successful - user may have cancelled"), call(module::signInToGooglePlayGames))
    }

    @Test
    fun authenticationAndPlayerDataFollowSignIn() {
        assertEquals(false, call(module::isGooglePlayGamesAuthenticated))
        assertEquals(error("User not authenticated with Google Play Games"), call(module::getGooglePlayGamesPlayerData))
        signIn()
        assertEquals(true, call(module::isGooglePlayGamesAuthenticated))
        assertEquals(mapOf("playerId" to "p1", "displayName" to "Ana", "isAuthenticated" to true), call(module::getGooglePlayGamesPlayerData))
    }

    @Test
    fun reportAchievementUnlocksOnlyForSignedInPlayer() {
        assertEquals(false, call { module.reportAchievement("first_win", it) })
        signIn()
        assertEquals(true, call { module.reportAchievement("first_win", it) })
        // "unknown" is not in totalSteps, so the unlock task fails and the call resolves false.
        assertEquals(false, call { module.reportAchievement("unknown", it) })
    }

    @Test
    fun incrementAchievementNeedsPositiveSteps() {
        signIn()
        // This resolves true even though 3 of 10 steps leave ten_wins locked, so true reports that
        // the increment went through, not that the achievement unlocked.
        assertEquals(true, call { module.incrementAchievement("ten_wins", 3, it) })
        // Zero steps fail the stub's numSteps < 1 check.
        assertEquals(false, call { module.incrementAchievement("ten_wins", 0, it) })
    }
}
