/*
 * Runs a sign-up screen offering Google and Facebook registration, a link to sign in, a disclaimer
 * web view, and either one product image or an auto-advancing three-page gallery. The host context
 * must implement OnSignUpInteractionListener; it is bound in onAttach and cleared in onDetach,
 * supplies registration data and receives navigation calls. Google sign-in returns through
 * onActivityResult with request code 600, then a Firebase credential sign-in and a fresh Firebase
 * ID token before signUpWithToken. Facebook goes through CallbackManager into loginWithToken. Both
 * paths end in handleUserResponse or onAuthError, and a bundle given to newInstance triggers an
 * automatic token login once the view exists.
 */
package com.tornerex.features.registration

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.viewpager.widget.PagerAdapter

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.tornerex.R
import com.tornerex.analytics.THInsightsManager
import com.tornerex.analytics.toMap
import com.tornerex.api.THResponse
import com.tornerex.services.rest.objects.ErrorResponse
import com.tornerex.exceptions.library.FirebaseAuthException
import com.tornerex.managers.AssetManager
import com.tornerex.utils.FacebookUtil
import com.tornerex.utils.onClick

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_signup.*
import kotlinx.android.synthetic.main.fragment_signup_image.view.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.bundleOf

class SignUpFragment : AuthenticationBaseFragment() {

    /**
     * Assigned only inside initGoogleSignIn when an activity is present, in the same block that
     * registers the only click handler reading it, so it is never read before assignment.
     */
    private lateinit var googleSignInClient: GoogleSignInClient
    /**
     * Created in initFacebookLogin; onActivityResult forwards every result whose code is not 600
     * here, and the null-safe call covers results arriving before it exists.
     */
    private var callbackManager: CallbackManager? = null

    private var listener: OnSignUpInteractionListener? = null
    /**
     * Holds only the gallery auto-advance timer, disposed in onDestroyView; the auto-login request
     * uses the shared disposables instead.
     */
    private var disposable: Disposable? = null
    /**
     * A non-empty value switches the layout from the gallery to a single product image.
     */
    private var imageUrl: String? = null

    /**
     * Clicking the span calls onSignUpComplete on the listener; updateDrawState drops the
     * underline and applies redSignUpLink.
     */
    private val clickableSpan = object : ClickableSpan() {
        override fun onClick(textView: View) {
            listener?.onSignUpComplete()
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
            // When detached, context is null and the colour set by super is kept.
            context?.let {
                ds.color = ContextCompat.getColor(it, R.color.redSignUpLink)
            }
        }
    }

    companion object {
        private val TAG = SignUpFragment::class.simpleName

        fun getTag(): String? = TAG
        /**
         * The given bundle is stored under "autoLogin"; a null bundle makes getBundle return null,
         * so onViewCreated skips the automatic login.
         */
        fun newInstance(bundle: Bundle?) :SignUpFragment {
            val fragment = SignUpFragment()
            fragment.arguments = bundleOf("autoLogin" to bundle)
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_signup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Null when no listener is attached or the "image_url" key is absent, which selects the
        // gallery branch below.
        imageUrl = listener?.getRegistrationData()?.get("image_url")

        // Falls back to the string resource only when the onboarding register entry is missing.
        AssetManager.getOnboarding()?.register?.let {
            slogan.text = it.title
        } ?: run {
            slogan.text = getString(R.string.sign_up_to_buy_and_sell_on_tornerex)
        }

        // The span goes on the "sign in" part of the formatted text, so only that part reacts to
        // clicks.
        signInTxtBtn.text = createLinkText(getString(R.string.have_an_account), getString(R.string.sign_in), clickableSpan)
        // Spans only receive clicks with LinkMovementMethod; the transparent highlight hides the
        // press tint.
        signInTxtBtn.movementMethod = LinkMovementMethod.getInstance()
        signInTxtBtn.highlightColor = Color.TRANSPARENT

        createAccountBtn.onClick { listener?.onSignUpSubmitted() }

        val disclaimerHTML = AssetManager.getUserDisclaimer()
        // Passing null as encoding leaves the charset to the MIME type string.
        tosWebView.loadData(disclaimerHTML, "text/html; charset=UTF-8", null)
        initGoogleSignIn()
        initFacebookLogin()

        if(!imageUrl.isNullOrEmpty()) {
            slogan.visibility = View.GONE
            galleryView.visibility = View.GONE
            productImageView.visibility = View.VISIBLE
            productImageView.loadImage(imageUrl)
            // One-shot layout listener: it removes itself first so it runs once, then hides the
            // image if its measured height is below imageGalleryMaxHeight.
            productImageView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    productImageView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    if(productImageView.height < resources.getDimensionPixelOffset(R.dimen.imageGalleryMaxHeight) ) {
                        productImageView.visibility = View.GONE
                    }
                }
            })
        } else {
            initImagePager()
        }

        // sign in automatically with the data passed in the "autoLogin" argument
        arguments?.getBundle("autoLogin")?.let {
            // The progress view stays up until handleUserResponse takes over or the request
            // errors; a null success result makes no call.
            progressView.visibility = View.VISIBLE
            authenticationViewModel.requestUserByToken(it.toMap())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                            onError = {
                                it.printStackTrace()
                                progressView?.visibility = View.GONE
                            },
                            onSuccess = {
                                if (it != null) {
                                    handleUserResponse(THResponse(it, isSuccess = true))
                                }
                            }
                    )
                    .addTo(disposables)
        }

    }

    private fun initImagePager() {
        // Binds the dot indicator to the pager so it follows page changes, including automatic
        // ones.
        tabDots.setupWithViewPager(pager)
        pager.adapter = ImagePagerAdapter()
        // Measures the gallery once; if it is shorter than imageGalleryMaxHeight it is hidden and
        // no timer starts.
        galleryView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                galleryView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                if(galleryView.height < resources.getDimensionPixelOffset(R.dimen.imageGalleryMaxHeight) ) {
                    galleryView.visibility = View.GONE
                } else {
                    // The first tick comes after 2 s and then every 3 s, all on the main thread.
                    disposable = Observable.interval(2000, 3000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeBy(
                                    onNext = {
                                        if (view != null && pager != null) {
                                            // The view check skips ticks after the view is gone;
                                            // the modulo matches getCount, so page 2 wraps to 0.
                                            pager.currentItem = (pager.currentItem + 1) % 3
                                        }
                                    }
                            )
                }
            }
        })
    }

    private fun initGoogleSignIn() {
        activity?.let {
            // Requesting an ID token for default_web_client_id is what makes account.idToken
            // available for the Firebase credential in onActivityResult.
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .build()
            googleSignInClient = GoogleSignIn.getClient(it, gso)
            googleBtn.onClick {
                // 2: Google
                signInMethod = 2
                // Code 600 is the one onActivityResult checks to route the result to Google
                // handling.
                startActivityForResult(googleSignInClient.signInIntent, 600)
                progressView.visibility = View.VISIBLE
            }
        }
    }

    private fun initFacebookLogin() {
        callbackManager = CallbackManager.Factory.create()
        // Native login is tried first; onError switches to WEB_ONLY and starts login again.
        LoginManager.getInstance().loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                signInWithFacebook(loginResult.accessToken.token)
            }

            override fun onCancel() {
                THInsightsManager.logMessage("FB Login Cancel!")
            }

            override fun onError(exception: FacebookException) {
                THInsightsManager.logError("FB Login Failed", exception = exception)
                LoginManager.getInstance().loginBehavior = LoginBehavior.WEB_ONLY
                LoginManager.getInstance().logInWithReadPermissions(this@SignUpFragment, FacebookUtil.readPermissions)
            }
        })

        fbBtn.onClick {
            // 1: Facebook
            signInMethod = 1
            LoginManager.getInstance().logInWithReadPermissions(this@SignUpFragment,
                    FacebookUtil.readPermissions)
        }
    }

    /**
     * Facebook goes through loginWithToken, while Google uses signUpWithToken; both pass the
     * listener's registration data.
     */
    private fun signInWithFacebook(token: String) {
        THInsightsManager.logRegistrationStart(mapOf("source" to "Facebook"))
        authenticationViewModel.loginWithToken(token, listener?.getRegistrationData())
                .observe(this, Observer {
                    handleUserResponse(it!!)
                })
        progressView.visibility = View.VISIBLE
    }

    /**
     * Receives the Firebase ID token from onActivityResult; a null or empty token shows a generic
     * registration error instead of calling the view model.
     */
    private fun signInWithGoogle(token: String?) {
        if (!token.isNullOrEmpty()) {
            THInsightsManager.logRegistrationStart(mapOf("source" to "Google"))
            authenticationViewModel.signUpWithToken(token, listener?.getRegistrationData())
                    .observe(this, Observer {
                        handleUserResponse(it!!)
                    })
        } else {
            showRegistrationError(ErrorResponse(null, null, true))
        }
    }

    /**
     * mainStr must hold a format placeholder. With "Have an account? %s" and "Sign in", the span
     * runs from the first occurrence of linkStr to the end of the text.
     */
    private fun createLinkText(mainStr: String, linkStr: String,
                               linkClick: ClickableSpan): SpannableString {
        val content = String.format(mainStr, linkStr)
        val contentSpan = SpannableString(content)
        contentSpan.setSpan(linkClick, content.indexOf(linkStr), content.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return contentSpan
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 600) {
            val tsk = GoogleSignIn.getSignedInAccountFromIntent(data)

            try {
                // getResult throws ApiException when Google sign-in fails or is cancelled, which
                // is handled below without a dialog.
                val account = tsk.getResult(ApiException::class.java)

                if (account != null) {
                    // The Google ID token becomes a Firebase credential; getIdToken(true) then
                    // forces a fresh Firebase token, and that one is sent to the backend.
                    val credential = GoogleAuthProvider.getCredential(account.idToken, null)
                    FirebaseAuth.getInstance().signInWithCredential(credential)
                            .addOnSuccessListener { signIntResult ->
                                signIntResult.user.getIdToken(true)
                                        .addOnSuccessListener { getResult ->
                                            signInWithGoogle(getResult.token)
                                        }
                                        .addOnFailureListener {
                                            onAuthError(it)
                                        }
                            }
                            .addOnFailureListener {
                                onAuthError(it)
                            }
                } else {
                    onAuthError(RuntimeException("GoogleSignInAccount is NULL"))
                }
            } catch (exception: ApiException) {
                // Passing false logs and hides the progress view but shows no dialog.
                onAuthError(RuntimeException("Unsuccessful GoogleSignInResult"), false)
            }
        } else {
            callbackManager?.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun onAuthError(exception: Exception?, toShowError: Boolean = true) {
        // Non-null exceptions are logged wrapped in FirebaseAuthException; the null-safe
        // progressView access covers callbacks arriving after the view is gone.
        exception?.let { THInsightsManager.logError("Error Authenticating", exception = FirebaseAuthException(exception)) }
        progressView?.visibility = View.GONE
        if (toShowError) {
            showGoogleFailDialog()
        }
    }

    private fun showGoogleFailDialog() {
        // Nothing is shown when the fragment has no activity.
        activity?.let {
            it.alert {
                titleResource = R.string.auth_failed
                messageResource = R.string.try_again
                positiveButton(android.R.string.ok) { it.dismiss() }
            }.show()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a context that is not the listener fails at once rather than leaving
        // listener null.
        if (context is OnSignUpInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnSignUpInteractionListener")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the gallery timer with the view; the ticks also check for a missing view.
        disposable?.dispose()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Each page's inflated root view is its own key, so isViewFromObject compares it directly and
     * destroyItem removes it from the container.
     */
    class ImagePagerAdapter : PagerAdapter() {
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Inflated without a parent, so full-size layout params are given explicitly when
            // added below.
            val layout = LayoutInflater.from(container.context).inflate(R.layout.fragment_signup_image, null)
            val imageView = layout.imageView
            val textView = layout.titleView

            // Positions map to images 1, 2 and 3 with headings 1, 3 and 2 respectively.
            when(position) {
                0 -> {
                    imageView.setImageResource(R.drawable.signup_image1)
                    textView.setText(R.string.signup_heading1)
                }

                1 -> {
                    imageView.setImageResource(R.drawable.signup_image2)
                    textView.setText(R.string.signup_heading3)
                }

                2 -> {
                    imageView.setImageResource(R.drawable.signup_image3)
                    textView.setText(R.string.signup_heading2)
                }
            }

            container.addView(layout, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            return layout
        }

        override fun getCount(): Int {
            // Must stay in step with the modulo 3 in the gallery timer, or the auto-advance would
            // skip or miss pages.
            return 3
        }
    }
}
