/*
 * Shows a full-screen email confirmation form on a TV. The activity finishes itself once the view
 * model's closeActivity becomes true, then hands drawing to Compose. EmailConfirmBox keeps the
 * typed address in local state and passes it to sendEmailValidation on click. It draws the status
 * text, button enablement and loading indicator from the view model's isEmailSent, countdownTime,
 * loadError, isButtonEnabled and isLoading states.
 */
package br.cdn.tv.br.stbnative.compose.confirmEmail

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Surface
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.presentation.common.CustomIndicator
import br.cdn.tv.br.stbnative.ui.theme.interFamily
import br.cdn.tv.br.stbnative.ui.theme.primary_color
import br.cdn.tv.br.stbnative.viewmodels.EmailConfirmViewModel
import br.cdn.tv.br.stbnative.widgets.TvButton
import br.cdn.tv.br.stbnative.widgets.TvTextField
import dagger.hilt.android.AndroidEntryPoint

/**
 * The annotation names ComponentActivity as the base that Hilt_EmailConfirmActivity extends, which
 * lets viewModels() below obtain the Hilt-provided EmailConfirmViewModel.
 */
@AndroidEntryPoint(ComponentActivity::class)
class EmailConfirmActivity: Hilt_EmailConfirmActivity() {

    /**
     * Created lazily on first access in onCreate. Both this and hiltViewModel() in EmailConfirmBox
     * resolve against the activity's ViewModelStore with the default key, so the activity observes
     * the same instance the form drives.
     */
    private val viewModel:EmailConfirmViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The activity is the lifecycle owner, so updates arrive only while it is at least
        // started; comparing to true also ignores a null value.
        viewModel.closeActivity.observe(this) {
            if(it == true){
                finish()
            }
        }

        setContent {
            Surface(
                modifier = Modifier
                    .fillMaxSize()
            ) {
                EmailConfirmScreen()
            }
        }

    }
}

@Composable
fun EmailConfirmScreen() {

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(id = R.color.background_email)),
        contentAlignment = Alignment.Center

    ) {
        EmailConfirmBox(
        )
    }
}

/**
 * The view model defaults to hiltViewModel(), so EmailConfirmScreen and Preview can call this with
 * no arguments.
 */
@Composable
fun EmailConfirmBox(viewModel: EmailConfirmViewModel = hiltViewModel()) {
    val focusManager = LocalFocusManager.current
    // remember keeps the typed address across recompositions, but the value is not saved, so it
    // starts empty again if the activity is recreated.
    val email = remember { mutableStateOf("") }
    var context = LocalContext.current
    var keyboardController = LocalSoftwareKeyboardController.current

    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(2)) // Clip the column
            .padding(horizontal = 30.dp, vertical = 45.dp),
        verticalArrangement = Arrangement.spacedBy(60.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(R.string.confirm_email),
            fontSize = 48.sp,
            color = colorResource(id = R.color.white),
            style = TextStyle(fontFamily = interFamily, fontWeight = FontWeight.SemiBold)
        )

        Column(
            verticalArrangement = Arrangement.spacedBy(22.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Controlled field: it shows the state's current value and each edit writes back
                // through setEmailInput, which recomposes it with the new text.
                TvTextField(
                    keyboardType = KeyboardType.Email,
                    label = stringResource(R.string.enter_your_email),
                    value = getEmailInput(email),
                    onValueChange = { it -> setEmailInput(email, it) },
                    enabled = true,
                    modifier = Modifier.width(360.dp),
                    )
                // Sent state wins over an error: while isEmailSent is true the countdown text
                // shows even if loadError is non-empty, but the text colour still turns orange
                // whenever loadError is non-empty.
                val msgLoad =
                    if (viewModel.isEmailSent.value) stringResource(R.string.mail_sent_possible_another) + "${viewModel.countdownTime.value}" + stringResource(
                        R.string.seconds
                    )
                    else if (viewModel.loadError.value.isNotEmpty()) stringResource(R.string.invalid_email)
                    else ""
                val colorLoad =
                    if (viewModel.loadError.value.isNotEmpty()) colorResource(R.color.orange) else colorResource(
                        R.color.light_green
                    )

                // Recomputed on every recomposition. For example, countdownTime 30 yields the sent
                // string joined directly to 30 and the seconds string, with no separator added
                // here. With neither a sent email nor an error, the text is empty but keeps its
                // padding.
                Text(msgLoad, modifier = Modifier.padding(10.dp), style = TextStyle(color = colorLoad, fontSize = 12.sp, fontFamily = interFamily))
            }

            // A click sends the current text and the Compose context to the view model, then moves
            // focus up off the button and hides the soft keyboard; the safe call covers a missing
            // keyboard controller.
            TvButton(
                onClick = {
                    viewModel.sendEmailValidation(getEmailInput(email), context)
                    focusManager.moveFocus(FocusDirection.Up)
                    keyboardController?.hide()
                },
                colors = ButtonDefaults.colors(focusedContainerColor = primary_color),
                enabled = viewModel.isButtonEnabled.value,
            ) {
                // While isLoading is true, the indicator takes the place of the Send label inside
                // the same button.
                if(viewModel.isLoading.value){
                    CustomIndicator(color = colorResource(id = R.color.focus_item))
                }else{
                    Text(stringResource(R.string.send), style = TextStyle(color = colorResource(id = R.color.white), fontSize = 13.sp, fontFamily = interFamily))
                }
            }
        }

    }
}

private fun getEmailInput(email: MutableState<String>): String {
    return email.value
}

@Composable
private fun Preview() {
    EmailConfirmBox()
}

/**
 * Writing value notifies Compose, so every reader of email, such as the text field, recomposes.
 */
private fun setEmailInput(email: MutableState<String>, input: String) {
    email.value = input
}
