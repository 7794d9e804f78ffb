/*
 * Checks the update dialog that MainActivity shows after launch, driven by version fields the test
 * writes into the backend's config map. An app_version of 1.0.0 brings no dialog. A higher version
 * with forced upgrade shows the dialog without a cancel button, and its update button opens the
 * download URL in a view intent.
 */
package com.norralio.video.ui.main

import android.content.Intent
import android.view.View
import com.norralio.video.AppTest
import com.norralio.video.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CheckVersionTest : AppTest() {

    /**
     * Settles after setup so the version request made at launch has answered before the fragments
     * are inspected.
     */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { settle() }

    @Test
    fun aNewerReleaseIsOfferedAtLaunchAndAForcedOneCannotBePutOff() {
        backend.store.config["app_version"] = "1.0.0"
        assertTrue(launch().supportFragmentManager.fragments.none { it is UpdateDia })

        // += merges these entries into the same config map, overwriting app_version for the second
        // launch.
        backend.store.config += mapOf("app_version" to "1.2.0", "app_version_content" to "修复已知问题", "app_forced_upgrade" to "1",
            "app_download_url" to backend.url + "download/youbo-1.2.0.apk")
        val main = launch()
        val dia = main.supportFragmentManager.fragments.filterIsInstance<UpdateDia>().single().requireView()
        assertTrue(texts(dia).containsAll(listOf("发现新版本1.2.0", "修复已知问题")))
        assertEquals(View.GONE, dia.findViewById<View>(R.id.btn_cancel).visibility)
        // Clears the activities that launch itself started, so the next one read is the one the
        // update button opens.
        shadowOf(main).clearNextStartedActivities()
        dia.findViewById<View>(R.id.btn_update).performClick()
        val download = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, download.action)
        assertEquals(backend.url + "download/youbo-1.2.0.apk", download.dataString)
    }
}
