/*
 * Bottom dialog with year, month and day wheels. The day wheel is rebuilt whenever the year or
 * month changes, so it always matches that month's length. On finish it formats the date and works
 * out the constellation, hands both to the selectOk callback, then saves them through
 * commitEditInfo. After a successful save it posts "mine_refresh" and closes.
 */
package com.norralio.video.ui.user.dialog

import a.tlib.utils.retrofit.RequestMap
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.utils.setSingClick
import a.tlib.widget.dialog.baseDialog.BaseLDialog
import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.listener.OnItemSelectedListener
import com.contrarywind.view.WheelView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.norralio.video.R
import com.norralio.video.api.newApi
import java.util.Calendar

/**
 * Birthday picker: year, month and day wheels; the constellation follows the picked date and both
 * are saved to the profile.
 */
class BirthAndConstellationSelectDia : BaseLDialog<BirthAndConstellationSelectDia>() {

    companion object {
        fun newInstance() = BirthAndConstellationSelectDia()

        private val CONSTELLATIONS = arrayOf(
            "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座"
        )
        // The first day of the month on which the next sign starts (Jan 20 水瓶座, Feb 19 双鱼座 …).
        private val SIGN_START_DAY = intArrayOf(20, 19, 21, 20, 21, 21, 23, 23, 23, 23, 22, 22)

        /**
         * month is 1 to 12. If the day falls before that month's start day, the month's own sign
         * is used, otherwise the next one. For example, 3/10 gives index 2 (双鱼座), 3/21 gives index
         * 3 (白羊座) and 12/22 gives 12 % 12 = 0 (摩羯座).
         */
        fun constellation(month: Int, day: Int): String =
            CONSTELLATIONS[if (day < SIGN_START_DAY[month - 1]) month - 1 else month % 12]
    }

    override val layoutId = R.layout.dia_birth_constellation_select

    /**
     * Set through selectOk; while it is null, finishing only saves.
     */
    private var select: ((birthday: String, constellation: String) -> Unit)? = null
    /**
     * Runs from 1950 through the current year, fixed when the dialog is constructed.
     */
    private val years = (1950..Calendar.getInstance().get(Calendar.YEAR)).map { it.toString() }
    private val months = (1..12).map { it.toString() }

    init {
        setBottomStyle()
    }

    override fun initView(view: View) {
        val wvYear = view.findViewById<WheelView>(R.id.wheelview_year)
        val wvMonth = view.findViewById<WheelView>(R.id.wheelview_month)
        val wvDay = view.findViewById<WheelView>(R.id.wheelview_day)
        wvYear.adapter = ArrayWheelAdapter(years)
        // Starts on 2000, which lies inside the range whenever the current year is 2000 or later.
        wvYear.currentItem = years.indexOf("2000")
        wvMonth.adapter = ArrayWheelAdapter(months)
        wvMonth.currentItem = 0
        listOf(wvYear, wvMonth, wvDay).forEach { it.setCyclic(false) }
        // One listener serves both the year and month wheels; the day wheel needs none because the
        // day does not change the month's length.
        val resetDays = object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) = fillDays(wvYear, wvMonth, wvDay)
        }
        wvYear.setOnItemSelectedListener(resetDays)
        wvMonth.setOnItemSelectedListener(resetDays)
        // Fills the day wheel once for the initial 2000-01 before any selection happens.
        fillDays(wvYear, wvMonth, wvDay)

        view.findViewById<TextView>(R.id.tv_finish).setSingClick {
            val month = wvMonth.currentItem + 1
            val day = wvDay.currentItem + 1
            // For example, year "2000", month 3 and day 5 give "2000-03-05".
            val birthday = "%s-%02d-%02d".format(years[wvYear.currentItem], month, day)
            val constellation = constellation(month, day)
            // The callback runs before the save and whatever its outcome; the dialog closes only
            // when the save succeeds.
            select?.invoke(birthday, constellation)
            commitUserInfo(birthday, constellation)
        }
        view.findViewById<TextView>(R.id.tv_close).setSingClick { dismiss() }
    }

    private fun fillDays(wvYear: WheelView, wvMonth: WheelView, wvDay: WheelView) {
        val calendar = Calendar.getInstance()
        // Calendar months are 0-based, matching currentItem. Day 1 keeps a short month from
        // rolling over into the next month before getActualMaximum is read.
        calendar.set(years[wvYear.currentItem].toInt(), wvMonth.currentItem, 1)
        val days = (1..calendar.getActualMaximum(Calendar.DAY_OF_MONTH)).map { it.toString() }
        // Keeps the chosen day where possible. For example, index 30 (day 31) moved to February
        // 2001, which has 28 days, clamps to index 27, the 28th.
        val keep = wvDay.currentItem.coerceIn(0, days.size - 1)
        wvDay.adapter = ArrayWheelAdapter(days)
        wvDay.currentItem = keep
    }

    private fun commitUserInfo(birthday: String, constellation: String) {
        val map = RequestMap.create()
            .put("birthday", birthday)
            .put("constellation", constellation)
            .build()
        // Only on success are listeners told to refresh and the dialog closed.
        newApi.commitEditInfo(map).bindMain(this).normalSub {
            LiveEventBus.get<Any?>("mine_refresh").post(null)
            dismiss()
        }
    }

    fun selectOk(select: (birthday: String, constellation: String) -> Unit) {
        this.select = select
    }
}
