/*
 * Shows a web page inside the app, with a toolbar and a popup menu of browser actions. onCreate
 * builds a widget-scoped graph from Rokt.appComponent and the execute id in the intent, injects
 * linkViewModel, gives it the LinkLaunchViewData extra, and then runs setupView. Each value of the
 * view model's loadingStatusLiveData goes to updateViews, which reads the WebView's title, url and
 * history to refresh the toolbar, the lock, the progress bar and the back and forward buttons.
 * Each menu item acts on the WebView's current url and then closes the popup.
 */
package com.rokt.roktsdk.internal.linkscreen

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.webkit.WebView
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.lifecycle.Observer
import com.rokt.roktsdk.R
import com.rokt.roktsdk.Rokt
import com.rokt.roktsdk.internal.dagger.widget.DaggerWidgetComponent
import com.rokt.roktsdk.internal.dagger.widget.WidgetModule
import com.rokt.roktsdk.internal.util.Constants
import com.rokt.roktsdk.internal.util.getDefaultBackgroundColorMap
import com.rokt.roktsdk.internal.util.getDefaultForegroundColorMap
import com.rokt.roktsdk.internal.util.isDarkModeActive
import com.rokt.roktsdk.internal.util.setBackgroundColorMap
import com.rokt.roktsdk.internal.util.setTextColor
import com.rokt.roktsdk.internal.util.setTintColor
import com.rokt.roktsdk.internal.viewdata.LinkLaunchViewData
import com.rokt.roktsdk.internal.viewmodel.LinkViewModel
import com.rokt.roktsdk.internal.viewmodel.getHostName
import java.lang.ref.WeakReference

internal class LinkActivity : AppCompatActivity() {

    lateinit var linkViewModel: LinkViewModel
    private lateinit var buttonBack: ImageView
    private lateinit var buttonForward: ImageView
    private lateinit var textTitle: AppCompatTextView
    private lateinit var textUrl: AppCompatTextView
    private lateinit var imageLock: ImageView
    private lateinit var progressBar: ProgressBar
    private lateinit var webview: WebView
    private lateinit var popupWindow: PopupWindow
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.ac_link)

        // Rokt.appComponent is lateinit, so Rokt.init must have run in this process first, or
        // reading it throws. setupView relies on linkViewModel, so injection has to happen before
        // it.
        DaggerWidgetComponent.builder()
            .appComponent(Rokt.appComponent)
            .widgetModule(WidgetModule(this, getExecuteId()))
            .build()
            .inject(this)

        // LinkActivity.startActivity below always puts this extra. If the activity is launched
        // without it, the null cast throws.
        linkViewModel.setViewData(intent.getSerializableExtra(LINK_LAUNCH_VIEWDATA_KEY) as LinkLaunchViewData)

        setupView()
    }

    private fun setupView() {
        setSupportActionBar(findViewById(R.id.toolbar))

        progressBar = findViewById(R.id.progressbar_horizontal)
        webview = findViewById(R.id.webview)

        textTitle = findViewById<AppCompatTextView>(R.id.toolbarTitle).apply {
            setTextColor(
                this,
                getDefaultForegroundColorMap(this@LinkActivity),
                linkViewModel.errorHandler
            )
        }
        textUrl = findViewById(R.id.toolbarUrl)
        imageLock = findViewById(R.id.image_lock)

        // This is the same view as progressBar. SRC_IN replaces the drawable's own colour with
        // browser_progress.
        findViewById<ProgressBar>(R.id.progressbar_horizontal).apply {
            val colorFilter = BlendModeColorFilterCompat
                .createBlendModeColorFilterCompat(
                    ContextCompat.getColor(context, R.color.browser_progress),
                    BlendModeCompat.SRC_IN
                )
            this.progressDrawable.colorFilter = colorFilter
            setBackgroundColorMap(getDefaultBackgroundColorMap(context), linkViewModel.errorHandler)
        }

        findViewById<Toolbar>(R.id.toolbar).apply {
            setBackgroundColorMap(getDefaultBackgroundColorMap(context), linkViewModel.errorHandler)
        }

        setupMenuButton(findViewById<ImageView>(R.id.close)) { finish() }

        findViewById<ImageView>(R.id.overflow).apply {
            setOnClickListener { showPopupMenu(it) }
            setTintColor(
                this,
                getDefaultForegroundColorMap(context),
                linkViewModel.errorHandler
            )
        }

        // LiveData delivers values only while the activity is started. updateViews therefore runs
        // after setupPopupMenu and setupWebView have assigned buttonBack, buttonForward and
        // webview.
        linkViewModel.loadingStatusLiveData.observe(
            this,
            Observer {
                updateViews(it)
            }
        )
        setupPopupMenu()
        setupWebView()
    }

    /**
     * Any exception thrown while setting up or loading the WebView is sent as a WEBVIEW diagnostic
     * instead of crashing the screen. In that case no page is loaded.
     */
    private fun setupWebView() {
        try {
            findViewById<WebView>(R.id.webview).apply {
                webChromeClient = LinkWebChromeClient(progressBar)
                webViewClient = LinkWebViewClient(
                    activity = WeakReference(this@LinkActivity),
                    linkViewModel = linkViewModel,
                    errorHandler = linkViewModel.errorHandler
                )
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                settings.databaseEnabled = true

                // Before KitKat, databaseEnabled needs an explicit path, here the app-private
                // "databases" directory.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    settings.databasePath = context.getDir("databases", MODE_PRIVATE).path
                }

                // From Lollipop on, WebView refuses third-party cookies by default. This turns
                // them on for this view only.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
                }
                loadUrl(linkViewModel.linkUrl)
            }
        } catch (e: Exception) {
            linkViewModel.errorHandler(Constants.DiagnosticsErrorType.WEBVIEW, e)
        }
    }

    /**
     * The popup is built once and reused. Its buttons act on webview, which setupView assigns
     * before calling this.
     */
    private fun setupPopupMenu() {
        val view = layoutInflater.inflate(
            R.layout.v_browser_menu, null
        )
        popupWindow = PopupWindow(
            view,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            // The popup background follows the system dark mode setting, checked once when the
            // popup is built.
            if (baseContext.isDarkModeActive) {
                setBackground(R.drawable.background_popop_dark_mode)
            } else {
                setBackground(R.drawable.background_popup_light_mode)
            }
            // Together with isFocusable, this lets a tap outside the popup or the back key close
            // it.
            isOutsideTouchable = true
            isFocusable = true
            isTouchable = true
        }

        view.run {
            setupMenuButton(findViewById<ImageView>(R.id.menu_refresh)) { webview.reload() }
            val openBrowser = findViewById<AppCompatTextView>(R.id.menu_open_browser)
            setupMenuButton(openBrowser) {
                // webview.url is null until a page has started loading. The item then does
                // nothing, but the popup is still dismissed.
                webview.url?.let {
                    linkViewModel.openLinkInExternalBrowser(openBrowser.context, it)
                }
            }
            val copyLink = findViewById<AppCompatTextView>(R.id.menu_copy_link)
            setupMenuButton(copyLink) {
                webview.url?.let {
                    linkViewModel.copyToClipboard(copyLink.context, it)
                }
            }
            val share = findViewById<AppCompatTextView>(R.id.menu_share)
            setupMenuButton(share) {
                webview.url?.let {
                    linkViewModel.share(share.context, it)
                }
            }
            buttonBack = findViewById<ImageView>(R.id.menu_back).apply {
                setupMenuButton(this) {
                    if (webview.canGoBack()) {
                        webview.goBack()
                    }
                }
            }
            buttonForward = findViewById<ImageView>(R.id.menu_forward).apply {
                setupMenuButton(this) {
                    if (webview.canGoForward()) {
                        webview.goForward()
                    }
                }
            }
        }
    }

    private fun PopupWindow.setBackground(drawableId: Int) {
        setBackgroundDrawable(
            ContextCompat.getDrawable(
                this@LinkActivity,
                drawableId,
            )
        )
    }

    /**
     * The text overload colours the text, and the icon overload below tints the image. Both take
     * the default foreground colour and send colour errors through errorHandler.
     */
    private fun setupMenuButton(menuItem: AppCompatTextView, onClick: () -> Unit) {
        setMenuClickListener(menuItem, onClick)
        setTextColor(menuItem, getDefaultForegroundColorMap(this), linkViewModel.errorHandler)
    }

    private fun setupMenuButton(menuItem: ImageView, onClick: () -> Unit) {
        setMenuClickListener(menuItem, onClick)
        setTintColor(menuItem, getDefaultForegroundColorMap(this), linkViewModel.errorHandler)
    }

    /**
     * Every menu action closes the popup after it has run.
     */
    private fun setMenuClickListener(menuItem: View, onClick: () -> Unit) {
        menuItem.setOnClickListener {
            onClick.invoke()
            dismissPopup()
        }
    }

    private fun updateViews(loading: Boolean) {
        // Set title and url
        val title = webview.title
        when {
            title.isNullOrBlank() || title == webview.url -> {
                val hostName = webview.url?.let { getHostName(Uri.parse(it)) }
                textTitle.text = hostName ?: getString(R.string.text_loading)
            }
            else -> textTitle.text = webview.title
        }

        when {
            // Urls that start with "data:text/html" are not shown, so the url field stays blank
            // for them.
            webview.url != null && !webview.url.isCustomErrorMessage() -> textUrl.text = webview.url
            else -> textUrl.text = ""
        }

        // Set all the enable/disable elements
        buttonBack.isEnabled = webview.canGoBack()
        buttonForward.isEnabled = webview.canGoForward()
        setDisabledIconColor(buttonBack)
        setDisabledIconColor(buttonForward)
        setVisibility(progressBar, loading)
        // URLUtil.isHttpsUrl returns false for a null url, so the lock stays hidden before a page
        // loads.
        setVisibility(imageLock, URLUtil.isHttpsUrl(webview.url))
    }

    private fun setVisibility(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * An enabled icon has its filter cleared and keeps its tint. A disabled icon is greyed with
     * SRC_IN.
     */
    private fun setDisabledIconColor(img: ImageView) {
        val colorFilter = if (img.isEnabled) null else
            BlendModeColorFilterCompat
                .createBlendModeColorFilterCompat(
                    Color.GRAY,
                    BlendModeCompat.SRC_IN
                )
        img.colorFilter = colorFilter
    }

    private fun showPopupMenu(view: View) {
        popupWindow.showAsDropDown(view)
    }

    private fun dismissPopup() {
        popupWindow.dismiss()
    }

    /**
     * Back first steps through the WebView's history. The activity closes only when there is no
     * page to go back to.
     */
    override fun onBackPressed() {
        if (webview.canGoBack()) {
            webview.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The popup is dismissed before the activity leaves the foreground, so it is not left open
     * over a paused window.
     */
    override fun onPause() {
        dismissPopup()
        super.onPause()
    }

    /**
     * If the extra is missing, WidgetModule receives "" as the execute id.
     */
    private fun getExecuteId(): String {
        return intent.getStringExtra(EXECUTE_ID_KEY)
            ?: ""
    }

    companion object {

        const val LINK_LAUNCH_VIEWDATA_KEY = "LINK_LAUNCH_VIEWDATA"
        const val EXECUTE_ID_KEY = "EXECUTE_ID"

        /**
         * These are the two extras that onCreate and getExecuteId read back.
         */
        fun startActivity(activity: Activity, linkLaunchViewData: LinkLaunchViewData, executeId: String) {
            val intent = Intent(activity, LinkActivity::class.java)
                .putExtra(LINK_LAUNCH_VIEWDATA_KEY, linkLaunchViewData)
                .putExtra(EXECUTE_ID_KEY, executeId)
            activity.startActivity(intent)
        }
    }
}

internal fun String.isCustomErrorMessage() = startsWith("data:text/html")
