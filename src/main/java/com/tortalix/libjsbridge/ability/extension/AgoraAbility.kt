/*
 * Claims the winning.joinBoardParams and winning.retractBoard request types, but its handler body
 * is empty, so those requests cause no action and no callback reply.
 */
package com.tortalix.libjsbridge.ability.extension

import com.tortalix.libjsbridge.WebFragment
import com.tortalix.libjsbridge.ability.parent.Ability
import com.tortalix.libjsbridge.jsbridge.CallBackFunction

class AgoraAbility(web: WebFragment) : Ability(web) {
 override fun getType(): Array<String> {
  return arrayOf("winning.joinBoardParams", "winning.retractBoard")
 }

 override fun handler(data: String, type: String, function: CallBackFunction) {
 }
}
