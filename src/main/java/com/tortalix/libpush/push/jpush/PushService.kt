/*
 * Empty JCommonService subclass that adds no behaviour of its own.
 */
package com.tortalix.libpush.push.jpush

import cn.jpush.android.service.JCommonService

class PushService : JCommonService()
