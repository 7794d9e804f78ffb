package server

import com.google.gson.Gson
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** A region of the app's province.json: province, city or district. */
class Region(val region_id: Int, val region_name: String, val child: List<Region>?)

private val ID_NUMBER = Regex("^\\d{17}[0-9X]$")
private val ID_WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)

/** A mainland ID number: 17 digits of which 6–13 are a real birth date, then the ISO 7064 check character. */
private fun validIdNumber(number: String): Boolean =
    ID_NUMBER.matches(number) &&
        runCatching { LocalDate.parse(number.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE) }.isSuccess &&
        "10X98765432"[(0 until 17).sumOf { (number[it] - '0') * ID_WEIGHTS[it] } % 11] == number[17]

/** A nickname's length with a character beyond Latin-1 (e.g. CJK) counted twice, as the app counts it. */
private fun weightedLength(text: String) = text.sumOf { if (it > '\u00ff') 2L else 1L }

/** Editing my profile, verifying my real name and binding Alipay. */
fun Backend.editProfileRoutes() {
    val regions by lazy {
        Gson().fromJson(File("src/main/assets/province.json").readText(), Array<Region>::class.java).toList()
    }
    // certify_id → (user id, name, ID number) of a verification under way.
    val verifying = HashMap<String, Triple<Int, String, String>>()

    // Only the keys sent change; all are checked before any is stored.
    route("commitEditInfo") {
        params["nickname"]?.let {
            if (it.isEmpty()) throw ApiError(1002, "昵称不能为空!")
            if (weightedLength(it) > 12) throw ApiError(1002, "昵称最多6个汉字或12个字母")
        }
        val sex = params["sex"]?.let { it.toIntOrNull()?.takeIf { sex -> sex == 1 || sex == 2 } ?: throw ApiError(1002, "请选择性别") }
        params["birthday"]?.let {
            val day = runCatching { LocalDate.parse(it) }.getOrNull()
            if (day == null || day.toString() > store.today()) throw ApiError(1002, "请选择正确的生日")
        }
        if (params["description"]?.isEmpty() == true) throw ApiError(1002, "个人介绍不能为空!")
        val place = if ("province" in params || "city" in params || "district" in params) {
            val province = regions.find { it.region_id.toString() == opt("province") }
            val city = province?.child?.find { it.region_id.toString() == opt("city") }
            val district = city?.child?.find { it.region_id.toString() == opt("district") }
                ?: throw ApiError(1002, "请选择正确的地区")
            listOf(province, city, district)
        } else null

        params["headimgurl"]?.let { user.headimg = it }
        params["nickname"]?.let { user.nickname = it }
        sex?.let { user.sex = it }
        params["birthday"]?.let { user.birthday = it }
        params["constellation"]?.let { user.constellation = it }
        params["description"]?.let { user.description = it }
        place?.let { (province, city, district) ->
            user.province = province.region_id.toString()
            user.city = city.region_id.toString()
            user.district = district.region_id.toString()
            user.province_name = province.region_name
            user.city_name = city.region_name
            user.district_name = district.region_name
        }
        null
    }

    // Checks the name and ID number, then opens a face verification for them.
    route("initSmartVerify") {
        val name = opt("name").trim()
        val number = opt("id_number").uppercase()
        if (name.isEmpty() || !validIdNumber(number)) throw ApiError(1002, "身份证号格式错误")
        param("meta_info")
        val certifyId = UUID.randomUUID().toString().replace("-", "")
        verifying[certifyId] = Triple(user.id, name, number)
        mapOf("certify_id" to certifyId)
    }

    // After the face check: the verification opened for this user with this name and number.
    route("certification") {
        val certifyId = param("certify_id")
        val (userId, name, number) = verifying[certifyId] ?: throw ApiError(1002, "认证已失效，请重新认证")
        if (userId != user.id || name != opt("name").trim() || number != opt("id_number").uppercase()) {
            throw ApiError(1002, "认证信息不一致")
        }
        verifying.remove(certifyId)
        user.is_auth = true
        user.id_name = name
        user.id_number = number
        null
    }

    // The Alipay login-auth parameters, signed with the app's key (config alipay_app_id, alipay_pid).
    route("getAliAuthParam") {
        val appId = store.config["alipay_app_id"] ?: ""
        val auth = linkedMapOf(
            "apiname" to "com.alipay.account.auth", "method" to "alipay.open.auth.sdk.code.get",
            "app_id" to appId, "app_name" to "mc", "biz_type" to "openservice",
            "pid" to (store.config["alipay_pid"] ?: ""), "product_id" to "APP_FAST_LOGIN", "scope" to "kuaijie",
            "target_id" to UUID.randomUUID().toString().replace("-", ""), "auth_type" to "AUTHACCOUNT",
            "sign_type" to "RSA2"
        )
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec("alipay-$appId".toByteArray(), "HmacSHA256"))
        val text = auth.entries.joinToString("&") { "${it.key}=${it.value}" }
        auth + ("sign" to mac.doFinal(text.toByteArray()).joinToString("") { "%02x".format(it) })
    }

    // An auth code stands for the Alipay account named before its first '-': "amy-1" binds account amy.
    route("bindAlipay") {
        val account = param("auth_code").substringBefore('-')
        user.alipay_bind_id = account
        user.alipay_nick_name = account
        null
    }
}
