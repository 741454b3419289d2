/*
 * Runs a worker as a suspend lambda with two behaviours chosen by caseIndex. Case 1 is the outer
 * step: it runs a case-0 lambda on worker.workerContext through withContext, turns the outcome
 * into a WorkerResult and records it with a WorkResultHandler inside a database transaction. Case
 * 0 only calls worker.runWorker. resumeState records whether the lambda has already suspended, so
 * a resumed call goes straight to reading the delivered result.
 */
package unnamed

import java.util.concurrent.CancellationException

class WorkerWrapperSuspendLambda(@JvmField val worker: WorkerWrapperState, completion: Continuation?, @JvmField val caseIndex: Int) : ContinuationImpl2(2, completion), Function2 {
    @JvmField
    var resumeState: Int = 0

    override fun invoke(o: Any?, o1: Any?): Any? {
        val lh1 = o as CoroutineScope?
        val rg1 = o1 as Continuation?
        return (create(rg1, lh1) as WorkerWrapperSuspendLambda).invokeSuspend(UnitValue.instance)
    }

    /**
     * The new lambda copies the worker and the case but starts with resumeState 0; the receiver o
     * is ignored.
     */
    override fun create(rg1: Continuation?, o: Any?): Continuation {
        return when (caseIndex) {
            0 -> WorkerWrapperSuspendLambda(worker, rg1, 0)
            else -> WorkerWrapperSuspendLambda(worker, rg1, 1)
        }
    }

    override fun invokeSuspend(lm: Any?): Any? {
        when (caseIndex) {
            0 -> when (resumeState) {
                0 -> {
                    CoroutineHelpers.throwOnFailure(lm)
                    // The state is set to 1 before runWorker, so that after a suspension the
                    // resume returns the delivered value.
                    resumeState = 1
                    val oC = this.worker.runWorker(this)
                    return oC
                }
                1 -> {
                    CoroutineHelpers.throwOnFailure(lm)
                    return lm
                }
                else -> {
                    Logger2.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
            }
            else -> {
                val state = this.resumeState
                var result = lm
                if (state != 0) {
                    if (state != 1) {
                        Logger2.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                } else {
                    CoroutineHelpers.throwOnFailure(result)
                }
                // WorkerException ends in a stopped result carrying its reason.
                // CancellationException and any other throwable ask for a retry, and the latter is
                // also logged. A failure delivered on resume is rethrown inside the try, so it is
                // mapped the same way.
                val ovU: WorkerResult = try {
                    if (state != 0) {
                        CoroutineHelpers.throwOnFailure(result)
                    } else {
                        val ov = this.worker.workerContext
                        val poVar = WorkerWrapperSuspendLambda(this.worker, null, 0)
                        this.resumeState = 1
                        result = CoroutineHelpers.withContext(ov, poVar, this)
                        if (result === CoroutineSingletons.COROUTINE_SUSPENDED) {
                            return result
                        }
                    }
                    result as WorkerResult
                } catch (e: WorkerException) {
                    WorkerResultStopped(e.reason)
                } catch (e2: CancellationException) {
                    WorkerResultRetry()
                } catch (th: Throwable) {
                    Logger.get().error(WorkerWrapperTag.tag, "Unexpected error in WorkerWrapper", th)
                    WorkerResultRetry()
                }
                // The result handler runs inside a database transaction, and its return value
                // becomes the lambda's result.
                return this.worker.workDatabase.runInTransaction(WorkResultHandler(ovU, this.worker))
            }
        }
    }
}
