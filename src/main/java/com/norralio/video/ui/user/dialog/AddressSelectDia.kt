/*
 * A bottom-styled dialog lets the user pick a province, city and district on three linked wheels,
 * filled from a JSON file bundled in the app's assets, and then reports and submits the choice.
 * initView first builds three parallel lists from that file through getJson, parseData and
 * initJsonData. It then binds the wheel adapters, whose listeners rebuild the lower wheels when an
 * upper wheel moves. Tapping finish reads the three wheel positions, passes the joined names to
 * the callback given to selectOk, and sends the matching region ids to the server.
 */
package com.norralio.video.ui.user.dialog

import a.tlib.utils.ToastUtil
import a.tlib.utils.retrofit.RequestMap
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.utils.setSingClick
import a.tlib.widget.dialog.baseDialog.BaseLDialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.listener.OnItemSelectedListener
import com.contrarywind.view.WheelView
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.norralio.video.R
import com.norralio.video.api.newApi
import com.norralio.video.model.RegionBean
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import org.json.JSONArray

class AddressSelectDia : BaseLDialog<AddressSelectDia>() {

    override val layoutId: Int = R.layout.dia_address_select

    /**
     * Set only through selectOk; while it is null, tapping finish still submits the ids but
     * reports no text.
     */
    private var address: ((result: String) -> Unit)? = null

    /**
     * Parallel to provinceList: cityList[i] holds the cities of province i, and districtList[i][j] holds the
     * districts of city j in province i, so one set of wheel indexes addresses all three.
     */
    var provinceList = ArrayList<RegionBean>()
    var cityList = ArrayList<ArrayList<RegionBean>>()
    var districtList = ArrayList<ArrayList<ArrayList<RegionBean>>>()


    override fun initView(view: View) {

        // Must run before the adapters below, which index cityList[0] and districtList[0][0]; those
        // throw if the asset is empty or the first province has no cities.
        initJsonData()

        this.view!!.apply {

            findViewById<WheelView>(R.id.wheelview_province).adapter = ArrayWheelAdapter(provinceList)
            findViewById<WheelView>(R.id.wheelview_province).currentItem = 0
            findViewById<WheelView>(R.id.wheelview_province).setCyclic(false)
            findViewById<WheelView>(R.id.wheelview_province).setOnItemSelectedListener(object : OnItemSelectedListener {
                // The city and district wheels are reset to 0, so the district list is always that
                // of the new province's first city.
                override fun onItemSelected(index: Int) {
                    this@AddressSelectDia.view!!.findViewById<WheelView>(R.id.wheelview_city).adapter = ArrayWheelAdapter(cityList[index])
                    this@AddressSelectDia.view!!.findViewById<WheelView>(R.id.wheelview_city).currentItem = 0
                    this@AddressSelectDia.view!!.findViewById<WheelView>(R.id.wheelview_region).adapter = ArrayWheelAdapter(districtList[index][this@AddressSelectDia.view!!.findViewById<WheelView>(R.id.wheelview_city).currentItem])
                    this@AddressSelectDia.view!!.findViewById<WheelView>(R.id.wheelview_region).currentItem = 0
                }

            })

            findViewById<WheelView>(R.id.wheelview_city).adapter = ArrayWheelAdapter(cityList[0])
            findViewById<WheelView>(R.id.wheelview_city).currentItem = 0
            findViewById<WheelView>(R.id.wheelview_city).setCyclic(false)
            findViewById<WheelView>(R.id.wheelview_city).setOnItemSelectedListener(object : OnItemSelectedListener {
                override fun onItemSelected(index: Int) {
                    // Pairs the province wheel's current position with the chosen city index; for
                    // example, province 2 and city 4 load districtList[2][4].
                    this@AddressSelectDia.view!!.findViewById<WheelView>(R.id.wheelview_region).adapter = ArrayWheelAdapter(districtList[this@AddressSelectDia.view!!.findViewById<WheelView>(R.id.wheelview_province).currentItem][index])
                    this@AddressSelectDia.view!!.findViewById<WheelView>(R.id.wheelview_region).currentItem = 0
                }

            })

            findViewById<WheelView>(R.id.wheelview_region).adapter = ArrayWheelAdapter(districtList[0][0])
            findViewById<WheelView>(R.id.wheelview_region).currentItem = 0
            findViewById<WheelView>(R.id.wheelview_region).setCyclic(false)
        }

        setClick()
    }

    /**
     * Sends the chosen ids as form values and dismisses on a successful response, so this path and
     * the finish handler can both call dismiss.
     */
    private fun commitUserInfo(province: String, city: String, district: String) {
        val params = RequestMap.create()
            .put("province", province)
            .put("city", city)
            .put("district", district)
            .build()
        newApi.commitEditInfo(params).bindMain(this).normalSub({
            dismiss()
        })
    }


    private fun setClick() {
        view!!.apply {
            findViewById<TextView>(R.id.tv_finish).setSingClick {
                ToastUtil.normal("完成")
                // The same three wheel positions index all three parallel lists, so the ids and
                // the names below describe one consistent province, city and district path.
                val provinceId = provinceList[view!!.findViewById<WheelView>(R.id.wheelview_province).currentItem].region_id
                val cityId = cityList[view!!.findViewById<WheelView>(R.id.wheelview_province).currentItem][view!!.findViewById<WheelView>(R.id.wheelview_city).currentItem].region_id
                val districtId = districtList[view!!.findViewById<WheelView>(R.id.wheelview_province).currentItem][view!!.findViewById<WheelView>(R.id.wheelview_city).currentItem][view!!.findViewById<WheelView>(R.id.wheelview_region).currentItem].region_id
                // The callback receives the three names joined by single spaces, in province,
                // city, district order.
                address?.invoke("${provinceList[view!!.findViewById<WheelView>(R.id.wheelview_province).currentItem].region_name} ${cityList[view!!.findViewById<WheelView>(R.id.wheelview_province).currentItem][view!!.findViewById<WheelView>(R.id.wheelview_city).currentItem].region_name} ${districtList[view!!.findViewById<WheelView>(R.id.wheelview_province).currentItem][view!!.findViewById<WheelView>(R.id.wheelview_city).currentItem][view!!.findViewById<WheelView>(R.id.wheelview_region).currentItem].region_name}")
                commitUserInfo(provinceId.toString(), cityId.toString(), districtId.toString())
                // The dialog is dismissed at once, without waiting for the request started just
                // above to finish.
                dismiss()
            }
            findViewById<TextView>(R.id.tv_close).setSingClick {
                ToastUtil.normal("取消")
                dismiss()
            }
        }
    }

    /**
     * Stores the callback that the finish handler reads at click time, so it must be registered
     * before the user taps finish.
     */
    fun selectOk(address: (result: String) -> Unit) {
        this.address = address
    }

    /**
     * Applied in the initializer, so every instance, including those from newInstance, gets the
     * bottom style before it is shown.
     */
    init {
        setBottomStyle()
    }


    /**
     * Uses a black navigation bar with light icons, and lets the library adjust the icons for dark
     * mode.
     */
    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .navigationBarColor(R.color.black)
            .navigationBarDarkIcon(false)
            .autoNavigationBarDarkModeEnable(true).init()
    }

    /**
     * Copies each province's child list into cityList and each city's child list into
     * districtList, keeping their indexes aligned; a province with no cities still adds an empty
     * entry, so later provinces keep their positions.
     */
    private fun initJsonData() {

        provinceList = parseData(getJson(mContext, "province.json"))

        for (i in 0 until provinceList.size) {
            val cities = ArrayList<RegionBean>()
            val provinceDistricts = ArrayList<ArrayList<RegionBean>>()
            for (j in 0 until provinceList[i].child.size) {
                cities.add(provinceList[i].child[j])
                val districts = ArrayList<RegionBean>()
                districts.addAll(provinceList[i].child[j].child)
                provinceDistricts.add(districts)
            }
            cityList.add(cities)
            districtList.add(provinceDistricts)
        }
    }

    /**
     * 获取assets中json文件的内容
     *
     * @param context
     * @param fileName 文件名
     * @return 所有内容
     * */
    fun getJson(context: Context, fileName: String): String {
        // Lines are concatenated without separators, which leaves JSON content unchanged because
        // line breaks between tokens carry no meaning.
        val stringBuilder = StringBuilder()
        try {
            val assetManager = context.assets
            val bf = BufferedReader(InputStreamReader(assetManager.open(fileName)))
            var line: String?
            while (true) {
                // readLine returns null at the end of the stream, and that null ends the loop.
                line = bf.readLine() ?: break
                stringBuilder.append(line)
            }
            bf.close()
        } catch (e: IOException) {
            // On a read failure the text read so far is returned, possibly empty, and parseData
            // then yields an empty list.
            e.printStackTrace()
        }
        return stringBuilder.toString()
    }

    /**
     * 解析数据
     *
     * @param result json字符串
     * */
    fun parseData(result: String): ArrayList<RegionBean> {
        // Any parse failure is caught and logged, and the entries parsed before the failure are
        // returned; an empty or malformed string gives an empty list.
        val detail = java.util.ArrayList<RegionBean>()
        try {
            val data = JSONArray(result)
            val gson = Gson()
            for (i in 0 until data.length()) {
                // Each array element is turned back into text and mapped by Gson onto RegionBean
                // by field name, so nested child arrays become the city and district lists.
                val entity = gson.fromJson(data.optJSONObject(i).toString(), RegionBean::class.java)
                detail.add(entity)
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        return detail
    }

    companion object {
        /**
         * Plain factory with no arguments; the caller still registers the callback through
         * selectOk.
         */
        fun newInstance(): AddressSelectDia {
            return AddressSelectDia()
        }
    }
}
