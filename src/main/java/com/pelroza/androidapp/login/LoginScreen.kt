/*
 * Shows a log-in form whose three texts live in remembered state, so they survive recomposition
 * but not leaving the screen. Blank fields are refused before any request is sent. Otherwise the
 * trimmed e-mail and the password go to Repository.shared.logIn in a coroutine, and the outcome
 * either calls nav.popUp or becomes the message under the button.
 */
package com.pelroza.androidapp.login

import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.navigation.NavHostController
import com.pelroza.androidapp.Repository
import com.pelroza.androidapp.popUp
import com.pelroza.androidapp.ui.LinkButton
import com.pelroza.androidapp.ui.Screen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun LoginScreen(nav: NavHostController) {
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var message by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    Screen("Log in") {
        TextField(email, { email = it }, label = { Text("E-mail") })
        TextField(password, { password = it }, label = { Text("Password") },
            visualTransformation = PasswordVisualTransformation())
        LinkButton("Log in") {
            if (email.isBlank() || password.isBlank()) {
                message = "Enter your e-mail and password."
                return@LinkButton
            }
            // On the main thread, which navigation needs, whatever the composition's context.
            scope.launch(Dispatchers.Main) {
                // runCatching turns a thrown failure into null, which gives three outcomes. True
                // calls popUp and, by returning, leaves message unchanged. False and null each set
                // their own text.
                message = when (runCatching { Repository.shared.logIn(email.trim(), password) }.getOrNull()) {
                    true -> return@launch nav.popUp()
                    false -> "Wrong e-mail or password."
                    null -> "Couldn't reach the server."
                }
            }
        }
        Text(message)
    }
}
