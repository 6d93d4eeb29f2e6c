/*
 * Receives (needChallenge, msg): a needed challenge calls viewModel.challengePin(); otherwise msg
 * is posted as a failure on baseInfoState, even when empty.
 */
package com.tortalix.mmcp.module.login.model

class CaAuthCodeResultHandler(private val viewModel: LoginViewModel) :
    (Boolean, String) -> Unit {

    override fun invoke(needChallenge: Boolean, msg: String) {
        if (needChallenge) {
            viewModel.challengePin()
            return
        }
        viewModel.baseInfoState.postFail(msg)
    }
}
