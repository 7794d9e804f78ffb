/*
 * Models a nested region tree whose nodes show their region_name as the item text in a picker
 * view.
 */
package com.norralio.video.model

import com.contrarywind.interfaces.IPickerViewData

class RegionBean:IPickerViewData {
    var parent_id=0
    var region_id=0
    var region_name=""
    var region_type=""
    var child=ArrayList<RegionBean>()

    override fun getPickerViewText(): String {
        return region_name
    }
}
