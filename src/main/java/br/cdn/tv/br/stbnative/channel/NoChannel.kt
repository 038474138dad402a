package br.cdn.tv.br.stbnative.channel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager

import br.cdn.tv.br.stbnative.MainActivity
import br.cdn.tv.br.stbnative.auth.AuthService
import br.cdn.tv.br.stbnative.auth.LoginFragment
import br.cdn.tv.br.stbnative.auth.renew.AuthRenewResponseDTO
import br.cdn.tv.br.stbnative.databinding.NoChannelBinding

import com.google.gson.Gson

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shown when the user has no channels. Back to login ends the session, as the drawer's logout
 * does: the logout call, then the stored preferences cleared and the login screen.
 */
class NoChannel : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = NoChannelBinding.inflate(inflater, container, false)
        // The spinner stays hidden until the button is pressed.
        binding.progressBar.visibility = View.INVISIBLE
        binding.backToLogin.requestFocus()

        binding.backToLogin.setOnClickListener {
            binding.progressBar.visibility = View.VISIBLE
            val pref = PreferenceManager.getDefaultSharedPreferences(requireContext())
            // Gson gives null for an empty string, so a missing "userData" or a missing token
            // sends an empty token to logout.
            val userData = Gson().fromJson(pref.getString("userData", ""), AuthRenewResponseDTO::class.java)
            val rtoken = pref.getString("rtoken", "").orEmpty()
            val authService = AuthService(requireContext())
            // Only the logout call runs off the main thread. The preferences and the fragment
            // change back on Main.
            lifecycleScope.launch(Dispatchers.IO) {
                // The outcome does not matter: the session is dropped here either way.
                authService.logout(userData?.token.orEmpty(), rtoken)
                withContext(Dispatchers.Main) {
                    // This clears every stored preference, not only the session keys.
                    pref.edit().clear().apply()
                    (requireActivity() as MainActivity).replaceFragmentNoBackStack(LoginFragment())
                }
            }
        }

        return binding.root
    }
}
