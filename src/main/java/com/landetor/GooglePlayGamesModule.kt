/*
 * A React Native bridge module that exposes Google Play Games Services to JavaScript: checking
 * Play Services, checking and starting sign-in, reading the current player, and unlocking or
 * incrementing achievements. Each exported method takes a Promise and resolves it on success and
 * on failure alike; none calls reject, so callers must inspect the resolved boolean or map.
 * Methods that need an Activity read currentActivity first and then chain asynchronous Play Games
 * Tasks through completion listeners. Sign-in hands its promise on to the player-data method, and
 * both achievement methods check authentication before calling the achievements client.
 */
package com.landetor

import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.games.AuthenticationResult
import com.google.android.gms.games.PlayGames
import com.google.android.gms.games.Player
import com.google.android.gms.tasks.Task

/**
 * Holds no fields of its own; every call fetches fresh clients from PlayGames using the activity
 * current at that moment.
 */
class GooglePlayGamesModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    /**
     * JavaScript finds this module in NativeModules under this exact string, so renaming it breaks
     * the JS side.
     */
    override fun getName(): String {
        return "GooglePlayGamesModule"
    }

    @ReactMethod
    fun testModule(promise: Promise) {
        // Touches no Google API, so it resolving only shows the bridge is registered.
        Log.d("GooglePlayGames", "🧪 Test method called successfully!")
        promise.resolve("GooglePlayGamesModule is working!")
    }

    @ReactMethod
    fun isGooglePlayServicesAvailable(promise: Promise) {
        Log.d("GooglePlayGames", "🔍 Checking Google Play Services availability...")
        
        try {
            val googleApiAvailability = GoogleApiAvailability.getInstance()
            // Returns a ConnectionResult code rather than throwing for a missing or outdated
            // install.
            val resultCode = googleApiAvailability.isGooglePlayServicesAvailable(reactApplicationContext)
            
            // Any code other than SUCCESS resolves false; the specific code is only logged, so JS
            // cannot tell the reasons apart.
            if (resultCode == ConnectionResult.SUCCESS) {
                Log.d("GooglePlayGames", "✅ Google Play Services available")
                promise.resolve(true)
            } else {
                Log.e("GooglePlayGames", "❌ Google Play Services not available. Result code: $resultCode")
                promise.resolve(false)
            }
        } catch (e: Exception) {
            Log.e("GooglePlayGames", "❌ Exception checking Google Play Services", e)
            promise.resolve(false)
        }
    }

    @ReactMethod
    fun isGooglePlayGamesAuthenticated(promise: Promise) {
        Log.d("GooglePlayGames", "🔍 Checking authentication status...")

        // currentActivity is null when no Activity is attached to the React context, and the Play
        // Games clients below need one.
        val activity = currentActivity
        if (activity == null) {
            Log.e("GooglePlayGames", "❌ No current activity available")
            promise.resolve(false)
            return
        }

        try {
            Log.d("GooglePlayGames", "🎮 Creating GamesSignInClient...")
            // The client is bound to this activity, so it is created per call instead of being
            // cached across activities.
            val gamesSignInClient = PlayGames.getGamesSignInClient(activity)
            
            Log.d("GooglePlayGames", "📡 Checking authentication status...")
            // Query authentication status
            gamesSignInClient.isAuthenticated().addOnCompleteListener { task: Task<AuthenticationResult?> ->
                if (task.isSuccessful) {
                    // A successful task with a null result is treated the same as not
                    // authenticated.
                    val isAuthenticated = task.result?.isAuthenticated ?: false
                    Log.d("GooglePlayGames", "✅ Authentication check successful: $isAuthenticated")
                    // The promise resolves from inside the listener, after this method has already
                    // returned.
                    promise.resolve(isAuthenticated)
                } else {
                    Log.e("GooglePlayGames", "❌ Error checking authentication status", task.exception)
                    promise.resolve(false)
                }
            }
        } catch (e: Exception) {
            Log.e("GooglePlayGames", "❌ Exception checking authentication", e)
            promise.resolve(false)
        }
    }

    @ReactMethod
    fun getGooglePlayGamesPlayerData(promise: Promise) {
        // Failure maps always have the shape {isAuthenticated: false, error}, and the success map
        // adds playerId and displayName with isAuthenticated true, so JS branches on
        // isAuthenticated.
        val activity = currentActivity
        if (activity == null) {
            val result = Arguments.createMap()
            result.putBoolean("isAuthenticated", false)
            result.putString("error", "No activity available")
            promise.resolve(result)
            return
        }

        try {
            val gamesSignInClient = PlayGames.getGamesSignInClient(activity)
            
            // Two async steps: confirm authentication, then fetch the current player. A failed
            // auth task and an unauthenticated result both take the else branch below with the
            // same fixed message, and the task exception is not logged there.
            gamesSignInClient.isAuthenticated().addOnCompleteListener { authTask: Task<AuthenticationResult?> ->
                if (authTask.isSuccessful && authTask.result?.isAuthenticated == true) {
                    // User is authenticated, get player data
                    val playersClient = PlayGames.getPlayersClient(activity)
                    playersClient.currentPlayer.addOnCompleteListener { playerTask: Task<Player?> ->
                        if (playerTask.isSuccessful) {
                            val player = playerTask.result
                            val result = Arguments.createMap()
                            result.putString("playerId", player!!.playerId)
                            // Falls back to a generic name when the player has no display name.
                            result.putString("displayName", player.displayName ?: "Google Play Games Player")
                            result.putBoolean("isAuthenticated", true)
                            promise.resolve(result)
                        } else {
                            Log.e("GooglePlayGames", "Error getting player data", playerTask.exception)
                            val result = Arguments.createMap()
                            result.putBoolean("isAuthenticated", false)
                            result.putString("error", "Failed to get player data")
                            promise.resolve(result)
                        }
                    }
                } else {
                    val result = Arguments.createMap()
                    result.putBoolean("isAuthenticated", false)
                    result.putString("error", "User not authenticated with Google Play Games")
                    promise.resolve(result)
                }
            }
        } catch (e: Exception) {
            // This catch only covers the synchronous setup above; exceptions thrown later inside
            // the listeners are not caught here.
            Log.e("GooglePlayGames", "Error getting player data", e)
            val result = Arguments.createMap()
            result.putBoolean("isAuthenticated", false)
            // Exceptions can carry a null message, hence the fallback text.
            result.putString("error", e.message ?: "Unknown error")
            promise.resolve(result)
        }
    }

    @ReactMethod
    fun signInToGooglePlayGames(promise: Promise) {
        Log.d("GooglePlayGames", "🔐 Starting sign-in process...")

        val activity = currentActivity
        if (activity == null) {
            Log.e("GooglePlayGames", "❌ No activity available for sign-in")
            val result = Arguments.createMap()
            result.putBoolean("isAuthenticated", false)
            result.putString("error", "No activity available")
            promise.resolve(result)
            return
        }

        try {
            Log.d("GooglePlayGames", "🎮 Creating GamesSignInClient for sign-in...")
            // Unlike the auth checks above, this asks for an explicit sign-in rather than only
            // querying the existing state.
            val gamesSignInClient = PlayGames.getGamesSignInClient(activity)
            
            Log.d("GooglePlayGames", "📡 Initiating sign-in...")

            gamesSignInClient.signIn().addOnCompleteListener { task: Task<AuthenticationResult?> ->
                if (task.isSuccessful) {
                    Log.d("GooglePlayGames", "✅ Sign-in task completed successfully")
                    val isAuthenticated = task.result?.isAuthenticated ?: false
                    Log.d("GooglePlayGames", "🔍 Authentication result: $isAuthenticated")
                    
                    // On success the same promise is passed to getGooglePlayGamesPlayerData, which
                    // checks authentication again and then resolves it once with the player map.
                    // This method must not resolve it itself on this path.
                    if (isAuthenticated) {
                        Log.d("GooglePlayGames", "✅ User is now authenticated, getting player data...")
                        // Sign-in successful, get player data
                        getGooglePlayGamesPlayerData(promise)
                    } else {
                        Log.e("GooglePlayGames", "❌ Sign-in completed but user not authenticated")
                        val result = Arguments.createMap()
                        result.putBoolean("isAuthenticated", false)
                        // A completed task with isAuthenticated false is reported separately from
                        // a failed task, which carries its own exception message.
                        result.putString("error", "Sign-in was not successful - user may have cancelled")
                        promise.resolve(result)
                    }
                } else {
                    Log.e("GooglePlayGames", "❌ Sign-in task failed", task.exception)
                    val result = Arguments.createMap()
                    result.putBoolean("isAuthenticated", false)
                    // Falls back to a fixed string when the failed task has no exception or the
                    // exception has no message.
                    result.putString("error", task.exception?.message ?: "Sign-in failed")
                    promise.resolve(result)
                }
            }
        } catch (e: Exception) {
            Log.e("GooglePlayGames", "❌ Exception during sign-in", e)
            val result = Arguments.createMap()
            result.putBoolean("isAuthenticated", false)
            result.putString("error", e.message ?: "Unknown error")
            promise.resolve(result)
        }
    }

    @ReactMethod
    fun reportAchievement(id: String, promise: Promise) {
        // Resolves a plain false rather than an error map, matching the boolean results of the
        // achievement methods.
        val activity = currentActivity ?: run {
            promise.resolve(false); return
        }
        Log.d("GooglePlayGames", "Going to report acievement")
        try {
            val gamesSignInClient = PlayGames.getGamesSignInClient(activity)

            // Unlocking is attempted only after a successful check that reports authenticated;
            // otherwise it resolves false without logging.
            gamesSignInClient.isAuthenticated().addOnCompleteListener { authTask ->
                if (!authTask.isSuccessful || authTask.result?.isAuthenticated != true) {
                    promise.resolve(false); return@addOnCompleteListener
                }
                // This inner try is needed because the outer try has already exited by the time
                // this listener runs, so it cannot catch exceptions thrown here.
                try {
                    // The promise resolves true only after the unlock task itself reports success;
                    // an unknown id surfaces as a failed task, not an exception here.
                    PlayGames.getAchievementsClient(activity)
                        .unlockImmediate(id)
                        .addOnCompleteListener { t ->
                            if (t.isSuccessful) {
                                Log.d("GooglePlayGames", "✅ unlock($id) ok")
                                promise.resolve(true)
                            } else {
                                Log.e("GooglePlayGames", "❌ unlock($id) failed", t.exception)
                                promise.resolve(false)
                            }
                        }
                } catch (e: Exception) {
                    Log.e("GooglePlayGames", "❌ unlock($id) exception", e)
                    promise.resolve(false)
                }
            }
        } catch (e: Exception) {
            // Reached only for exceptions during client creation or listener registration, before
            // any task completes.
            Log.e("GooglePlayGames", "❌ reportAchievement exception", e)
            promise.resolve(false)
        }

    }

    @ReactMethod
    fun incrementAchievement(id: String, steps: Int, promise: Promise) {
        val activity = currentActivity ?: run {
            promise.resolve(false); return
        }
        try {
            val gamesSignInClient = PlayGames.getGamesSignInClient(activity)
            // Same gating as reportAchievement: a failed or unauthenticated check resolves false
            // before the achievements client is touched.
            gamesSignInClient.isAuthenticated().addOnCompleteListener { authTask ->
                if (!authTask.isSuccessful || authTask.result?.isAuthenticated != true) {
                    promise.resolve(false); return@addOnCompleteListener
                }
                try {
                    // steps is passed through unchecked, so zero or negative counts reach the API
                    // as given, and any error comes back as a failed task resolving false.
                    PlayGames.getAchievementsClient(activity)
                        .incrementImmediate(id, steps)
                        .addOnCompleteListener { t ->
                            if (t.isSuccessful) {
                                Log.d("GooglePlayGames", "✅ increment($id, $steps) ok")
                                promise.resolve(true)
                            } else {
                                Log.e("GooglePlayGames", "❌ increment($id, $steps) failed", t.exception)
                                promise.resolve(false)
                            }
                        }
                } catch (e: Exception) {
                    Log.e("GooglePlayGames", "❌ increment($id, $steps) exception", e)
                    promise.resolve(false)
                }
            }
        } catch (e: Exception) {
            // Like the other outer catches, it covers only synchronous setup; failures inside the
            // listeners are handled by the inner try and the task checks.
            Log.e("GooglePlayGames", "❌ incrementAchievement exception", e)
            promise.resolve(false)
        }

    }
}
