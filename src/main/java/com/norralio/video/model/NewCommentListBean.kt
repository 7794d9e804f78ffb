package com.norralio.video.model

import a.tlib.base.IRVListBean

import com.chad.library.adapter.base.entity.node.BaseNode

class NewCommentListBean {

    var comment_count = 0 //评论总数

    var list: MutableList<NewCommentBean> = arrayListOf()

    /**
     * Inner class, so each instance holds a reference to a NewCommentListBean and can only be
     * built through one.
     */
    inner class NewCommentBean : BaseNode(), IRVListBean {

        // Null means this node has no children.
        override var childNode: MutableList<BaseNode>? = null
        var user_id = ""      //用户id
        var appraiser: UserBean? = null     //点评人

        var id = 0            //评论id
        var video_id = ""     //视频id
        var parent_id = 0    //父id   0(表示此条是一级评论）
        // first_level_id is a String while id is an Int, so convert before comparing them.
        var first_level_id = ""      //一级评论id（等于id时 表示此条是一级评论）
        var at_user_id = ""      //"用户id""评论者被@用户id   （表示直接回复用户）
        var to_user_id = ""       //任务点子评论回复用户id
        var content = ""      //评论内容
        var like_num = 0      //点赞数


        var evaluatedPerson: UserBean? = null   //被点评人
        var at_person: MutableList<UserBean>? = null   //被@的人

        var create_time = 0L     //创建时间
        var is_show = ""         /* 是否显示被回复评论 0， */
        var status = ""          /* 是否审核 0待审核 1成功 2失败 默认1 */
        var is_like = 0            //是否点赞
        var is_author = 0        //是否是作者
        var comment_num = 0   //子评论数量
    }

}
