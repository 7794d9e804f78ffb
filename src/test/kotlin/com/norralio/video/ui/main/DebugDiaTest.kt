/*
 * Checks the debug float and the DebugDia it opens. The test host property points at the backend
 * under a localhost name, so it differs from the main URL. The floating view is found among the
 * window manager's overlay windows and tapped, and the dialog's left button switches HostConfig to
 * environment 1. After that, the base URL and the H5 page URLs start with the test host.
 */
package com.norralio.video.ui.main

import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.lzf.easyfloat.EasyFloat
import com.norralio.video.AppTest
import com.norralio.video.R
import com.norralio.video.api.HostConfig
import com.norralio.video.consts.H5Url
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class DebugDiaTest : AppTest() {

    /**
     * Clears the test host after each test, so later tests fall back to whatever default
     * HostConfig uses.
     */
    @After
    fun clearTestHost() {
        System.clearProperty("norralio.api.url.test")
    }

    @Test
    fun theDebugFloatOpensDebugDiaWhichSwitchesTheEnvironment() {
        val testHost = "http://localhost:${backend.port}/"
        System.setProperty("norralio.api.url.test", testHost)
        // Clears any app float under this tag before MainActivity is built, so the single() below
        // finds exactly one overlay window.
        EasyFloat.dismissAppFloat("tag2")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        // The float is the only view MainActivity's window manager holds as an application
        // overlay.
        val float = Shadow.extract<ShadowWindowManagerImpl>(main.windowManager).views
            .single { (it.layoutParams as WindowManager.LayoutParams).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY }
        float.findViewById<View>(R.id.view).performClick()
        settle()
        val dia = main.supportFragmentManager.fragments.filterIsInstance<DebugDia>().single()
        // The title reports the production environment before the switch.
        assertEquals("当前环境:正式", dia.requireView().findViewById<TextView>(R.id.tv_title).text.toString())

        // The left button switches to the test environment; the asserts below read the stored
        // choice and the URLs derived from it.
        dia.requireView().findViewById<View>(R.id.tv_left).performClick()
        settle()
        assertEquals(1, HostConfig.environmentSP)
        assertEquals(testHost, HostConfig.baseUrl)
        assertTrue(H5Url.MALL.startsWith(testHost))
    }
}
