/*
 * Runs plain non-suspending lambdas as coroutines on the IO or Main dispatcher, either after a
 * delay or as an IO step followed by a Main step. Each call builds a fresh scope or uses
 * GlobalScope and keeps no reference to it, so the returned Job or Deferred is the only handle for
 * cancelling or awaiting; ioThread and mainThread return none.
 */
package io.fendetro.ncore.nasync.co

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

fun ioThread(closure: (() -> Unit)) {
    CoroutineScope(Dispatchers.IO).launch {
        closure()
    }
}

fun mainThread(closure: () -> Unit) {
    CoroutineScope(Dispatchers.Main).launch {
        closure()
    }
}

fun delayLaunch(delayMillis: Long, context: CoroutineContext = Dispatchers.Main, block: () -> Unit): Job =
    GlobalScope.launch(context = context) {
        // Cancelling the Job during this suspension skips block, and a zero or negative delay runs
        // it without waiting.
        delay(delayMillis)
        block()
    }

fun delayAsync(delayMillis: Long, context: CoroutineContext = Dispatchers.Main, block: () -> Unit): Deferred<Unit> =
    GlobalScope.async(context = context) {
        delay(delayMillis)
        block()
    }

fun launchMain(block: () -> Unit): Job = CoroutineScope(Dispatchers.Main).launch { block() }

fun launchIO(block: () -> Unit): Job = CoroutineScope(Dispatchers.IO).launch { block() }

fun launchIoMain(ioBlock: () -> Unit, mainBlock: () -> Unit, context: CoroutineContext = Dispatchers.IO): Job =
    CoroutineScope(context = context).launch {
        ioBlock()
        // mainBlock starts only after ioBlock returns, and it is skipped if ioBlock throws.
        withContext(Dispatchers.Main) {
            mainBlock()
        }
    }

fun asyncMain(block: () -> Unit) = CoroutineScope(Dispatchers.Main).async { block() }

fun asyncIO(block: () -> Unit) = CoroutineScope(Dispatchers.IO).async { block() }

fun asyncIoMain(ioBlock: () -> Unit, mainBlock: () -> Unit, context: CoroutineContext = Dispatchers.IO) =
    CoroutineScope(context = context).async {
        ioBlock()
        withContext(Dispatchers.Main) {
            mainBlock()
        }
    }
