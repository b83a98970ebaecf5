package com.vk.voip

/** The calls' status bar item: the state of the call it shows (VoipViewModel.State's ordinal; 0 when none). */
object StatusBarHelper {
    fun getState(): Int = VoipViewModel.getCurrentState().ordinal
}
