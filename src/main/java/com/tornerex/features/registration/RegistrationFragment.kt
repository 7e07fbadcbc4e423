/*
 * Runs one email form in three modes chosen by the SignInType argument: sign in (3, the default),
 * sign up (4) and password reset (5), with modes 4 and 5 hiding the password field and the
 * forgot-password button. onViewCreated sets up the toolbar, the prefilled email and the
 * validators, then the primary button dispatches to signIn, signUp or resetPassword. Sign-in and
 * sign-up send the host's registration map with the request, show a progress view and pass each
 * observed result to handleUserResponse. The host must implement
 * OnRegistrationInteractionListener; it is held from onAttach to onDetach and receives the
 * forgot-password request.
 */
package com.tornerex.features.registration

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.google.android.material.snackbar.Snackbar
import com.tornerex.R
import com.tornerex.analytics.THInsightsManager
import com.tornerex.services.rest.objects.ErrorResponse
import com.tornerex.features.registration.model.RegistrationInfo
import com.tornerex.utils.FormValidatorUtil
import com.tornerex.utils.KeyboardUtil
import com.tornerex.utils.onClick
import com.tornerex.validator.FormValidator
import kotlinx.android.synthetic.main.fragment_registration.*
import java.util.TimeZone

class RegistrationFragment : AuthenticationBaseFragment() {

    private var onRegistrationInteractionListener: OnRegistrationInteractionListener? = null

    /**
     * emailFormValidator checks only the email field and is used by sign-up; formValidator checks
     * email and password and is used by sign-in.
     */
    private val emailFormValidator = FormValidator()
    private val formValidator = FormValidator()

    /**
     * The same validator instances are registered in the form validators and reused to decide
     * which field gets focus after a failed check.
     */
    private val emailValidator = FormValidatorUtil.createEmailValidator(true)
    private val passwordValidator = FormValidatorUtil.createLengthValidator(true)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_registration, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Missing arguments or a missing key fall back to 3, so the fragment opens as sign-in.
        signInMethod = arguments?.getInt("SignInType", 3) ?: 3
        // Title and button text start as sign-in and are overridden only for modes 4 and 5.
        var title = getString(R.string.sign_in)
        var buttonText = getString(R.string.sign_in)

        //get email
        val prefilledEmail = arguments?.getString("email")

        // The cast requires the host to be an AppCompatActivity, since the toolbar is installed as
        // its action bar.
        val appCompatActivity = activity as AppCompatActivity
        appCompatActivity.setSupportActionBar(toolBar)
        val supportActionBar = appCompatActivity.supportActionBar
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolBar.setNavigationOnClickListener { activity?.onBackPressed() }

        when (signInMethod) {
            // sign up
            4 -> {
                title = getString(R.string.sign_up)
                buttonText = getString(R.string.sign_up)
                forgotPasswordBtn.visibility = View.GONE
                password.visibility = View.GONE
            }
            // reset password
            5 -> {
                title = getString(R.string.lnk_forgot_password)
                buttonText = getString(R.string.btn_reset_password)
                forgotPasswordBtn.visibility = View.GONE
                password.visibility = View.GONE
            }
        }
        // A null email leaves the field empty.
        email.setText(prefilledEmail)
        forgotPasswordBtn.onClick {
            // The current email text goes to the host, which opens a reset-password screen
            // prefilled with it.
            onRegistrationInteractionListener?.run {
                onRegistrationInput(email.text.toString())
            }
        }
        toolBar.title = title
        primaryBtn.text = buttonText
        emailFormValidator.addValidator(R.id.email, emailValidator)
        formValidator.addValidator(R.id.email, emailValidator)
        formValidator.addValidator(R.id.password, passwordValidator)
        primaryBtn.onClick {
            KeyboardUtil.hideKeyboard(email)
            // Any other mode value makes the button do nothing.
            when (signInMethod) {
                3 -> signIn()
                4 -> signUp()
                5 -> resetPassword()
            }
        }
        KeyboardUtil.showKeyboard(email)
    }

    private fun signIn() {
        KeyboardUtil.hideKeyboard(email)
        // On failure, focus goes to the first invalid field, email before password.
        if (formValidator.validate(this)) {
            val emailText = email.text.toString()
            val passwordText = password.text.toString()

            if (!TextUtils.isEmpty(emailText)) {

                //Track Login Start
                THInsightsManager.logRegistrationStart(
                    mapOf(
                        "source" to "sign_in"
                    )
                )
                progressView.visibility = View.VISIBLE
                // The host's registration map, which may hold deep-link sign-up parameters, is
                // sent along with the credentials.
                authenticationViewModel.loginWithEmail(emailText, passwordText, onRegistrationInteractionListener?.getRegistrationData())
                    .observe(this, Observer {
                        handleUserResponse(it!!)
                    })
            }
        } else {
            if (!emailValidator.isValid(email.text.toString())) {
                email.requestFocus()
            } else if (!passwordValidator.isValid(password.text.toString())) {
                password.requestFocus()
            }
        }
    }

    private fun signUp() {

        KeyboardUtil.hideKeyboard(email)

        // Only the email is validated here; the password field is hidden in this mode and its text
        // is passed as it stands.
        if (emailFormValidator.validate(this)) {

            // RegistrationInfo gets the device's default time zone ID, e.g. Europe/Berlin, and the
            // fixed value onboarding_flow.
            val info = RegistrationInfo(
                null,
                email.text.toString(),
                password.text.toString(),
                null,
                TimeZone.getDefault().id,
                "onboarding_flow",
                onRegistrationInteractionListener?.getRegistrationData()
            )

            THInsightsManager.logRegistrationStart(
                mapOf(
                    "source" to "sign_up"
                )
            )
            progressView.visibility = View.VISIBLE

            // Sign up
            authenticationViewModel.register(info).observe(this, Observer {
                handleUserResponse(it!!)
            })

        } else {
            if (!emailValidator.isValid(email.text.toString())) {
                email.requestFocus()
            } else if (!passwordValidator.isValid(password.text.toString())) {
                password.requestFocus()
            }
        }

    }

    private fun resetPassword() {
        // Reset checks the address with the platform email pattern rather than emailValidator.
        val emailPattern = Patterns.EMAIL_ADDRESS
        // Check if email address matches a certain pattern
        if (emailPattern.matcher(email.text.toString()).matches()) {
            authenticationViewModel.verifyEmail(email.text.toString())
            KeyboardUtil.hideKeyboard(email)
            // The message is shown on the activity's content view before navigating back, so it
            // stays visible after this fragment is popped.
            Snackbar.make(requireActivity().findViewById(android.R.id.content), R.string.password_reset_check_email, Snackbar.LENGTH_LONG)
                .show()
            activity?.onBackPressed()
        } else {
            // An invalid address only sets an inline error; no request is sent.
            email.error = getString(R.string.please_enter_a_valid_email_address)
        }
    }

    override fun showRegistrationError(errorResponse: ErrorResponse) {
        super.showRegistrationError(errorResponse)
        // The password field is cleared after every registration error shown here.
        password.setText(null)
    }

    companion object {

        /**
         * simpleName is nullable, so tag is String?; the host builds tags such as
         * RegistrationFragment-4 from it.
         */
        private val TAG = RegistrationFragment::class.simpleName
        val tag: String?
            get() = TAG

        /**
         * The arguments are read back in onViewCreated under the same keys; emailField defaults to
         * null, which leaves the email field empty.
         */
        fun newInstance(signInMethod: Int, emailField: String? = null): RegistrationFragment {
            val fragment = RegistrationFragment()
            val args = Bundle()
            args.putInt("SignInType", signInMethod)
            args.putString("email", emailField)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host without the listener fails at once with a RuntimeException.
        if (context is OnRegistrationInteractionListener) {
            onRegistrationInteractionListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnRegistrationInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the fragment holds no reference to a detached host; calls made through it do
        // nothing until the next attach.
        onRegistrationInteractionListener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
