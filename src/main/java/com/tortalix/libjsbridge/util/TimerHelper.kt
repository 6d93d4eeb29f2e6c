/*
 * Counts elapsed seconds for a speech session with a CountDownTimer that ticks each second and,
 * given a Long.MAX_VALUE duration, in practice never finishes. startTimer replaces any running
 * timer with a fresh count from zero. Pausing only suppresses counting and the callback while
 * ticks keep coming, and release drops both timer and callback.
 */
package com.tortalix.libjsbridge.util

import android.os.CountDownTimer

class TimerHelper {
    private var isPause = false

    private var speechTimer: SpeechTimer? = null
    private var speechTimerCallBack: ((elapsedSeconds:Int) -> Unit)? = null

    /**
     * With no running timer, both forms report zero; e.g. 125 seconds formats as 02:05.
     */
    fun getElapsedSeconds(isFormat: Boolean = false) =
        if (isFormat)
            formatTime(speechTimer?.seconds ?: 0)
        else
            "${speechTimer?.seconds ?: 0}"

    fun pauseTimer() {
        isPause = true
    }

    fun resumeTimer() {
        isPause = false
    }


    fun setSpeechTimerCallback(callback: (elapsedSeconds: Int) -> Unit) {
        speechTimerCallBack = callback
    }

    fun release(){
        stopTimer()
        speechTimerCallBack=null
        speechTimer=null
    }
    fun startTimer() {
        stopTimer()
        speechTimer = SpeechTimer()
        speechTimer?.start()
    }

    fun stopTimer() {
        speechTimer?.cancel()
        speechTimer = null
    }

    fun resetTimer() {
        speechTimer?.reset()
    }


    inner class SpeechTimer : CountDownTimer(Long.MAX_VALUE, 1000L) {
        var seconds = 0

        override fun onTick(millisUntilFinished: Long) {
            //未暂停时累计秒数并回调
            if (!isPause) {
                seconds++
                speechTimerCallBack?.invoke(seconds)
            }
        }

        override fun onFinish() {
        }

        /**
         * Zeroes the count and notifies the callback at once, without restarting the timer.
         */
        fun reset() {
            seconds = 0
            speechTimerCallBack?.invoke(seconds)
        }
    }

    private fun formatTime(seconds: Int): String {
        val minutes = seconds / 60
        val remainingSeconds = seconds % 60
        return String.format("%02d:%02d", minutes, remainingSeconds) // 格式化为 mm:ss
    }

}
