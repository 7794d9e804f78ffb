/*
 * Stand-in for LiteAV's TXVodPlayConfig: the player's cache settings (nothing is cached here).
 */
package com.tencent.rtmp

class TXVodPlayConfig {
    var cacheFolderPath: String? = null
    var maxCacheItems = 0
}
