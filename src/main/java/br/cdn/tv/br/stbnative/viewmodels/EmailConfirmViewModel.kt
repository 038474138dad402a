/*
 * Drives an e-mail confirmation screen. sendEmailValidation checks the address format and asks the
 * repository to send a validation e-mail. On success it starts a two-minute countdown that keeps
 * the button disabled, plus a loop that polls the account every five seconds. Compose state fields
 * expose loading, error, sent and countdown values to the UI. closeActivity signals the screen
 * once the account reports a validated e-mail. The token for every call comes from JSON stored
 * under userData in default shared preferences.
 */
package br.cdn.tv.br.stbnative.viewmodels

import android.content.Context
import android.content.SharedPreferences
import android.os.CountDownTimer
import android.util.Patterns
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.auth.AuthResponseDTO
import br.cdn.tv.br.stbnative.data.repositories.AuthRepository
import br.cdn.tv.br.stbnative.util.Resource
import com.google.gson.GsonBuilder
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@HiltViewModel
class EmailConfirmViewModel @Inject constructor(
    private val repository: AuthRepository,
    @ApplicationContext context: Context,
) :

    ViewModel() {

    var loadError: MutableState<String> = mutableStateOf("")
    var isLoading: MutableState<Boolean> = mutableStateOf(false)
    var isEmailSent: MutableState<Boolean> = mutableStateOf(false)
    var isButtonEnabled: MutableState<Boolean> = mutableStateOf(true)
    var closeActivity = MutableLiveData<Boolean>()
    private var countDownTimer: CountDownTimer? = null
    private var pollingJob: Job? = null
    var countdownTime: MutableState<String> = mutableStateOf("")
    /**
     * Preferences are read and userInfo is parsed once, when the view model is built; later sends
     * and polls all reuse that token.
     */
    val pref: SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)
    val userDataJson: String? = pref.getString("userData", "")
    val userInfo: AuthResponseDTO = GsonBuilder().create()
        .fromJson(userDataJson, AuthResponseDTO::class.java)



    fun sendEmailValidation(email: String, context: Context) {
        isEmailSent.value = false
        // An address that fails the platform EMAIL_ADDRESS pattern only sets the prompt message;
        // nothing is sent, and isEmailSent was already reset above.
        if (!isValidEmail(email)) {
            loadError.value = context.getString(R.string.enter_your_email)
            return
        }
        loadError.value = ""
        viewModelScope.launch {
            isLoading.value = true
            val result = repository.validateEmail(email, userInfo.token)
            when (result) {
                is Resource.Success -> {
                    loadError.value = ""
                    isLoading.value = false
                    isEmailSent.value = true
                    startCountdownTimer()
                    // Each successful send starts polling again; the earlier polling job is
                    // cancelled first, so onCleared cancels the only one.
                    routineCheckEmailIsValidated(context)
                }

                is Resource.Error -> {
                    loadError.value = result.message!!
                    isLoading.value = false
                }

                is Resource.Loading -> {}
            }

        }
    }

    /**
     * Disables the button for 120 seconds, ticking each second. onTick shows the whole seconds
     * left, padded to at least two digits: 119500 ms gives "119" and 5000 ms gives "05".
     */
    private fun startCountdownTimer() {
        isButtonEnabled.value = false
        countDownTimer = object : CountDownTimer(120000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val secondsRemaining = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                countdownTime.value = String.format(
                    "%02d",
                    if (secondsRemaining < 0) 0 else secondsRemaining
                )
            }

            // When the two minutes end, the button is enabled again and isEmailSent is reset, so
            // the user can request another e-mail.
            override fun onFinish() {
                isButtonEnabled.value = true
                isEmailSent.value = false
                countdownTime.value = ""
            }
        }.start()
    }


    /**
     * The context is used only for the error text shown when a poll fails.
     */
    private fun routineCheckEmailIsValidated(context: Context) {
        stopPolling()
        pollingJob = viewModelScope.launch {
            // This loops every 5 seconds, after errors too, until the e-mail is validated or
            // onCleared cancels the job.
            while (true) {
                val result = repository.selfAccount(userInfo.token)
                when (result) {
                    is Resource.Success -> {
                        // Polls that report the e-mail as not yet validated change nothing but
                        // isLoading, and the loop runs again after the delay.
                        if (result.data!!.validated_email == true) {

                            // The confirmed address and a "true" flag are written to default
                            // preferences before closeActivity is set.
                            val editor = pref.edit()
                            editor.putString("email", result.data.email)
                            editor.apply()
                            editor.putString("validated_email", "true")
                            editor.apply()
                            closeActivity.value = true
                            // This cancels the job that is running this loop, so the delay below
                            // throws on cancellation and no further poll runs.
                            stopPolling()
                        }
                        isLoading.value = false
                    }

                    is Resource.Error -> {
                        loadError.value =
                            context.getString(R.string.there_error_checking_email)
                        isLoading.value = false
                    }

                    is Resource.Loading -> {}
                }
                delay(5000L) // Check every 5 seconds
            }
        }
    }

    /**
     * Cancelling a null or already finished job has no effect, so this can run before the first
     * poll starts.
     */
    private fun stopPolling() {
        pollingJob?.cancel()
    }

    private fun isValidEmail(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * The countdown timer does not belong to viewModelScope, so it is cancelled here as well as
     * the polling job.
     */
    override fun onCleared() {
        stopPolling()
        countDownTimer?.cancel()
        super.onCleared()
    }
}
