/*
 * Stand-in for Tencent IM's TIMOfflinePushSettings: whether offline push is on.
 */
package com.tencent.imsdk

class TIMOfflinePushSettings {
    var isEnabled = false
}
