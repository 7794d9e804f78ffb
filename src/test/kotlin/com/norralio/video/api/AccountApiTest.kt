/*
 * Drives the app's account API classes straight against an in-process backend, without any
 * activity, and checks each answer's code or message. It does not extend AppTest: it starts its
 * own backend before each test, points the app's API base property at it, clears the interceptor
 * token, and stops the backend afterwards. Each test asks for an SMS code through the API and
 * reads it back from the backend. It then signs in by SMS, password, WeChat, one-tap or IM login.
 * Expiry and resend limits are reached by replacing the backend's clock with a lambda counted from
 * the test's own start time.
 */
package com.norralio.video.api

import a.tlib.utils.retrofit.getOtherApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.Backend
import unnamed.Interceptors

/** Sign-in through the app's API classes against the replacement backend. */
@RunWith(RobolectricTestRunner::class)
class AccountApiTest {
    /**
     * JUnit 4 builds a new instance for each test method, so every test gets a fresh backend and a
     * fresh start time.
     */
    private val backend = Backend()
    /**
     * Base for the faked clock: tests set backend.now to this plus an offset to move time forward
     * without waiting.
     */
    private val start = System.currentTimeMillis()

    @Before
    fun startBackend() {
        backend.start()
        System.setProperty("norralio.api.url", backend.url)
        // Without this, a token set by an earlier test would still ride along on the first request
        // of the next one.
        Interceptors.token = ""
    }

    @After
    fun stopBackend() {
        backend.stop()
    }

    /**
     * Requests a code through the app's API and returns the one the backend recorded for that
     * phone; the tests treat code 1001 as success throughout.
     */
    private fun smsCode(phone: String): String {
        assertEquals(1001, newApi.sendSms(phone, "device").blockingFirst().code)
        return backend.lastSms(phone)!!
    }

    @Test
    fun smsLoginTokenReachesTheNextRequest() {
        val login = newApi.login("13900000001", smsCode("13900000001"), "device").blockingFirst()
        assertEquals(1001, login.code)
        // Before the token is handed to the interceptor, the same request answers 4040, so the
        // login response alone signs nothing in.
        assertEquals(4040, newApi.getUserInfo().blockingFirst().code)

        Interceptors.token = login.data!!.token
        val info = newApi.getUserInfo().blockingFirst()
        assertEquals(login.data!!.user_id, info.data!!.user_id)
        assertEquals("13900000001", info.data!!.mobile)

        // An unknown token is refused on the other API class as well, so both go through the same
        // interceptor check.
        Interceptors.token = "not-a-token"
        assertEquals(4040, liveApi.mineInfo("").blockingFirst().code)
    }

    @Test
    fun wrongExpiredOrUsedSmsCodeIsRefused() {
        val code = smsCode("13900000002")
        // Picks a code sure to differ from the real one: "654321" if the sent code happens to be
        // "123456", otherwise "123456".
        val wrong = newApi.login("13900000002", if (code == "123456") "654321" else "123456", "device").blockingFirst()
        assertEquals("验证码错误", wrong.message)
        // A second send to the same phone right after the first is refused with the wait message,
        // not a new code.
        assertEquals("验证码已发送，请60秒后再试", newApi.sendSms("13900000002").blockingFirst().message)

        // Six minutes past the test's start, the code sent earlier is past its life and login with
        // it gives the expiry message.
        backend.now = { start + 6 * 60_000 }
        assertEquals("验证码已过期，请重新获取", newApi.login("13900000002", code, "device").blockingFirst().message)

        val fresh = smsCode("13900000002")
        assertEquals(1001, newApi.login("13900000002", fresh, "device").blockingFirst().code)
        assertNotEquals(1001, newApi.login("13900000002", fresh, "device").blockingFirst().code)
    }

    @Test
    fun registeredPhoneLogsInWithItsPasswordAndCannotRegisterAgain() {
        val first = newApi.register("13900000003", smsCode("13900000003"), "device", "abc12345", "abc12345").blockingFirst()
        assertEquals(1001, first.code)
        assertEquals(1001, newApi.passwordLogin("13900000003", "abc12345").blockingFirst().code)
        assertEquals("密码错误", newApi.passwordLogin("13900000003", "abc123456").blockingFirst().message)

        // Moves the clock past the resend wait so smsCode can get a new code for the second
        // register attempt.
        backend.now = { start + 61_000 }
        val again = newApi.register("13900000003", smsCode("13900000003"), "device", "xyz98765", "xyz98765").blockingFirst()
        assertEquals("该手机号已注册，请直接登录", again.message)
    }

    @Test
    fun wechatAccountWithoutPhoneBindsOneFirst() {
        // The WeChat API base is set here only, since the other tests in this class never reach
        // it.
        System.setProperty("wechat.api.url", backend.url)
        val auth = getOtherApi().getWXAuth("app", "secret", "amy-1", "authorization_code").blockingFirst()
        // Exchanging the same authorization code a second time yields an empty access token, so
        // each code is good for one exchange.
        assertEquals("", getOtherApi().getWXAuth("app", "secret", "amy-1", "authorization_code").blockingFirst().access_token)
        val info = getOtherApi().getWXInfo(auth.access_token, auth.openid).blockingFirst()
        val wechat = mutableMapOf<String, Any?>("openid" to info.openid, "unionid" to info.unionid, "nickname" to info.nickname)
        // An account known only by WeChat, with no phone bound, answers 600 instead of signing in.
        assertEquals(600, newApi.wxLogin(wechat).blockingFirst().code)

        // Map plus map builds a new map, so the WeChat fields stay unchanged for the later
        // wxLogin.
        val bound = newApi.wxBind(wechat + mapOf("mobile" to "13900000004", "code" to smsCode("13900000004"), "client" to "device"))
            .blockingFirst()
        assertEquals(info.nickname, bound.data!!.nickname)
        // After binding, a plain WeChat login lands on the same user that the bind created.
        assertEquals(bound.data!!.user_id, newApi.wxLogin(wechat).blockingFirst().data!!.user_id)
    }

    @Test
    fun imLoginHeldByAnotherDeviceNeedsForce() {
        // Two one-tap logins for the same phone give two tokens, standing for two devices; a bare
        // number without the "phone:" prefix is refused.
        val phoneA = newApi.oneLogin("phone:13900000005").blockingFirst().data!!.token
        val phoneB = newApi.oneLogin("phone:13900000005").blockingFirst().data!!.token
        assertNotEquals(1001, newApi.oneLogin("13900000005").blockingFirst().code)

        Interceptors.token = phoneA
        assertEquals(1001, liveApi.loginIM(0).blockingFirst().code)
        Interceptors.token = phoneB
        // While the first token holds the IM login, the second gets 321735; passing 1 forces it
        // and returns a signature the test recomputes with the backend's app id.
        assertEquals(321735, liveApi.loginIM(0).blockingFirst().code)
        val forced = liveApi.loginIM(1).blockingFirst().data!!
        assertEquals(server.UserSig.sign(backend.imAppId, forced.userID), forced.userSig)
    }

    @Test
    fun servicesFollowTheChosenEnvironment() {
        // A second backend stands for the test host; start returns the backend, so its url can be
        // read at once.
        val testHost = Backend().start()
        System.setProperty("norralio.api.url.test", testHost.url)
        try {
            // After switching to environment 1, the SMS request reaches the test host and the main
            // backend records nothing for that phone.
            HostConfig.setEnvironment(1)
            assertTrue(HostConfig.isTestEnvironment)
            assertEquals(1001, newApi.sendSms("13900000006").blockingFirst().code)
            assertEquals(6, testHost.lastSms("13900000006")!!.length)
            assertNull(backend.lastSms("13900000006"))
        } finally {
            // Cleared and stopped in finally so a failed assertion cannot leave the test host in
            // place for later tests.
            System.clearProperty("norralio.api.url.test")
            testHost.stop()
        }
    }
}
