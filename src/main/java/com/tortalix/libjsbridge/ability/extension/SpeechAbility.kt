/*
 * Handles a JavaScript bridge request by checking audio permission and then showing a bottom sheet
 * with a press-and-hold speech button. Pressing it starts recognition through the speech helper
 * and the volume animation, and releasing or cancelling stops recognition. When text arrives, the
 * dialog closes and the stored callback receives JSON with the text under "text". The binding and
 * dialog are built lazily on first show. The helper is authorised in initState and destroyed in
 * clearState, which also drops the callback.
 */
package com.tortalix.libjsbridge.ability.extension

import android.annotation.SuppressLint
import android.graphics.drawable.AnimationDrawable
import android.view.MotionEvent
import android.view.View
import cn.ixsatro.bottomdialog.BottomDialog
import cn.ixsatro.bottomdialog.builder.BottomDialogBuilder
import cn.ixsatro.bottomdialog.interfaces.ContentBuilder
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libjsbridge.WebFragment
import com.tortalix.libjsbridge.ability.parent.Ability
import com.tortalix.libjsbridge.databinding.LayoutSpeechBinding
import com.tortalix.libjsbridge.jsbridge.CallBackFunction
import com.tortalix.libjsbridge.speech.BSpeechHelper
import com.tortalix.libjsbridge.speech.ISpeech
import com.tortalix.libjsbridge.util.checkAudioPermission

@SuppressLint("ClickableViewAccessibility")
class SpeechAbility(web: WebFragment) : Ability(web) {
    /**
     * This is replaced on each show, so a newer request takes over from an unanswered older one.
     */
    private var mFunction: CallBackFunction? = null

    private val speechHelper: ISpeech by lazy {
        BSpeechHelper()
    }

    private val layoutSpeechBinding: LayoutSpeechBinding by lazy {
        LayoutSpeechBinding.inflate(web.fragmentLayoutInflater).also {
            // The listener returns true for every event, consuming them all. For that reason
            // isPressed is set by hand to drive the button's pressed look.
            it.speech.setOnTouchListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        it.speech.isPressed = true
                        (it.volume.background as AnimationDrawable).start()
                        speechHelper.startSpeech(::onSpeechText)
                    }

                    MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                        it.speech.isPressed = false
                        speechHelper.stop()
                    }

                    else -> {

                    }
                }
                return@setOnTouchListener true
            }
        }
    }

    private val dialog: BottomDialog by lazy {
        BottomDialog.builder(web.requireActivity()) {
            configureDialog()
        }.also {
            // This stops the volume animation however the dialog closes, whether on recognised
            // text or by the user.
            it.setOnDismissListener {
                (layoutSpeechBinding.volume.background as AnimationDrawable).stop()
            }
        }
    }

    private fun BottomDialogBuilder.configureDialog() {
        setPeekHeightProportion(0.4f)
        setExpandable(false)
        content(object : ContentBuilder() {
            // This supplies the already inflated root view, so the lazily built binding and its
            // touch listener are the sheet's content.
            override fun getLayoutRes(): Any = layoutSpeechBinding.root

            override fun updateContent(type: Int, data: Any?) {
            }

            override fun init(view: View) {
            }
        })
    }


    private fun onSpeechText(text: String) {
        dialog.dismiss()
        // After clearState the callback is null, so late text only closes the dialog.
        mFunction?.onCallBack(mapOf("text" to text).toJson())
    }


    private fun requestAudioAndShow(f: CallBackFunction) {
        web.baseActivity.checkAudioPermission {
            // The dialog appears only once the permission check invokes this block.
            showDialog(f)
        }
    }

    private fun showDialog(f: CallBackFunction) {
        mFunction = f
        dialog.show()
    }

    override fun clearState() {
        super.clearState()
        speechHelper.destroy()
        mFunction = null
    }

    override fun getType(): Any {
        return "winning.speech"
    }

    override fun handler(data: String, type: String, function: CallBackFunction) {
        // With no attached activity the request is ignored and the callback is never called.
        web.activity?.runOnUiThread {
            requestAudioAndShow(function)
        }
    }

    override fun initState() {
        super.initState()
        speechHelper.auth(web.requireActivity().application)
    }
}
