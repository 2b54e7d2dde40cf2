/*
 * Asks the server to send a forgot-password message for an email address and shows its reply in a
 * snackbar. getInstance attaches the Bundle whose "email" entry prefills the field. The Send
 * button runs sendResetLink, which checks the field, hides the keyboard and posts the email.
 */
package com.obvalin.fragment.launcher

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import com.obvalin.R
import com.obvalin.appdata.Restring
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonParams
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver
import com.obvalin.retrofit2.RestClient
import com.obvalin.structure.BaseFragmentX
import com.obvalin.utility.Utils

/**
 * Sends the email given under "email" (editable here) to the server's forgot-password call and
 * shows the server's answer.
 */
class ForgotPasswordFragment : BaseFragmentX() {

    private lateinit var etEmail: EditText

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_forgot_password, container, false)
        etEmail = view.findViewById(R.id.etForgotEmail)
        // With no arguments or no "email" entry, setText receives null and the field starts empty.
        etEmail.setText(arguments?.getString("email"))
        view.findViewById<Button>(R.id.btnSend).setOnClickListener { sendResetLink() }
        return view
    }

    private fun sendResetLink() {
        val activity = requireActivity()
        // An empty field stops here with a prompt, before the keyboard is hidden or any request
        // goes out.
        if (Utils.isEmpty(etEmail)) {
            Utils.snackBar(activity, Restring.getString(activity, R.string.please_enter_email_text))
            return
        }
        Utils.hideSoftKeyboard(activity)
        val params = CommonParams.Builder().add("email", Utils.get(etEmail)).build()
        RestClient.getApiInterface(activity).forgotPassword(params.map).enqueue(object : ResponseResolver<CommonResponse>(activity, true, true) {
            override fun success(response: CommonResponse?) {
                // A null response passes a null message to the snackbar.
                Utils.snackBar(activity, response?.message)
            }

            override fun failure(error: APIError<*>) {

            }
        })
    }

    companion object {
        @JvmStatic
        fun getInstance(bundle: Bundle): ForgotPasswordFragment {
            val fragment = ForgotPasswordFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
