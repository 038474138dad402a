package br.cdn.tv.br.stbnative.compose.confirmEmail

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.tv.material3.Surface
import br.cdn.tv.br.stbnative.viewmodels.EmailConfirmViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class EmailConfirmActivity: Hilt_EmailConfirmActivity() {

    private val viewModel:EmailConfirmViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only an explicit true closes the screen; false or null values are ignored. Observing
        // with the activity as owner stops delivery once it is destroyed.
        viewModel.closeAcitivtyElement.observe(this) {
            if(it == true){
                finish()
            }
        }

        // The confirmation screen fills the whole window inside a TV material Surface.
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
