/*
 * Checks that show returns the same LoadingDia it displays, so a call can be chained from it. Once
 * the main looper has run, the dialog is showing and its view contains loading_view.
 */
package a.tlib.widget.loading

import a.tlib.R
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoadingDiaTest {

    @Test
    fun showReturnsTheDialogItShows() {
        val act = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dia = LoadingDia.newInstance()

        assertSame(dia, dia.show(act.supportFragmentManager))
        // The main looper is idled so the pending work that shows the dialog runs before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(dia.dialog!!.isShowing)
        assertNotNull(dia.requireView().findViewById<LoadingView>(R.id.loading_view))
    }
}
