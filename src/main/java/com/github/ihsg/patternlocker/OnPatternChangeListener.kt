package com.github.ihsg.patternlocker

/** Told as a pattern is drawn on a [PatternLockerView]: start, each new cell, finish, clear. */
interface OnPatternChangeListener {
    fun onStart(view: PatternLockerView)
    fun onChange(view: PatternLockerView, hitIndexList: List<Int>)
    fun onComplete(view: PatternLockerView, hitIndexList: List<Int>)
    fun onClear(view: PatternLockerView)
}
