// Stand-in for Google Play Games, the device's sign-in service, which can't run here. It holds
// what the service would: the device's account, whether it is signed in, and the game's
// achievements with what is unlocked and the steps counted. The example and the tests set them.
package com.google.android.gms.games

import android.app.Activity
import com.google.android.gms.tasks.Task

class Player(val playerId: String, val displayName: String?)

class AuthenticationResult(val isAuthenticated: Boolean)

object PlayGames {
    /** The device's Play Games account, or null when it has none. */
    var account: Player? = null
    var signedIn = false
    /** The game's achievements: each id with its total steps, 1 for one that isn't incremental. */
    val totalSteps = mutableMapOf<String, Int>()
    /** Steps counted per achievement; it is unlocked once they reach its total. */
    val steps = mutableMapOf<String, Int>()

    fun reset() {
        account = null
        signedIn = false
        totalSteps.clear()
        steps.clear()
    }

    /**
     * The activity is ignored here, and every call returns a fresh client over the shared state.
     * Play Games ties its clients to the activity.
     */
    @JvmStatic
    fun getGamesSignInClient(activity: Activity) = GamesSignInClient()

    @JvmStatic
    fun getPlayersClient(activity: Activity) = PlayersClient()

    @JvmStatic
    fun getAchievementsClient(activity: Activity) = AchievementsClient()
}

class GamesSignInClient {
    /**
     * This reads the shared flag at once, whereas Play Games checks the account asynchronously.
     */
    fun isAuthenticated(): Task<AuthenticationResult?> = Task(AuthenticationResult(PlayGames.signedIn))

    /** Signs in the device's account; with none it completes as a cancelled flow would. */
    fun signIn(): Task<AuthenticationResult?> {
        PlayGames.signedIn = PlayGames.account != null
        return isAuthenticated()
    }
}

class PlayersClient {
    val currentPlayer: Task<Player?>
        get() = if (PlayGames.signedIn) Task(PlayGames.account) else Task(null, IllegalStateException("Not signed in"))
}

class AchievementsClient {
    fun unlockImmediate(id: String): Task<Unit> {
        val total = PlayGames.totalSteps[id] ?: return Task(null, IllegalArgumentException("Unknown achievement $id"))
        PlayGames.steps[id] = total
        return Task(Unit)
    }

    /** Completes with whether the achievement is unlocked now. */
    fun incrementImmediate(id: String, numSteps: Int): Task<Boolean> {
        val total = PlayGames.totalSteps[id]
        if (total == null || total == 1 || numSteps < 1) {
            return Task(null, IllegalArgumentException("Can't increment $id by $numSteps"))
        }
        val counted = minOf(total, (PlayGames.steps[id] ?: 0) + numSteps)
        PlayGames.steps[id] = counted
        return Task(counted == total)
    }
}
