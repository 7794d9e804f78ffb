/*
 * Mutable data holder for a team member row, with valid and invalid counts.
 */
package com.norralio.video.model

import a.tlib.base.IRVListBean

class TeamManageListBean : IRVListBean{
    var created_at : Long = 0
    var invalid_num = 0
    var valid_num = 0
    /**
     * The same type nests here, so one bean can carry child member rows.
     */
    var data = mutableListOf<TeamManageListBean>()
    var base_liveness = ""
    var cover_img = ""
    var headimg = ""
    var mobile_phone = ""
    var nick_name = ""
    var team_base_liveness = "0"
    var user_id = ""
    var user_name = ""

}
