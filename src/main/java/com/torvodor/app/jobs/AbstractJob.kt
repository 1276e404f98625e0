package com.torvodor.app.jobs

/**
 * What the background jobs share: the steps of their in-progress and retry bookkeeping.
 */
abstract class AbstractJob private constructor() {
    /**
     * CLEAR_RETRY starts a fresh attempt (in progress, no delay), RETRY grows the retry delay,
     * START marks a job about to be queued, DONE ends it.
     */
    enum class JobState {
        CLEAR_RETRY,
        RETRY,
        START,
        DONE
    }
}
