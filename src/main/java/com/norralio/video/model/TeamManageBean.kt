/*
 * Holds a team summary for a list row: liveness totals with per-star user counts, image strings,
 * and the parent users.
 */
package com.norralio.video.model

import a.tlib.base.IRVListBean

class TeamManageBean : IRVListBean {
    var base_liveness = BaseLiveness()
    var headimg = ""
    var cover_img = ""
    var p_headimg = ""

    var parent = mutableListOf<UserBean>()

    /**
     * Declared as inner classes, so each instance is tied to an enclosing TeamManageBean.
     */
    inner class BaseLiveness {
        var ally_liveness = ""
        var hero_liveness = ""
        var star_user_count = mutableListOf<StarUserCount>()
        var total_liveness = ""
    }

    inner class StarUserCount {
        var id = 0
        var num = 0
        var title = ""
    }
}
