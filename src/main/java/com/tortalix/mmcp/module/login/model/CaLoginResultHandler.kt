/*
 * Receives (needChallenge, msg) and picks one next step: challengePin() when a challenge is
 * needed, postFail when msg is non-empty, and otherwise caAuthCode().
 */
package com.tortalix.mmcp.module.login.model

class CaLoginResultHandler(private val viewModel: LoginViewModel) :
    (Boolean, String) -> Unit {

    override fun invoke(needChallenge: Boolean, msg: String) {
        if (needChallenge) {
            viewModel.challengePin()
            return
        }
        if (msg.isNotEmpty()) {
            viewModel.baseInfoState.postFail(msg)
            return
        }
        viewModel.caAuthCode()
    }
}
