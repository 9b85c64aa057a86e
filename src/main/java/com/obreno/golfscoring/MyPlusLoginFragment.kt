/*
 * Shows a login screen whose username and password go to the host activity's doLogin, either from
 * the login button or from the keyboard's Done action on the password field. When the "people"
 * preferences hold both a stored user and a token, a fast-login row is shown. Its button is
 * labelled with that user and passes the token and user to the activity instead. A forgot-password
 * link hands a fixed URL to openFullScreenURL.
 */
package com.obreno.golfscoring

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.obreno.golfscoring.utils.BASE_FORGOT_PASSWORD_URL
import com.obreno.golfscoring.utils.openFullScreenURL
import golf.plus.connectapp.R

/**
 * Uses the hosting ReadXMLActivity for preferences, login, opening the token browser and the
 * forgot-password page. It has no constructor arguments, so Android can re-create it.
 */
class MyPlusLoginFragment : Fragment() {
    /**
     * The cast runs on every access. requireActivity throws while the fragment is detached, and
     * the cast fails if the host is any other activity type. As a getter, it always reaches the
     * current host, even after the activity is re-created.
     */
    private val readXMLActivity get() = requireActivity() as ReadXMLActivity

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my_plus_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val usernameEditText = view.findViewById<EditText>(R.id.usernameEditText)
        val passwordEditText = view.findViewById<EditText>(R.id.passwordEditText)
        val loginButton = view.findViewById<Button>(R.id.loginButton)
        val tvForgotPassword = view.findViewById<TextView>(R.id.tv_forgot_password)
        val sharedPref = readXMLActivity.getSharedPreferences("people", Context.MODE_PRIVATE)
        val userEmail = sharedPref.getString("user_my_plus", null)
        val token = sharedPref.getString("token_my_plus", null)
        // Fast login needs both keys. If either is missing, the row keeps the visibility it has in
        // the layout.
        if(userEmail != null && token != null) {
            val llFastLogin = view.findViewById<LinearLayout>(R.id.ll_fast_login)
            val bFastLogin = view.findViewById<Button>(R.id.b_fast_login)
            bFastLogin.text = userEmail
            // The token and user are captured when the view is created, so later changes to the
            // preferences are seen only after the view is rebuilt.
            bFastLogin.setOnClickListener {
                readXMLActivity.openBrowserWithToken(token, userEmail)
            }
            llFastLogin.visibility = Button.VISIBLE
        }
        tvForgotPassword.setOnClickListener {
            openFullScreenURL(BASE_FORGOT_PASSWORD_URL,readXMLActivity)
        }

        passwordEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Done goes through the button's own listener, so both paths read the fields at
                // that moment. Returning true consumes the action, and false leaves other IME
                // actions to default handling.
                loginButton.callOnClick()
                true
            } else {
                false
            }
        }

        loginButton.setOnClickListener {
            // The text is passed exactly as typed, with no trimming or emptiness check, so empty
            // fields still reach the activity.
            val username = usernameEditText.text.toString()
            val password = passwordEditText.text.toString()
            // Call the function to handle login
            doLogin(username, password)
        }
    }

    // Function to handle login
    private fun doLogin(username: String, password: String) {
        readXMLActivity.doLogin(username, password)
    }
}
