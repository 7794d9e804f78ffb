/*
 * Holds a shop's id, name, description, images and phone as Serializable data.
 */
package com.norralio.video.model

import java.io.Serializable

class ShopCodeInfoBean:Serializable {

    var shop_id=0
    var shop_desc=""
    var shop_headimg=""
    var shop_img=""
    var shop_name=""
    var mobile_phone=""
}
