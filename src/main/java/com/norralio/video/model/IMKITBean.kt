package com.norralio.video.model

/**
 * Carries userAvatar, userName, userSig and userID as read-only strings initialized empty.
 */
class IMKITBean{
        val userAvatar: String = ""
        val userName: String = ""
        val userSig: String = ""
        val userID: String = ""
    }
