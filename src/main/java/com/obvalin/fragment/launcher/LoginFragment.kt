/*
 * Provides the sign-in screen hosted by LauncherActivity. It checks that username and password are
 * non-empty, passes them to the activity's loginViaEmailPassword, and locks the form with
 * manageVisibilityAccess while signing in. In non-release builds a server label opens a
 * single-choice list of Config.AppMode names. Choosing MANUAL opens a second dialog where scheme,
 * host and port are edited into a URL saved in Prefs. The host activity captured in onAttach is
 * used by almost every method, so the views and dialogs here assume the fragment is attached.
 */
package com.obvalin.fragment.launcher

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.obvalin.BuildConfig
import com.obvalin.LauncherActivity
import com.obvalin.R
import com.obvalin.activities.SignUpActivity
import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Config
import com.obvalin.appdata.Dependencies
import com.obvalin.appdata.Restring
import com.obvalin.dialog.OptionsDialog
import com.obvalin.plugin.MaterialEditText
import com.obvalin.structure.BaseFragmentX
import com.obvalin.utility.Prefs
import com.obvalin.utility.Transition
import com.obvalin.utility.Utils
import com.obvalin.utility.ViewUtils

class LoginFragment : BaseFragmentX(), View.OnClickListener, OptionsDialog.Listener, TextView.OnEditorActionListener {


    private val TAG: String = LoginFragment::class.java.simpleName
    /**
     * True while the password field shows plain text; setPasswordListener flips it on every tap of
     * that field.
     */
    private var isPasswordShowing: Boolean = false
    private lateinit var etEmail: MaterialEditText
    /**
     * Assigned in onAttach and dereferenced with !! throughout, so those calls require the
     * fragment to be attached.
     */
    private var activity: LauncherActivity? = null
    private lateinit var etPassword: MaterialEditText
    private lateinit var tvForgotPassword:TextView
    private lateinit var btnSignIn: Button
    private lateinit var tvServer:TextView
    private lateinit var tvSignUp:TextView
    /**
     * Kept as a field so the item listener inside openChangeServerDialog can dismiss the very
     * dialog it belongs to.
     */
    private var changeServerDialog: AlertDialog? = null

    /**
     * These ids serve both for the view lookups in init and as the branches matched in onClick.
     */
    private val iSignIn: Int = R.id.btnSignIn
    private val iServer: Int = R.id.tvServerName
    private val iForgotPassword: Int = R.id.tvForgotPassword
    private val iSignUp: Int = R.id.tvSignUp


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than LauncherActivity.
        activity = context as LauncherActivity
    }

    override fun onSaveInstanceState(outState: Bundle) {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_login, container, false)
        // init runs before the view is returned, so every lateinit view is bound before any
        // listener can fire.
        init(view)
        return view
    }

    /**
     * Binds views and listeners, fills the email field through loadCredentials, sets visibility by
     * build type and sign-up flag, then applies localized text. The text step is guarded by
     * isAdded and wrapped in try.
     */
    private fun init(parentView: View) {
        etEmail = parentView.findViewById<MaterialEditText>(R.id.etEmail)
        etPassword = parentView.findViewById<MaterialEditText>(R.id.etPassword)
        btnSignIn = parentView.findViewById<Button>(iSignIn)
        tvServer = parentView.findViewById<TextView>(iServer)
        tvSignUp = parentView.findViewById<TextView>(iSignUp)
        tvForgotPassword = parentView.findViewById<TextView>(iForgotPassword)
        etPassword.setOnEditorActionListener(this)
        Utils.bindFocusChangeListener(etEmail, etPassword)
        AppManager.getInstance().loadCredentials(activity, etEmail)
        val tvAppVersion = parentView.findViewById<TextView>(R.id.tvAppVersionName)
        // The version label appears only in release builds, while the server label below appears
        // only outside them, so exactly one of the two is visible.
        tvAppVersion.visibility = if (Config.isRelease()) View.VISIBLE else View.GONE
        tvServer.text = Config.getCurrentAppModeName(activity)
        tvServer.setOnClickListener(this)
        tvServer.visibility = if (Config.isRelease()) View.GONE else View.VISIBLE
        // The same flag is re-read after either server dialog changes it, keeping this label in
        // step with the stored setting.
        tvSignUp.visibility = if (Dependencies.isSignupEnabled(activity))
            View.VISIBLE
        else
            View.GONE
        Utils.setOnClickListener(this, btnSignIn, tvForgotPassword,tvSignUp)
        setPasswordListener()
        try {
            if (isAdded) {
                // append adds to whatever text the layout gives tvSignUp: first the new_user
                // string in black_30, then a space plus sign_up in the accent colour, each as its
                // own span.
                tvSignUp.append(getColoredString(Restring.getString(activity, R.string.new_user), ContextCompat.getColor(activity!!, R.color.black_30)))
                tvSignUp.append(getColoredString(
                    " " + Restring.getString(activity, R.string.sign_up),
                    ContextCompat.getColor(activity!!, R.color.accent)
                ))
                tvAppVersion.setText("${Restring.getString(activity, R.string.version_text)} ${Dependencies.getAppVersionName(activity)}")
                parentView.findViewById<TextView>(R.id.tvSignInText).setText(Restring.getString(activity, R.string.sign_in))
                // White-label builds show the username_text hint, and other builds show the
                // username hint.
                etEmail.hint = if (Config.isWhiteLabel) {
                    Restring.getString(activity, R.string.username_text)
                } else Restring.getString(activity, R.string.username)
                etPassword.hint = Restring.getString(activity, R.string.password_hint)
                tvForgotPassword.text = Restring.getString(activity, R.string.forgot_password)
                btnSignIn.text = Restring.getString(activity, R.string.sign_in)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Each new view clears the access-token-enabled flag; only the manual dialog's Done with a
        // token sets it back to true, and that path relaunches the activity.
        Dependencies.saveAccessTokenEnabled(activity, false)
    }

    /**
     * Routes each click by view id; the sign-in and forgot-password branches also log an analytics
     * event before acting.
     */
    override fun onClick(v: View) {
        when (v.id) {
            iSignIn -> {
                AppManager.getInstance().logFirebaseEvent("sign_in_view_sign_in")
                attemptLogin()
            }
            iServer -> {
                openChangeServerDialog()
            }
            iForgotPassword -> {
                AppManager.getInstance().logFirebaseEvent("sign_in_view_forgot_password")
                gotoForgotPasswordScreen()
            }
            iSignUp -> {
                Transition.startActivity(activity, SignUpActivity::class.java)
            }
        }
    }

    /**
     * A long press on the URL preview reveals the access-token label and field that the manual
     * dialog otherwise keeps hidden. Returning true consumes the event.
     */
    private class ManualUrlLongClickListener(
            private val tvAccessToken: TextView,
            private val etAccessToken: EditText) : View.OnLongClickListener {
        override fun onLongClick(v: View?): Boolean {
            tvAccessToken.visibility = View.VISIBLE
            etAccessToken.visibility = View.VISIBLE
            return true
        }
    }

    private open inner class ManualSchemeWatcher(private val tvUrlError: TextView, private val tvManualUrl: TextView, private val etScheme: EditText, private val etHost: EditText, private val etPort: EditText) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            if (!Utils.isEmpty(etScheme)) {
                tvUrlError.visibility = View.GONE
                tvManualUrl.text = "${Utils.get(etScheme)}://${Utils.get(etHost)}:${Utils.get(etPort)}/"
            } else {
                tvUrlError.visibility = View.VISIBLE
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    /**
     * Same as the scheme watcher but keyed on the host field: an empty host shows the error,
     * otherwise the preview is rebuilt.
     */
    private open inner class ManualHostWatcher(private val tvUrlError: TextView, private val tvManualUrl: TextView, private val etScheme: EditText, private val etHost: EditText, private val etPort: EditText) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            if (!Utils.isEmpty(etHost)) {
                tvUrlError.visibility = View.GONE
                tvManualUrl.text = "${Utils.get(etScheme)}://${Utils.get(etHost)}:${Utils.get(etPort)}/"
            } else {
                tvUrlError.visibility = View.VISIBLE
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    private open inner class ManualPortWatcher(private val tvUrlError: TextView, private val tvManualUrl: TextView, private val etScheme: EditText, private val etHost: EditText, private val etPort: EditText) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            tvUrlError.visibility = View.GONE
            tvManualUrl.text = "${Utils.get(etScheme)}://${Utils.get(etHost)}:${Utils.get(etPort)}/"
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    /**
     * Builds the non-cancelable manual-server dialog, pre-fills host and port from the current
     * server URL, keeps a live preview through three watchers, and on Done stores the URL, device
     * type, sign-up flag and an optional access token.
     */
    private fun openManualServerDialog() {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_manual_server, null)
        val builder = AlertDialog.Builder(activity!!)
        builder.setView(view)
        val etScheme: EditText = view.findViewById(R.id.etScheme)
        val etHost: EditText = view.findViewById(R.id.etHost)
        val etPort: EditText = view.findViewById(R.id.etPort)
        val etDeviceType: EditText = view.findViewById(R.id.etDeviceType)
        val etAccessToken: EditText = view.findViewById(R.id.etAccessToken)
        val tvAccessToken: TextView = view.findViewById(R.id.tvAccessToken)
        val cbSignup: CheckBox = view.findViewById(R.id.cbSignup)
        val btnDone: Button = view.findViewById(R.id.btnDone)
        val btnCancel: Button = view.findViewById(R.id.btnCancel)
        val tvManualUrl: TextView = view.findViewById(R.id.tvManualUrl)
        val tvUrlError: TextView = view.findViewById(R.id.tvUrlError)
        tvUrlError.visibility = View.GONE
        // Device type is shown as text; Done parses it back with toInt.
        etDeviceType.setText("${Dependencies.getDeviceType(activity)}")
        cbSignup.isChecked = Dependencies.isSignupEnabled(activity)
        // With cancel disabled, only the Cancel and Done buttons close the dialog.
        builder.setCancelable(false)

        tvManualUrl.setOnLongClickListener(ManualUrlLongClickListener(tvAccessToken, etAccessToken))

        if (!Utils.isEmpty(etScheme)) {
            // etScheme holds only its layout text at this point; the preview is rebuilt from all
            // three fields a few lines below anyway.
            tvManualUrl.text = etScheme.text
        }

        // APP mode urls carry a path after the host, other modes a port
        val split = if (Config.getCurrentAppModeName(activity).equals("APP", ignoreCase = true)){
            val urlSplit = Config.AppMode.APP.serverUrl.split("://").toTypedArray()
            urlSplit[1].split("/").toTypedArray()
        } else {
            val urlSplit = Config.getServerUrl(activity).split("://").toTypedArray()
            urlSplit[1].split(":").toTypedArray()
        }

        etHost.setText(split[0])
        // With no colon after the host the split has one element, and the port field keeps its
        // layout text. A bare "/" after the colon gives an empty port. Otherwise the trailing path
        // is cut: 8080/ becomes 8080.
        if (split.size > 1) {
            etPort.setText(if (split[1].equals("/", ignoreCase = true)) ""
            else split[1].split("/").toTypedArray()[0])
        }

        // Only host and port come from the stored URL; the scheme field keeps its layout text.
        tvManualUrl.text = "${etScheme.text}://${etHost.text}:${etPort.text}/"


        // The dialog is created before the button listeners are set so their closures can dismiss
        // it.
        val alertDialog: AlertDialog = builder.create()

        btnCancel.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                alertDialog.dismiss()
                // The list dialog already set the label to MANUAL before opening this one, so
                // Cancel restores the name of the mode actually in effect.
                tvServer.text = Config.getCurrentAppModeName(activity)
            }
        })

        btnDone.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                val tempUrl = "${etScheme.text}://${etHost.text}:${etPort.text}/"
                Prefs.with(activity).save("obvalin_app_manual_mode", tempUrl)
                Config.setAppMode(activity, Config.AppMode.MANUAL.name)
                // An empty field falls back to the build's default device type. Non-numeric text
                // makes toInt throw NumberFormatException.
                Dependencies.saveDeviceType(activity,
                    if (Utils.isEmpty(etDeviceType)) BuildConfig.OBVALIN_ANDROID_DEVICE_TYPE else Utils.get(etDeviceType).toInt())
                Dependencies.setSignupEnable(activity, cbSignup.isChecked)
                tvSignUp.visibility = if (Dependencies.isSignupEnabled(activity))
                    View.VISIBLE
                else View.GONE
                // A non-empty token is stored and enabled. All activities in the task are finished
                // and LauncherActivity is started again, so the login screen reloads under the new
                // settings.
                if (!Utils.isEmpty(etAccessToken.text.toString())) {
                    Dependencies.saveAccessToken(activity, etAccessToken.text.toString())
                    Dependencies.saveAccessTokenEnabled(activity, true)
                    activity!!.finishAffinity()
                    val intent = Intent(activity, LauncherActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    activity!!.startActivity(intent)
                }
                Log.e("app mode: ", tempUrl)
                alertDialog.dismiss()
            }
        })

        // The watchers are attached after the pre-fill, so the setText calls above do not trigger
        // them.
        etScheme.addTextChangedListener(ManualSchemeWatcher(tvUrlError, tvManualUrl, etScheme, etHost, etPort))
        etHost.addTextChangedListener(ManualHostWatcher(tvUrlError, tvManualUrl, etScheme, etHost, etPort))
        etPort.addTextChangedListener(ManualPortWatcher(tvUrlError, tvManualUrl, etScheme, etHost, etPort))

        alertDialog.show()
        Utils.showSoftKeyboard(activity, etHost)
    }

    /**
     * Lists every AppMode name with the current one pre-selected. A tap applies at once, since the
     * dialog has no confirm button.
     */
    private fun openChangeServerDialog() {
        val builder = AlertDialog.Builder(activity!!)
        val appModes = Config.AppMode.values()
        val nameAppModes: Array<CharSequence> = Array(appModes.size) {""}
        val currentAppModeName = Config.getCurrentAppModeName(activity)
        // Stays 0, the first mode, if the stored name matches no enum constant.
        var chosenIndex = 0

        for (i in appModes.indices) {
            nameAppModes[i] = appModes[i].name
            if (currentAppModeName == nameAppModes[i]) {
                chosenIndex = i
            }
        }

        builder.setSingleChoiceItems(nameAppModes, chosenIndex, object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface?, i: Int) {
                val name = nameAppModes[i].toString()
                tvServer.text = name
                // Choosing MANUAL does not change Config's mode here; it changes only when the
                // manual dialog's Done is pressed.
                if (name.equals("MANUAL", true)) {
                    changeServerDialog?.dismiss()
                    openManualServerDialog()
                } else {
                    // Any listed mode resets the device type to the build's default and turns sign-up
                    // back on, undoing whatever a manual setup stored.
                    Dependencies.saveDeviceType(activity, BuildConfig.OBVALIN_ANDROID_DEVICE_TYPE)
                    Dependencies.setSignupEnable(activity, true)
                    tvSignUp.visibility = if (Dependencies.isSignupEnabled(activity))
                        View.VISIBLE
                    else View.GONE
                    Config.setAppMode(activity, name)
                }
                // In the MANUAL branch the dialog was already dismissed above, so this call
                // repeats the dismissal.
                changeServerDialog?.dismiss()
            }
        })

        // Assigned before show, so the listener's changeServerDialog reference points at this
        // dialog when an item is tapped.
        changeServerDialog = builder.create()
        changeServerDialog?.show()
    }

    private fun gotoForgotPasswordScreen() {
        // Returns early unless the activity's forgotPasswordClickable flag is set. Otherwise it
        // calls delayClickable before opening the screen.
        if (!activity!!.forgotPasswordClickable) {
            return
        }

        activity!!.delayClickable()

        val bundle = Bundle()
        // Whatever is typed in the email field is passed to the forgot-password screen under the
        // key email.
        bundle.putString("email", Utils.get(etEmail))
        activity!!.showForgotPasswordScreen(ForgotPasswordFragment.getInstance(bundle))
    }

    /**
     * Checks the username first, so when both fields are empty only the username message is shown.
     * Any exception is printed and no login starts.
     */
    private fun attemptLogin() {
        try {
            if (Utils.get(etEmail).isEmpty()) {
                Utils.snackBar(activity, Restring.getString(activity, R.string.please_enter_username_text))
                return
            } else if (Utils.get(etPassword).isEmpty()) {
                Utils.snackBar(activity, Restring.getString(activity, R.string.please_enter_password_text))
                return
            }
            loginViaEmail()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Shared by the Sign In button and performPositiveAction. It hides the keyboard and locks the
     * form before handing the credentials to the activity.
     */
    private fun loginViaEmail() {
        Utils.hideSoftKeyboard(activity)
        manageVisibilityAccess(true)
        activity!!.loginViaEmailPassword(Utils.get(etEmail), Utils.get(etPassword))
    }

    /**
     * Passing true hides forgot-password as INVISIBLE, which keeps its layout space, and makes
     * sign-in unclickable with the signing-in text. Passing false restores both. onEditorAction
     * checks the clickable state to skip keyboard submits while locked.
     */
    fun manageVisibilityAccess(isLocked: Boolean) {
        try {
            val visibility = if (isLocked) View.INVISIBLE else View.VISIBLE
            Utils.setVisibility(visibility, tvForgotPassword)

            btnSignIn.isClickable = !isLocked
            tvSignUp.isEnabled = !isLocked
            btnSignIn.text = Restring.getString(activity,
                if (isLocked) R.string.signing_in_text else R.string.sign_in)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun performNegativeAction(purpose: Int, backpack: Bundle?) {

    }

    override fun performPositiveAction(purpose: Int, backpack: Bundle?) {
        // Only purpose code 605 starts a sign-in; other codes do nothing.
        if (purpose == 605) {
            loginViaEmail()
        }
    }

    /**
     * Pressing Done on the keyboard acts like tapping Sign In, and like it does nothing while
     * signing in; returning false leaves the default IME handling in place.
     */
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE && btnSignIn.isClickable) {
            btnSignIn.performClick()
        }
        return false
    }


    /**
     * Each tap on the password field toggles masking. The end icon shows the action that is
     * available: the show icon while masked, the hide icon while visible.
     */
    private fun setPasswordListener() {
        etPassword.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                    if (isPasswordShowing) {
                        isPasswordShowing = false
                        ViewUtils.setCompoundDrawables(
                            0,
                            0,
                            R.drawable.ic_password_show,
                            0,
                            etPassword
                        )
                        // The text-password variation masks the characters again.
                        etPassword.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                    } else {
                        isPasswordShowing = true
                        ViewUtils.setCompoundDrawables(
                            0,
                            0,
                            R.drawable.ic_password_hide,
                            0,
                            etPassword
                        )
                        // The plain text class drops the password variation, so the characters
                        // become readable.
                        etPassword.setInputType(InputType.TYPE_CLASS_TEXT)
                    }
                    // Changing the input type can move the cursor, so it is put back at the end of
                    // the text.
                    etPassword.setSelection(etPassword.text!!.length)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }


    companion object {

        /**
         * Backing field for instance; it can be replaced or cleared through the setter.
         */
        private var loginFragment: LoginFragment? = null

        /**
         * The getter creates a LoginFragment whenever the stored one is null, so it never returns
         * null. Setting null makes the next read build a fresh fragment.
         */
        var instance: LoginFragment?
            get() {
                if (loginFragment == null) {
                    loginFragment =
                        LoginFragment()
                }
                return loginFragment
            }
            set(instance) {
                loginFragment = instance
            }

        /**
         * colorId is a resolved colour value from ContextCompat.getColor, not a resource id. The
         * span covers the whole string, and EXCLUSIVE_EXCLUSIVE keeps text appended next to it
         * from taking this colour.
         */
        private fun getColoredString(mString: String, colorId: Int): Spannable {
            val spannable = SpannableString(mString)
            spannable.setSpan(
                ForegroundColorSpan(colorId), 0,
                spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            return spannable
        }
    }
}
