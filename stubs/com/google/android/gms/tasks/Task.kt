// Stand-in for Google Play services' Task. Its tasks are complete when returned, so a listener
// runs at once.
package com.google.android.gms.tasks

/**
 * Here result is simply null when the task fails. Play services' getResult throws for a failed
 * task.
 */
class Task<T>(val result: T?, val exception: Exception? = null) {
    val isSuccessful: Boolean
        get() = exception == null

    fun addOnCompleteListener(listener: (Task<T>) -> Unit): Task<T> {
        listener(this)
        return this
    }
}
