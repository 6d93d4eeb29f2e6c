/*
 * Screen whose three buttons drive a BSpeechHelper: one authorizes it with the application, one
 * starts speech input and shows the text it reports, and one stops it.
 */
package com.tortalix.mmcp.module.speech

import android.view.View
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libjsbridge.speech.BSpeechHelper
import com.tortalix.libjsbridge.speech.SpeechHelper
import com.tortalix.mmcp.databinding.ActivitySpeechBinding

class SpeechActivity:BaseActivity<ActivitySpeechBinding>() {
    private val bSpeechHelper = BSpeechHelper()
    override fun bindView() {
        vBinding.init.setOnClickListener {
            bSpeechHelper.auth(application)
        }
        vBinding.speechStart.setOnClickListener {
            bSpeechHelper.startSpeech{
                // setText replaces the content, so each callback overwrites the earlier text
                // rather than appending to it.
                vBinding.content.setText(it)
            }
        }
        vBinding.speechEnd.setOnClickListener {
            bSpeechHelper.stop()
        }
    }

    override val statusView: View
        get() = vBinding.customBar


    override fun onDestroy() {
        super.onDestroy()
        SpeechHelper.destroy()
    }
}
