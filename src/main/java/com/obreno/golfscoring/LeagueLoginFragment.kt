/*
 * Shows the league login form and, when the button is pressed, passes the three typed fields to
 * the hosting activity's doLogin.
 */
package com.obreno.golfscoring

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import golf.plus.connectapp.R

/**
 * The league login form: user, code and league, handed to the hosting ReadXMLActivity.
 */
class LeagueLoginFragment : Fragment() {
    /**
     * The host is looked up on each use. requireActivity throws once the fragment is detached, and
     * the cast fails under any host other than ReadXMLActivity.
     */
    private val readXMLActivity get() = requireActivity() as ReadXMLActivity

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_league_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val usernameEditText = view.findViewById<EditText>(R.id.usernameEditText)
        val passwordEditText = view.findViewById<EditText>(R.id.passwordEditText)
        val leagueEditText = view.findViewById<EditText>(R.id.leagueEditText)
        // The fields are read when the button is clicked, not when the view is built, so the
        // latest text is sent.
        view.findViewById<Button>(R.id.loginButton).setOnClickListener {
            readXMLActivity.doLogin(
                usernameEditText.text.toString(),
                passwordEditText.text.toString(),
                leagueEditText.text.toString()
            )
        }
    }
}
