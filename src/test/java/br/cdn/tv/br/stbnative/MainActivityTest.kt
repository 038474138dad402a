/*
 * Checks the entry without a session. MainActivity is started with no stored rtoken and the main
 * looper is idled. The login form's name field, password field and login button must then all be
 * in the view tree, with the Backend started before each test.
 */
package br.cdn.tv.br.stbnative

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun startBackend() = Backend.start()

    @Test
    fun withoutStoredSessionShowsLogin() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(activity.findViewById<EditText>(R.id.editTextTextPersonName))
        assertNotNull(activity.findViewById<EditText>(R.id.editTextTextPassword))
        assertNotNull(activity.findViewById<Button>(R.id.login))
    }
}
