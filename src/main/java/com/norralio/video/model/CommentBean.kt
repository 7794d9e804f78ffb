package com.norralio.video.model

import com.chad.library.adapter.base.entity.node.BaseNode

/**
 * A page of the legacy comment list: the comments and, under each, its replies in `child`.
 */
class CommentBean {
    var comment_count = 0
    var list: MutableList<Comment> = mutableListOf()

    class Comment : BaseNode() {
        var id = 0
        var parent_id = 0
        var user_headimg = ""
        var user_name = ""
        var time = ""
        var content = ""
        var status = 0
        var child = CommentBean()

        @Suppress("UNCHECKED_CAST")
        override val childNode: MutableList<BaseNode>
            get() = child.list as MutableList<BaseNode>
    }
}
