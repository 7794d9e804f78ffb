package com.norralio.video.model

/**
 * One withdrawal of gift income to the balance, with the level it was made at.
 */
class WithdrawBean {
    var withdraw_fee = ""
    var withdraw_time = ""
    var handling_fee = ""
    var handling_rate = ""
    var rank = Rank()

    class Rank {
        var title = ""
    }
}
