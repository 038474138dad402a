/*
 * Hosts the VOD screens in one container beside a collapsible side navigation bar with search,
 * home and TV buttons. It also keeps the stored login session renewed while the activity lives.
 * Key events on the buttons arrive through onKey, which swaps fragments through changeFragment or
 * finishes the activity, and the left, right and back keys open or close the menu. isMenuOpen is
 * the shared flag the key handlers check before calling openMenu or closeMenu, and selectedMenu
 * records which button gets focus when the menu reopens. onCreate starts the renewal chain:
 * renewTokenTimer schedules renewToken, which on success stores the new session and calls
 * renewTokenTimer again.
 */
package br.cdn.tv.br.stbnative.presentation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.leanback.widget.BrowseFrameLayout
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.auth.AuthResponseDTO
import br.cdn.tv.br.stbnative.auth.AuthService
import br.cdn.tv.br.stbnative.auth.renew.AuthRenewResponseDTO
import br.cdn.tv.br.stbnative.compose.search.SearchFragment
import br.cdn.tv.br.stbnative.util.getImage
import br.cdn.tv.br.stbnative.utils.Common
import br.cdn.tv.br.stbnative.utils.Status
import br.cdn.tv.br.stbnative.utils.config.Config
import br.cdn.tv.br.stbnative.utils.config.PropertiesEnum
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.target.Target
import com.google.gson.GsonBuilder
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Listens for key events on its own three menu buttons, so menu navigation and screen selection
 * are handled here rather than in the hosted fragments.
 */
@AndroidEntryPoint
class VodActivity : FragmentActivity(), View.OnKeyListener  {

    private lateinit var fragmentContainer: FrameLayout
    private lateinit var navBar: BrowseFrameLayout

    private lateinit var customerLogo: ImageView
    private lateinit var btnSearch: LinearLayout
    private lateinit var btnHome: LinearLayout
    private lateinit var btnTv: LinearLayout

    private lateinit var loading: FrameLayout

    private lateinit var lastSelectedMenu: View

    private lateinit var config: Config

    private lateinit var backgroundView: View

    /**
     * Starts true, and the commit callback of the first changeFragment call in onCreate clears it
     * and collapses the bar.
     */
    private var isMenuOpen: Boolean = true

    /**
     * Holds one of "home", "search" or "tv"; switchToLastSelectedMenu maps it back to a button,
     * and any other value moves focus nowhere.
     */
    private var selectedMenu = "home"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vod_activity)

        fragmentContainer = findViewById(R.id.container)
        navBar = findViewById(R.id.blfNavBar)
        backgroundView = findViewById(R.id.backgroundView)
        customerLogo = findViewById(R.id.customer_logo)
        btnSearch = findViewById(R.id.btn_search)
        btnHome = findViewById(R.id.btn_home)
        btnTv = findViewById(R.id.btn_tv)

        loading = findViewById(R.id.loading_spinner_screen)

        btnSearch.setOnKeyListener(this)
        btnHome.setOnKeyListener(this)
        btnTv.setOnKeyListener(this)

        // Home starts as the activated button, matching the VodHome fragment shown at the end of
        // onCreate; onKey deactivates this view before activating the newly pressed one.
        lastSelectedMenu = btnHome
        lastSelectedMenu.isActivated = true

        config = Config(this)
        // The logo comes from the configured base URL plus a fixed path, and is drawn at its
        // original size with a cross-fade.
        val logoUrl: String =
            config.get(PropertiesEnum.BASE_URL) + "/logo/" + "main-logo.png"
        getImage(logoUrl, this)
            .load(logoUrl)
            .transition(DrawableTransitionOptions.withCrossFade())
            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
            .into(customerLogo)

        // The first renewal is scheduled here, before any fragment is shown, and later renewals
        // chain from it.
        renewTokenTimer()

        changeFragment(VodHome())
    }

    /**
     * Replaces whatever fragment sits in the container, so only one screen is shown at a time, and
     * queues a callback that marks the menu closed and collapses the bar.
     */
    fun changeFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()

        transaction.replace(R.id.container, fragment)

        transaction.commit()
        transaction.runOnCommit {
            isMenuOpen = false
            closeMenu()
        }
    }

    /**
     * Always returns false, so the buttons' default key handling and focus movement still run
     * after this handler.
     */
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                // Left arrives on both the down and the up event; the isMenuOpen check turns the
                // second one into a no-op.
                if (!isMenuOpen) {
                    switchToLastSelectedMenu()
                    openMenu()
                    isMenuOpen = true
                }
            }

            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                // Selection reacts only on release, so one press swaps the fragment once rather
                // than on both the down and the up event.
                if (event != null && event.action == KeyEvent.ACTION_UP) {
                    lastSelectedMenu.isActivated = false
                    v?.isActivated = true
                    lastSelectedMenu = v!!
                    when (v.id) {
                        R.id.btn_search -> {
                            this.selectedMenu = "search"
                            changeFragment(SearchFragment())
                        }

                        R.id.btn_home -> {
                            this.selectedMenu = "home"
                            changeFragment(VodHome())
                        }

                        R.id.btn_tv -> {
                            this.selectedMenu = "tv"
                            // TV leaves this activity entirely instead of loading a fragment.
                            this.finish()
                        }
                    }

                }
            }
        }
        return false
    }

    private val handlerRenewToken = Handler(Looper.getMainLooper())
    /**
     * Reads the session saved under "userData" and schedules renewTokenRunnable on the main
     * looper. For example, a lifetime of 3600 gives 3600 * 1000 / 3 = 1,200,000 ms, so renewal
     * runs after 20 minutes.
     */
    internal fun renewTokenTimer() {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(this.applicationContext)
        val authDTOEncoded = sharedPreferences.getString("userData", "")
        // A missing "userData" falls back to an empty string, which parses to null: with no stored
        // session there is nothing to renew, so no timer is set.
        val authDTO = GsonBuilder().create().fromJson(authDTOEncoded, AuthResponseDTO::class.java) ?: return

        // Renew once a third of the token lifetime (in seconds) has passed
        handlerRenewToken.postDelayed(renewTokenRunnable, authDTO.lifetime * 1000L/3)
    }

    var reconnectPeriodTry = 5
    var reconnectAttempts = 0
    /**
     * Counts consecutive failed refresh calls and is reset to zero on success.
     */
    private var renewTimeAttempt = 0
    /**
     * A single Runnable instance that every postDelayed call in renewTokenTimer posts.
     */
    private val renewTokenRunnable = Runnable {
        renewToken()
    }
    /**
     * Sends the stored "rtoken" through AuthService on the IO dispatcher. On success the returned
     * data replaces "userData" and the next renewal is scheduled from it. On error the call is
     * retried at once, and a third consecutive error closes the activity. Any other status neither
     * retries nor reschedules, which ends the chain.
     */
    internal fun renewToken() {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(this.applicationContext)
        val refreshToken = sharedPreferences.getString("rtoken","")
        val editSharedPreferences = sharedPreferences.edit()

        var authService = AuthService(this.applicationContext)
        lifecycleScope.launch(Dispatchers.IO) {
            val result = authService.refreshToken(refreshToken!!)
            when (result.status) {
                Status.SUCCESS -> {
                    renewTimeAttempt = 0
                    val authDTOEncoded = result.data
                    if (authDTOEncoded != null) {
                        // apply updates the in-memory preferences immediately, so the
                        // renewTokenTimer call below reads the value just written.
                        editSharedPreferences.putString("userData", GsonBuilder().create().toJson(authDTOEncoded, AuthRenewResponseDTO::class.java))
                        editSharedPreferences.apply()
                    }
                    renewTokenTimer()
                }
                Status.ERROR -> {
                    renewTimeAttempt++
                    if(renewTimeAttempt >= 3) {
                        finish()
                    } else {
                        renewToken()
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Releasing right while the menu is open collapses it; super is still called so default key-up
     * handling applies.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        when(keyCode) {
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (isMenuOpen) {
                    isMenuOpen = false
                    closeMenu()
                }
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Back first closes an open menu only; a press with the menu already closed performs the
     * default back action.
     */
    override fun onBackPressed() {
        if (isMenuOpen) {
            isMenuOpen = false
            closeMenu()
        } else {
            super.onBackPressed()
        }
    }

    private fun switchToLastSelectedMenu() {
        when (this.selectedMenu) {
            "home" -> btnHome.requestFocus()
            "tv" -> btnTv.requestFocus()
            "search" -> btnSearch.requestFocus()
        }
    }

    /**
     * Widens the nav bar over 220 ms toward the width Common.getWidthInPercent returns for 22,
     * fades in the background view and tints it semi-transparent black. After 150 ms it slides and
     * fades in the button labels with durations of 300, 320 and 340 ms, so they start together but
     * finish one after another.
     */
    private fun openMenu() {
        // Lógica para abrir o menu
        val fadeInAnimation: Animation = AnimationUtils.loadAnimation(this, R.anim.fade_in)
        val blackColor = "#80000000"
        val targetColor = Color.parseColor(blackColor)

        val drawable = ColorDrawable(targetColor)

        // Starting from the bar's current width lets the animation continue from wherever the bar
        // is, even mid-collapse.
        val widthAnimator = ValueAnimator.ofInt(navBar.width, Common.getWidthInPercent(this, 22)).apply {
            addUpdateListener { animator ->
                val value = animator.animatedValue as Int
                // Reassigning layoutParams on each frame triggers a new layout, which is what
                // makes the width change visible.
                navBar.layoutParams = navBar.layoutParams.apply {
                    width = value
                }
            }
            duration = 220
            interpolator = FastOutSlowInInterpolator()
        }

        backgroundView.startAnimation(fadeInAnimation)
        widthAnimator.start()

        // Inicia a animação dos elementos de texto
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            run {
                textAnimation(btnHome, false, 300)
                textAnimation(btnSearch, false, 320)
                textAnimation(btnTv, false, 340)
            }
        }, 150)

        backgroundView.background = drawable
        navBar.requestLayout()
    }

    /**
     * Posts to the UI thread, so background work can call it; it hides the nav bar and the content
     * behind the spinner until hideLoading restores all three visibilities.
     */
    fun showLoading() {
        runOnUiThread {
            loading.visibility = View.VISIBLE
            navBar.visibility = View.GONE
            fragmentContainer.visibility = View.GONE
        }
    }

    fun hideLoading() {
        runOnUiThread {
            loading.visibility = View.GONE
            navBar.visibility = View.VISIBLE
            fragmentContainer.visibility = View.VISIBLE
        }

    }

    /**
     * Shrinks the bar over 220 ms toward the width Common.getWidthInPercent returns for 6, and
     * starts hiding the labels as the shrink begins. It also clears the background tint and hands
     * focus to the content container.
     */
    private fun closeMenu() {

        val widthAnimator = ValueAnimator.ofInt(navBar.width, Common.getWidthInPercent(this, 6)).apply {
            addUpdateListener { animator ->
                val value = animator.animatedValue as Int
                navBar.layoutParams = navBar.layoutParams.apply {
                    width = value
                }
            }
            interpolator = AccelerateInterpolator()
            duration = 220
        }

        widthAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                textAnimation(btnHome, true, 150)
                textAnimation(btnSearch, true, 150)
                textAnimation(btnTv, true, 150)
            }
        })

        widthAnimator.start()
        val transparentColor = "#00000000"
        val targetColor = Color.parseColor(transparentColor)
        val drawable = ColorDrawable(targetColor)
        backgroundView.background = drawable
        fragmentContainer.requestFocus()
        // Clearing the flag here keeps isMenuOpen consistent, whichever caller triggered the
        // close.
        isMenuOpen = false
    }

    /**
     * Animates each TextView child of the button, and leaves other children as they are. Forward
     * plays a slide and fade together: for a label 120 px wide, translationX goes from -120 to 0
     * while alpha goes from 0 to 1. Reverse plays the same animation backwards.
     */
    private fun textAnimation (element: LinearLayout, reverse: Boolean = false, duration: Long = 300) {
        val childCount = element.childCount
        for (i in 0 until childCount) {
            val childView = element.getChildAt(i)
            if (childView is TextView) {
                val animatorSet = AnimatorSet()
                val translateX = ObjectAnimator.ofFloat(childView, "translationX", if (reverse) 0.0f else -childView.width.toFloat(), if (reverse) -childView.width.toFloat() else 0.0f)
                val fade = ObjectAnimator.ofFloat(childView, "alpha", if (reverse) 1.0f else 0.0f, if (reverse) 0f else 1.0f)
                translateX.duration = duration
                fade.duration = duration

                animatorSet.interpolator = FastOutSlowInInterpolator()
                animatorSet.playTogether(translateX, fade)

                animatorSet.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {
                        // The view is made visible when the animation starts and never hidden at
                        // its end, so a reversed label stays laid out at zero alpha.
                        childView.visibility = View.VISIBLE
                    }
                    override fun onAnimationEnd(animator: Animator) {}
                    override fun onAnimationCancel(animator: Animator) {}
                    override fun onAnimationRepeat(animator: Animator) {}
                })

                animatorSet.start()
            }
        }
    }
    
      override fun onDestroy() {
        super.onDestroy()
        
        handlerRenewToken.removeCallbacksAndMessages(null) // Remove todos os atrasos agendados
        
      }  
}
