package com.norralio.video.model

import a.tlib.base.IRVListBean

import java.io.Serializable

/**
 * Serializable; every field starts non-null, so a freshly built instance holds no null to check.
 */
class MessageBean : Serializable, IRVListBean {

    var push_id = ""
    var push_type = ""       //通知:"task_message"  点赞:"task_like"
    var push_title = ""
    var push_content = ""
    var push_extras_name = ""  //回复传“NewCommentsCont”
    /**
     * Defaults to an empty CommentBean rather than null.
     */
    var push_extras_value = CommentBean() //回复传评论内容

    var comment_id = 0        //评论id
    var content = ""          //内容
    var video_id = ""         //回复传“”
    var nick_name = ""       //昵称
    var head_img = ""        //头像
    var user_id = ""
    var video_cover = ""      //视频封面
    var image = ""            //评论图片

    var is_follow = 0         //是否关注该用户
    var other_is_follow = 0   //评论用户是否关注
    var is_open = false

    var time = 0L

    /**
     * parent_id is a String here, so test it against "0", not 0.
     */
    var parent_id = ""          //0回复用户和视频，非0时，回复评论
    var tips = ""               //审核不通过原因
    var type_name = ""          //整个类型名称
    var branch_name = ""        //分支名称
    var branch = 0                //分支id（1,评论、回复点赞；2，关注；3，评论审核通过；4，评论审核失败；5，保密通知）
    var read_time = ""            //关注之后的时间   （已关注）
    var is_read = 0               //点赞是否查看 1是  2否   (创作中心->我的消息->评论)
    var unread_count = 0          //子评论未读数  (创作中心->我的消息->评论)
    var level_one_fist_id = 0     //评论消息id   （创作中心->我的消息->评论->详情）


    /**
     * Nested, not inner, so it can exist without a MessageBean; its user_id is an Int, unlike the
     * outer String one.
     */
    class CommentBean : Serializable {
        var comment_id = 0
        var video_id = ""
        var user_id = 0
        var content = ""
    }
}
