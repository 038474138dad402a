/*
 * Opens the app's screens inside one activity. On each resume it either renews a stored refresh
 * token and opens the player with the fetched channel list, or checks for an update package, or
 * falls back to the login screen. Network calls run in lifecycleScope IO coroutines, and every
 * fragment swap goes through replaceFragmentNoBackStack. The activity also owns a navigation
 * drawer whose setup group starts hidden, and it forwards each key release to other listeners. The
 * attempts counter is shared by init and setupPermissions, and it limits how often the update
 * check and the permission requests run.
 */
package br.cdn.tv.br.stbnative

import android.Manifest
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.View

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.view.WindowCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager

import br.cdn.tv.br.stbnative.auth.AuthService
import br.cdn.tv.br.stbnative.auth.LoginFragment
import br.cdn.tv.br.stbnative.auth.renew.AuthRenewResponseDTO
import br.cdn.tv.br.stbnative.channel.ChannelService
import br.cdn.tv.br.stbnative.channel.PlayerFragment
import br.cdn.tv.br.stbnative.databinding.ActivityMainBinding
import br.cdn.tv.br.stbnative.network.NetworkFragment
import br.cdn.tv.br.stbnative.update.UpdateFragment
import br.cdn.tv.br.stbnative.update.UpdateService
import br.cdn.tv.br.stbnative.utils.Event
import br.cdn.tv.br.stbnative.utils.Status
import br.cdn.tv.br.stbnative.utils.config.Config
import br.cdn.tv.br.stbnative.utils.config.PropertiesEnum

import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import dagger.hilt.android.AndroidEntryPoint

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

@AndroidEntryPoint
class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding

    /**
     * Shared by init and setupPermissions. init raises it from 0 to 1 before askForUpdate, and
     * setupPermissions raises it to 2, so each of them does its work once per activity instance.
     */
    private var attempts: Int = 0
    /**
     * Counts retries of init after the specific renewal error. It retries while the count is 0 to
     * 3, which gives up to four retries after the first try. Nothing in this class resets it.
     */
    private var countTry: Int = 0
    /**
     * Read by getMenuStatus and showHideDropdown to decide whether the drawer's setup group is
     * shown.
     */
    private var showMenu = false

    /**
     * Public so other code can reach the current player. A new instance is stored after each
     * successful channel fetch.
     */
    var channelPlayerFragment: PlayerFragment? = null

    private lateinit var drawerLayout: DrawerLayout
    private lateinit var actionBarDrawerToggle: ActionBarDrawerToggle
    private lateinit var navigationView: NavigationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val properties: Config = Config(applicationContext)

        // autoStart runs before any layout is set, so the overlay-permission screen can be started
        // first.
        if (properties[PropertiesEnum.SHOULD_AUTO_START].toBoolean()) {
            autoStart()
        }

        setContentView(R.layout.activity_main)
        // Hides the status bar.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN

        actionBar?.hide()

        // permitAll turns off StrictMode checks for this thread, so disk or network work on the
        // main thread raises no penalty.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())

        binding = ActivityMainBinding.inflate(layoutInflater)
        // The binding root becomes the content view, so the findViewById calls below resolve
        // against it.
        setContentView(binding.root)

        WindowCompat.setDecorFitsSystemWindows(window, true)
        drawerLayout = findViewById(R.id.drawer_layout)
        actionBarDrawerToggle = ActionBarDrawerToggle(this, drawerLayout, R.string.nav_open, R.string.nav_close)
        drawerLayout.addDrawerListener(actionBarDrawerToggle)
        // Aligns the toggle's indicator with the drawer's current open or closed state.
        actionBarDrawerToggle.syncState()

        navigationView = findViewById(R.id.navigationView)
        // Clearing first keeps repeated inflation from duplicating items. The setup group stays
        // hidden until showHideDropdown shows it.
        navigationView.menu.clear()
        navigationView.inflateMenu(R.menu.navigation_menu)
        navigationView.menu.setGroupVisible(R.id.SetupGroup, false)
        // A null tint list lets the item icons draw in their own colors.
        navigationView.itemIconTintList = null
        navigationView.itemVerticalPadding = 20
    }

    fun getMenuStatus(): Boolean {
        return showMenu
    }

    fun getNavigationView() : NavigationView {
        return navigationView
    }

    /**
     * When showMenu is true, it rebuilds the drawer menu and shows the setup group. Otherwise it
     * hides that group on the menu passed in. It returns true in both cases.
     */
    private fun showHideDropdown(menu: Menu): Boolean {
        if (showMenu) {
            navigationView.menu.clear()
            navigationView.inflateMenu(R.menu.navigation_menu)
            navigationView.menu.setGroupVisible(R.id.SetupGroup, true)
        } else {
            menu.setGroupVisible(
                R.id.SetupGroup,
                false
            )
        }
        return true
    }

    /**
     * Toggles the start-side drawer. The view argument is not read.
     */
    fun openCloseNavigationDrawer(view: View) {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            drawerLayout.openDrawer(GravityCompat.START)
        }
    }

    fun closeNavigationDrawer(view: View) {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        }
    }

    fun getNavigationStatus(view: View): Boolean {
        return drawerLayout.isDrawerOpen(GravityCompat.START)
    }

    override fun onPostResume() {
        super.onPostResume()
        init()
    }

    /**
     * Runs on every resume. A stored refresh token leads to renewal and then the player. Without
     * one, the update check or the login screen is chosen by config.
     */
    private fun init() {
        val sharedPref: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(applicationContext)
        val rtoken: String? = sharedPref.getString("rtoken", "")

        // A missing, empty or blank token skips renewal.
        if (!rtoken.isNullOrBlank()) {
            lifecycleScope.launch(Dispatchers.IO) {
                // Runs on the IO dispatcher, off the main thread.
                val response = AuthService(applicationContext).refreshTokenWithoutRemoveFields(rtoken)

                val editor = sharedPref.edit()

                when (response.status) {
                    Status.SUCCESS -> {
                        response.data?.also {
                            val gson = GsonBuilder().create()
                            // Saves the renewed response as JSON under userData. apply writes it
                            // asynchronously.
                            editor.putString("userData", gson.toJson(it, AuthRenewResponseDTO::class.java))
                            editor.apply()

                            // Passes the new access token on. The channel fetch and the switch to
                            // the player both happen in this coroutine.
                            retrieveChannelsAndRedirect(response.data!!.token)
                        }
                    }
                    Status.ERROR -> {
                        // Only this exact message triggers a retry. Each retry calls init again,
                        // which launches a fresh coroutine.
                        if (response.message == "Ocorreu um erro inesperado!" && countTry <= 3) {
                            countTry++
                            init()
                        } else {
                            // Any other error, or running out of retries, shows the network
                            // screen.
                            replaceFragmentNoBackStack(NetworkFragment())
                        }
                    }
                    else -> {
                        // do nothing
                    }
                }
            }
        } else {

            val properties: Config = Config(applicationContext)

            if (properties[PropertiesEnum.SHOULD_UPDATE_XML].toBoolean()) {
                // Only the first call can pass here, because setupPermissions later pushes
                // attempts to 2. On later resumes without a token, this branch does nothing.
                if (attempts < 1) {
                    attempts++
                    askForUpdate()
                }
            } else {
                replaceFragmentNoBackStack(LoginFragment())
            }
        }
    }

    private fun askForUpdate() {
        setupPermissions()

        lifecycleScope.launch(Dispatchers.IO) {
            val response = UpdateService(applicationContext).getXml()

            // The public Downloads directory is handed to the update screen as a path string.
            val fullPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

            when (response.status) {
                Status.SUCCESS -> {
                    val data = response.data ?: return@launch

                    val version = data.version
                        ?: return@launch replaceFragmentNoBackStack(LoginFragment())

                    // For example, version 100 goes to login, while 101 opens the update screen.
                    if (version <= 100) {
                        return@launch replaceFragmentNoBackStack(LoginFragment())
                    }

                    // The argument bundle and the fragment are built on the main thread.
                    withContext(Dispatchers.Main) {
                        val updateFragment = UpdateFragment()

                        val updateFragmentBundle = Bundle()
                        updateFragmentBundle.putInt("version", version)
                        updateFragmentBundle.putString("path", fullPath.toString())
                        updateFragmentBundle.putString("url", data.url)

                        updateFragment.arguments = updateFragmentBundle

                        replaceFragmentNoBackStack(updateFragment)
                    }
                }
                Status.ERROR -> {
                    replaceFragmentNoBackStack(LoginFragment())
                    Log.i(TAG, response.message.toString())
                    return@launch
                }
                else -> {
                    // do nothing
                }
            }
        }
    }

    /**
     * Opens the overlay-permission settings for this package if overlays are not yet allowed.
     */
    private fun autoStart() {
        val intent = Intent()
        val canDrawOverlays = Settings.canDrawOverlays(applicationContext)

        if (!canDrawOverlays) {
            intent.action = Settings.ACTION_MANAGE_OVERLAY_PERMISSION
            val uri =
                Uri.fromParts("package", packageName, null)

            val release = Build.VERSION.RELEASE
            // Keeps only the leading major.minor part of the release. For example, "8.1.0" becomes
            // 8.1, which falls inside the range, so no request is made. "11" has no dot, stays
            // "11" and becomes 11.0, so the request is made.
            val sdkVersion = release.replace("(\\d+[.]\\d+)(.*)".toRegex(), "$1").toDouble()
            if (!((sdkVersion > 8.0) && (sdkVersion < 10.0))) {
                // request the overlay permission except on versions between 8.0 and 10.0
                intent.data = uri
                startActivityForResult(intent, REQUEST_OVERLAY_PERMISSIONS)
            }
        }
    }

    /**
     * Fetches all channels with the access token and opens the player with them. Any non-success
     * status goes to login.
     */
    private suspend fun retrieveChannelsAndRedirect(accessToken: String?) {
        val response = ChannelService(applicationContext).all(accessToken!!)

        when (response.status) {
            Status.SUCCESS -> {
                val gson = Gson()
                val arguments = Bundle()

                // The player receives the channel list as a JSON string under channelList.
                arguments.putString("channelList", gson.toJson(response.data))

                channelPlayerFragment = PlayerFragment()
                channelPlayerFragment?.arguments = arguments

                withContext(Dispatchers.Main) {
                    replaceFragmentNoBackStack(channelPlayerFragment!!)
                }
            }
            else -> {
                replaceFragmentNoBackStack(LoginFragment())
            }
        }
    }

    override fun onResume() {
        // Hides the support action bar before the base resume runs.
        supportActionBar!!.hide()

        super.onResume()
        // init runs from onPostResume, once per resume.
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Each key release is broadcast locally on CHANNEL_PLAYER with its key code and also
        // posted to the default EventBus, so fragments can react before the default handling runs.
        val keyUpIntent = Intent("CHANNEL_PLAYER")
        keyUpIntent.putExtra("KEY_CODE", keyCode);
        LocalBroadcastManager.getInstance(this).sendBroadcast(keyUpIntent);

        EventBus.getDefault().post(Event(keyCode))

        return super.onKeyUp(keyCode, event)
    }

    fun replaceFragmentNoBackStack(fragment: Fragment) {
        // Nothing is added to the back stack, so Back does not return to the replaced screen. The
        // IO coroutines call this too; the transaction runs on the main thread.
        runOnUiThread {
            supportFragmentManager.beginTransaction()
                .replace(R.id.nav_container, fragment)
                .commit()
        }
    }

    /**
     * Asks only for the permissions not yet granted. The attempts guard stops repeat requests
     * within this activity instance.
     */
    private fun setupPermissions() {
        if (attempts < 2) {
            attempts++
            val permissions: List<String>

            // On Android M and later, the package-install permissions are added to the two storage
            // permissions.
            permissions = if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                listOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.REQUEST_INSTALL_PACKAGES,
                    Manifest.permission.INSTALL_PACKAGES
                )
            } else {
                listOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            }

            for (permission in permissions) {
                val permissionRequest: Int =
                    ContextCompat.checkSelfPermission(this, permission)

                // Each missing permission is requested in its own call.
                if (permissionRequest != PackageManager.PERMISSION_GRANTED) {
                    makeRequest(permission)
                }
            }
        }
    }

    private fun makeRequest(permission: String) {
        // Uses the same request code as the overlay-permission intent.
        ActivityCompat.requestPermissions(this, arrayOf(permission), REQUEST_OVERLAY_PERMISSIONS)
    }

    companion object {
        private const val REQUEST_OVERLAY_PERMISSIONS = 101
        private const val TAG = "MainActivity"
    }
}
