package br.cdn.tv.br.stbnative.network

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import br.cdn.tv.br.stbnative.MainActivity
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.auth.LoginFragment

/**
 * Shown by MainActivity when the stored session cannot be renewed. Reconnect restarts the
 * activity, whose resume renews the session again with a fresh retry count. Back to login drops
 * the stored session, so the next resume does not try to renew it, and shows the login screen.
 */
class NetworkFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_network_connection_fail, container, false)
        val reconnect = view.findViewById<Button>(R.id.reconnect)
        val backToLogin = view.findViewById<Button>(R.id.backToLogin)

        // Reconnect gets the focus first, so the remote's centre button retries by default.
        reconnect.requestFocus()
        reconnect.setOnClickListener {
            // Recreating the activity runs its resume again, which tries the renewal once more.
            requireActivity().recreate()
        }
        backToLogin.setOnClickListener {
            // This clears every stored preference, not only the session keys.
            PreferenceManager.getDefaultSharedPreferences(requireContext()).edit().clear().apply()
            (requireActivity() as MainActivity).replaceFragmentNoBackStack(LoginFragment())
        }

        return view
    }
}
