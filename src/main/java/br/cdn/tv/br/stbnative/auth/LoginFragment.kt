/*
 * Runs the login screen. A button press reads the typed credentials and calls AuthService.login on
 * an IO coroutine, then stores the returned account fields in default shared preferences. On
 * success it renews the token with the stored rtoken, saves the renewed payload as JSON and
 * fetches channels with the renewed token. Every UI change after the network calls switches back
 * to the main thread. The screen then shows the player or an empty-channel screen in
 * nav_container, or a top-pinned snackbar on failure.
 */
package br.cdn.tv.br.stbnative.auth

import android.content.Context
import android.os.Bundle
import android.os.StrictMode
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager

import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.auth.renew.AuthRenewResponseDTO
import br.cdn.tv.br.stbnative.channel.ChannelService
import br.cdn.tv.br.stbnative.channel.NoChannel
import br.cdn.tv.br.stbnative.channel.PlayerFragment
import br.cdn.tv.br.stbnative.utils.Status

import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginFragment : Fragment() {

    /**
     * Kept as a field so the same instance built in retrieveChannelsAndRedirect is the one handed
     * to the replace transaction.
     */
    private var channelPlayerFragment: PlayerFragment? = null
    private val TAG = "LoginFragment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = requireContext()

        val authService =  AuthService(context)
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)

        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_login, container, false)
        // Views are looked up once here and captured by the click listener's coroutine, so they
        // belong to this inflated rootView only.
        val loginButton = rootView.findViewById<Button>(R.id.login)
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val tvDetails = rootView.findViewById<TextView>(R.id.tvDetails)
        val progressBar = rootView.findViewById<ProgressBar>(R.id.progressBar)
        val etUserName = rootView.findViewById<EditText>(R.id.editTextTextPersonName)
        val etPassword = rootView.findViewById<EditText>(R.id.editTextTextPassword)

        etUserName.requestFocus()
        tvDetails.movementMethod = LinkMovementMethod.getInstance()
        // Hides the soft keyboard as soon as focus moves from a text field to the button, for
        // example via D-pad navigation, not only on click.
        loginButton.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                hideKeyboard()
            }
        }

        loginButton.setOnClickListener {
            hideKeyboard()
            progressBar.visibility = View.VISIBLE
            // Network calls run on Dispatchers.IO. Each branch below wraps its progress bar and
            // snackbar changes in withContext(Dispatchers.Main).
            lifecycleScope.launch(Dispatchers.IO) {
                val email = etUserName.text.toString()
                val password = etPassword.text.toString()
                val loginResponse = authService.login(email, password)
                when(loginResponse.status){
                    Status.SUCCESS -> {
                        // A success status with null data ends the coroutine silently, leaving the
                        // progress bar visible.
                        if (loginResponse.data == null) {
                            return@launch
                        }
                        // One editor serves the whole flow. After an apply, later puts on it are
                        // written only by the next apply, here the one after the userData put.
                        val sharedPrefEditor = sharedPref.edit()
                        sharedPrefEditor.putString("rtoken", loginResponse.data!!.rtoken)
                        sharedPrefEditor.apply()
                        sharedPrefEditor.putString("userName", loginResponse.data!!.name)
                        sharedPrefEditor.apply()
                        sharedPrefEditor.putString("email", loginResponse.data!!.email)
                        sharedPrefEditor.apply()
                        sharedPrefEditor.putString("validated_email", loginResponse.data!!.validatedEmail.toString())
                        sharedPrefEditor.apply()
                        sharedPrefEditor.putString("email",loginResponse.data!!.email)

                        Log.i(TAG, loginResponse.status.toString())
                        val renewResponse =
                            authService.refreshToken(loginResponse.data!!.rtoken)

                        // If renew succeeds but returns null data, control falls through to the
                        // success snackbar without any navigation.
                        when(renewResponse.status){
                            Status.SUCCESS ->{

                                if (renewResponse.data != null) {
                                    val gson = GsonBuilder().create()
                                    // The renewed payload is serialized against
                                    // AuthRenewResponseDTO's declared type and stored as the
                                    // "userData" string.
                                    val jsonData = gson.toJson(
                                        renewResponse.data,
                                        AuthRenewResponseDTO::class.java
                                    )
                                    sharedPrefEditor.putString("userData", jsonData)
                                    sharedPrefEditor.apply()
                                    // A false result means the channel request did not succeed, so
                                    // the user sees channel_cannot_displayed and the flow stops
                                    // before the success snackbar.
                                    if (!retrieveChannelsAndRedirect(renewResponse.data!!.token)) {
                                        withContext(Dispatchers.Main) {
                                            progressBar.visibility = View.INVISIBLE
                                            this@LoginFragment.showSnackbar(rootView, getString(R.string.channel_cannot_displayed))
                                        }
                                        return@launch
                                    }
                                }
                            }
                            else -> {
                                withContext(Dispatchers.Main) {
                                    progressBar.visibility = View.INVISIBLE

                                    this@LoginFragment.showSnackbar(
                                        rootView,
                                        renewResponse.message!!
                                    )
                                }
                                return@launch
                            }

                        }

                        // Reached only after a successful renew and channel load. The success
                        // snackbar shows while the channel screen is being swapped in.
                        withContext(Dispatchers.Main) {
                            progressBar.visibility = View.INVISIBLE
                            this@LoginFragment.showSnackbar(rootView, getString(R.string.login_success))

                        }
                        return@launch
                    }
                    else -> {

                        withContext(Dispatchers.Main) {
                            progressBar.visibility = View.INVISIBLE
                            // The failure message is matched as a string code. For example, "429"
                            // maps to limit_sessions. Any other value hides the progress bar but
                            // shows no snackbar.
                            when(loginResponse.message!!){
                                "401" -> {

                                    this@LoginFragment.showSnackbar(rootView, getString(R.string.invalid_credentials))
                                }
                                "403" -> {
                                    this@LoginFragment.showSnackbar(rootView, getString(R.string.blocked_user))
                                }
                                "429" -> {
                                    this@LoginFragment.showSnackbar(rootView, getString(R.string.limit_sessions))
                                }
                            }
                        }
                        return@launch
                    }

                }

            }

        }

        return rootView
    }

    /**
     * Loads the channel list with the renewed token and replaces nav_container with
     * PlayerFragment, passing the list as JSON under "channelList", or with NoChannel when the
     * list is empty. A non-success status returns false without any navigation.
     */
    suspend private fun retrieveChannelsAndRedirect(token:String?): Boolean{
        // Receives the renewed token from the login flow, and the channel request is made with it.
        val channelService = ChannelService(requireContext())
        val channelsResponse = channelService.all(token!!)
        when(channelsResponse.status){

            Status.SUCCESS ->{
                val gson = Gson()
                val bundle = Bundle()
                // Null data throws here. An empty list swaps in NoChannel only.
                if (channelsResponse.data?.size!! <= 0){
                    withContext(Dispatchers.Main){
                        parentFragmentManager.beginTransaction()
                            .replace(R.id.nav_container, NoChannel())
                            .commit()
                    }
                    return true
                }
                // PlayerFragment receives the whole channel list as one Gson JSON string under the
                // "channelList" argument key.
                bundle.putString("channelList", gson.toJson(channelsResponse.data))
                channelPlayerFragment = PlayerFragment()
                channelPlayerFragment!!.arguments = bundle
                // Fragment transactions are committed on the main thread, while the channel
                // request itself stays on the caller's IO dispatcher.
                withContext(Dispatchers.Main){
                    parentFragmentManager.beginTransaction()
                        .replace(R.id.nav_container, channelPlayerFragment!!)
                        .commit()
                }


            }
            else -> return false
        }
        // True here means the player fragment was swapped in. The empty-list case returns true
        // earlier after showing NoChannel.
        return true
    }

    private fun hideKeyboard(){
        val imm: InputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the window token of whatever view has focus in the activity. With no focused view
        // the token is null.
        imm.hideSoftInputFromWindow(getActivity()?.getCurrentFocus()?.windowToken, 0)
    }

    private fun showSnackbar(view: View, msg: String) {
        val snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_SHORT)
        // The cast requires the snackbar's view to sit in FrameLayout params, otherwise it throws
        // ClassCastException. Gravity TOP then moves the bar from the bottom to the top of the
        // screen.
        val snackbarLayoutParams: FrameLayout.LayoutParams = snackbar.view.layoutParams as FrameLayout.LayoutParams
        snackbarLayoutParams.gravity = Gravity.TOP
        snackbar.view.layoutParams = snackbarLayoutParams
        snackbar.show()
    }

    /**
     * Hides the action bar on every resume. This requires the host to be an AppCompatActivity with
     * a support action bar set, or the cast and !! throw.
     */
    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity).supportActionBar!!.hide()
    }


}
