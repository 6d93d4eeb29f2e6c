/*
 * Original text and its translation; both start null with private setters.
 */
package com.tortalix.libbase.base.lanuage

class TranBean {
    var original: String? = null
        private set
    var translation: String? = null
        private set
}
