/*
 * Stand-in for Tencent IM's TIMConversationType: the kind of a conversation.
 */
package com.tencent.imsdk

enum class TIMConversationType { C2C }
