/*
 * Runs a suspend block on the IO or Main dispatcher in a new, unreferenced CoroutineScope, so
 * calls return at once and the job can't be cancelled or awaited.
 */
package com.zalmelia.shareitlib

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object CoroutinesManager {
    fun onIOThread(givenFunction : suspend ()->Unit){
        CoroutineScope(Dispatchers.IO).launch {
            givenFunction.invoke()
        }
    }

    fun onMainThread(givenFunction : suspend ()->Unit){
        CoroutineScope(Dispatchers.Main).launch {
            givenFunction.invoke()
        }
    }
}
