/*
 * Holds only a nested Product with a single string pId.
 */
package com.norralio.video.model

class ChooseGoodsBean {

    class Product {
        var pId = ""
    }
}
