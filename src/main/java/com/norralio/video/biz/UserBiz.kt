/*
 * Holds the signed-in user's session: the token drives the login flags and the network
 * interceptor, while profile fields persist through SPUtil delegates. Login writes the token
 * first, and logout clears the fields and WebView cookies.
 */
package com.norralio.video.biz

import a.tlib.LibApp
import a.tlib.utils.SPUtil
import a.tlib.utils.sp
import com.ycbjie.webviewlib.utils.WebkitCookieUtils
import com.norralio.video.model.IMKITBean
import com.norralio.video.model.UserBean
import kotlin.jvm.JvmStatic
import unnamed.Interceptors

object UserBiz {
    //是否刚注册的新用户
    @JvmStatic
    var isNewUser = false

    /**
     * Every assignment also updates isLogin, notLogin, the "sid" preference and
     * Interceptors.token.
     */
    var token: String = sp.getString("sid", "")!!
        set(value) {
            field = value
            isLogin = value.isNotEmpty()
            notLogin = field.isEmpty()
            sp.putString("sid", value)
            Interceptors.token = value
        }

    // The stored token reaches the interceptor at launch as well.
    init {
        Interceptors.token = token
    }

    /**
     * These initializers run after the init block, so both flags reflect the token loaded at
     * start-up.
     */
    var isLogin = token.isNotEmpty()

    var notLogin = token == ""



    //持久化到sp中
    var isAuth by SPUtil("", false)
    var userId by SPUtil("", "")
    var username by SPUtil("", "")
    var nickname by SPUtil("", "")
    var phone by SPUtil("", "")
    var headImg by SPUtil("", "")
    var id_number by SPUtil("", "")                   //身份证号码
    var id_name by SPUtil("", "")                     //身份证名字
    var TXIMUsersig by SPUtil("", "")
    /**
     * Held only in memory, so it is null after a restart until the personal center saves it again.
     */
    @JvmStatic
    var cacheUserBean: UserBean? = null

    //登陆成功后保存用户数据
    @JvmStatic
    fun saveUserInfo(result: UserBean) {
        token=result.token
        userId= result.user_id
        phone= result.mobile
        username= result.username
        nickname= result.nickname
        headImg= result.headimg
        isAuth=result.is_auth
    }

    //个人中心保存
    @JvmStatic
    fun saveUserMineInfo( result: UserBean){
        cacheUserBean= result
        isAuth=result.is_auth
    }

    //退出登录 清除个人数据
    @JvmStatic
    fun cleanUserInfo() {
        token = ""
        userId = ""
        phone = ""
        username = ""
        nickname = ""
        headImg = ""
        id_number = ""
        id_name = ""
        TXIMUsersig = ""
        userId = ""
        isAuth = false
        isLogin = false
        cacheUserBean = null
        WebkitCookieUtils.removeCookie(LibApp.app)
    }

    //设置IM账户登录
    @JvmStatic
    fun setIMAccount(bean: IMKITBean?) {
        // A null bean changes nothing; otherwise the IM values overwrite userId, username and
        // headImg.
        if (bean != null) {
            userId = bean.userID
            TXIMUsersig = bean.userSig
            username = bean.userName
            headImg = bean.userAvatar
        }
    }

}
