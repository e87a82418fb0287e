/*
 * Runs the sign-in screen of a signage device. It reads a display ID, a password and an optional
 * sync delta, checks them, and logs in through LoginViewModel. On success it requests an auth
 * token with the CSRF token from the login reply. Two observers route the results: onLoginResult
 * goes on to requestAuthToken or to handleAPIFailureResponse, and onAuthTokenResult either saves
 * user data and tells LoginActivity the login is done, or hides the loader with a toast. Radio
 * groups and the environment spinner write storage, orientation, JS type and server URLs straight
 * into the NCSignageApp singleton. An orientation change restarts the activity and carries the
 * typed credentials along as intent extras.
 */
package app.login2

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import app.display.model.AuthTokenModel
import app.display.model.DisplayModel
import app.network.ApiService
import app.drarenex.AppUtils
import app.drarenex.NetworkInfoUtil
import app.login.LoginViewModel
import app.signage.sync.ApiClient.ResponseCode
import com.galsavik.digitalsignageTv.AppConstants
import com.galsavik.digitalsignageTv.AppConstants.ServerEnvironment
import com.galsavik.digitalsignageTv.AppLogger
import com.galsavik.digitalsignageTv.NCSignageApp
import com.galsavik.digitalsignageTv.R
import com.galsavik.digitalsignageTv.mvvm.ui.login.LoginActivity
import com.galsavik.digitalsignageTv.ui.TermsAndPrivacyActivity

import resource.Resource

import java.util.ArrayList

/**
 * Serves as its own listener for clicks, focus, radio groups and spinner selection, so each
 * callback switches on the view or group ID to find the control that fired it.
 */
class LoginFragment : Fragment(), View.OnClickListener, View.OnFocusChangeListener, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {
    /**
     * Set only by onLoginResult on success. requestAuthToken reads its ping IP and CSRF token, and
     * handleAuthTokenAPISuccess passes it with !! to saveUserData, so the token path assumes a
     * successful login came first.
     */
    private var loginResponse: DisplayModel? = null
    /**
     * Created on the main looper at the first welcome-text tap; it holds only the pending
     * tap-count reset.
     */
    private var handler: Handler? = null
    private var baseUrlLayout: LinearLayout? = null
    private var wsHostLayout: LinearLayout? = null
    private var baseUrlField: EditText? = null
    private var wsHostField: EditText? = null
    /**
     * Names of the ServerEnvironment values in enum order, also backing envAdapter. onItemSelected
     * indexes it by spinner position, so the list and the adapter must stay in step.
     */
    private var envList: ArrayList<String>? = null
    /**
     * Set in onAttach by casting the context, so attaching this fragment to any other activity
     * type throws ClassCastException.
     */
    private var loginActivity: LoginActivity? = null

    /**
     * View Declarations
     */
    private var welcomeText: TextView? = null
    private var settingsButton: Button? = null

    private var loginButton: Button? = null
    private var deviceIdField: EditText? = null
    private var passwordField: EditText? = null
    private var syncDeltaField: EditText? = null
    private var envSpinner: Spinner? = null
    private var loaderContainer: RelativeLayout? = null
    /**
     * Assigned in initView; clicks on these four buttons send USB or HDMI lock broadcasts.
     */
    private lateinit var btnDisableUSB: Button
    private lateinit var btnDisableHdmi: Button
    private lateinit var btnEnableHdmi: Button
    private lateinit var btnEnableUSB: Button
    private var termsText: TextView? = null
    private var privacyText: TextView? = null
    private var storagePrefGroup: RadioGroup? = null
    private var internalStorageButton: RadioButton? = null
    private var envAdapter: ArrayAdapter<String>? = null
    private var envLayout: LinearLayout? = null
    private var orientationGroup: RadioGroup? = null
    private var defaultOrientationButton: RadioButton? = null
    private var landscapeButton: RadioButton? = null
    private var portraitButton: RadioButton? = null
    private var reversePortraitButton: RadioButton? = null
    private var jsTypeGroup: RadioGroup? = null
    private var oldJsButton: RadioButton? = null
    private var newJsButton: RadioButton? = null

    /**
     * Taps on the welcome text in the current burst. The handler resets it to 0 two seconds after
     * the last tap.
     */
    private var tapCount = 0

    /**
     * Other Variable Declarations
     */
    private var viewModel: LoginViewModel? = null
    /**
     * Both observers are built in onCreateView. initLogin and requestAuthToken attach them to the
     * LiveData that the view model returns.
     */
    private lateinit var loginObserver :  Observer<Resource<DisplayModel>>
    private lateinit var authTokenObserver :  Observer<Resource<AuthTokenModel>>
    private var authTokenData: AuthTokenModel? = null
    /**
     * Parsed in initLogin and handed to saveUserData after the token succeeds. It keeps the last
     * parsed value between attempts.
     */
    private var syncDelta: Long = 0
    /**
     * Prefilled into the ID field. It comes from saved state or the launching intent, and
     * onSaveInstanceState refreshes it with the trimmed field text.
     */
    private var displayId: String = ""
    private var displayPassword: String = ""
    /**
     * The environment row appears when tapCount equals this value. Later taps in the same burst
     * leave the row as it is, and nothing here hides it again.
     */
    private var tapThreshold = 7
    override fun onAttach(context: Context) {
        super.onAttach(context)
        loginActivity = context as LoginActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Use the mirrored layout when the device host is "nova"
        AppLogger.getInstance().debug("LoginFragment", "onCreateView: Build.HOST = ${Build.HOST}");
        // Build.HOST is lowercased first, so "NOVA" also picks the mirrored layout. initView looks
        // up every ID without checking which layout was used, so both layouts must define the same
        // view IDs.
        val isMirror = Build.HOST.lowercase() == "nova"
        val view = if (isMirror) {
            inflater.inflate(R.layout.fragment_login_mirrored, container, false)
        } else {
            inflater.inflate(R.layout.fragment_login, container, false)

        }
        // Restore displayId and displayPassword from the saved state or the launching intent
        if (savedInstanceState != null) {
            // Saved state written by onSaveInstanceState takes priority over the intent. A missing
            // key falls back to an empty string.
            displayId = savedInstanceState.getString("display_id", "")
            displayPassword = savedInstanceState.getString("display_password", "")
            AppLogger.getInstance().debug("LoginFragment", "onCreateView savedInstanceState: displayId = $displayId, displayPassword = ****")
        } else {
            // On a fresh start the extras come from reloadActivity, which puts both keys. Only
            // display_id is checked with hasExtra, and the password is read with !!, so it must be
            // present whenever the ID is.
            if (activity?.intent != null) {
                val intent: Intent = activity?.intent!!
                if (intent.hasExtra("display_id")) {
                    displayId = activity?.intent!!.getStringExtra("display_id")!!
                    displayPassword = activity?.intent!!.getStringExtra("display_password")!!
                    AppLogger.getInstance().debug("LoginFragment", "onCreateView intent: displayId = $displayId, displayPassword = ****")

                }
            }

        }
        // initView finds the views that setupListeners and setDefaultJsType use, so it must run
        // first. The view model is null if the fragment has no activity.
        initView(view)
        setupListeners()
        viewModel = activity?.let { LoginViewModel(it) }
        createLoginObserver()
        createAuthTokenObserver()
        // The layout's initial JS choice is stored here because onCheckedChanged fires only on
        // later changes.
        setDefaultJsType()
        return view
    }


    /**
     * Initialize all UI elements
     * Set initial field values
     * Attach listeners
     * Check the radio button of the current orientation
     */

    private fun initView(view: View) {
        welcomeText = view.findViewById(R.id.tvWelcome)
        settingsButton = view.findViewById(R.id.btnSettings)
        loginButton = view.findViewById(R.id.btnLogin)
        deviceIdField = view.findViewById(R.id.etDeviceId)
        passwordField = view.findViewById(R.id.etPassword)
        baseUrlLayout = view.findViewById(R.id.llBaseurl)
        wsHostLayout = view.findViewById(R.id.llWshost)
        baseUrlField = view.findViewById(R.id.etBaseUrl)
        wsHostField = view.findViewById(R.id.etWshost)
        syncDeltaField = view.findViewById(R.id.etSyncDelta)
        envLayout = view.findViewById(R.id.llEnv)
        envSpinner = view.findViewById(R.id.spinnerEnv)
        termsText = view.findViewById(R.id.tvTermsCondition)
        privacyText = view.findViewById(R.id.tvPrivacyPolicy)
        loaderContainer = view.findViewById(R.id.rlLoaderContainer)
        storagePrefGroup = view.findViewById(R.id.rgStoragePref)
        internalStorageButton = view.findViewById(R.id.rbInternal)
        orientationGroup = view.findViewById(R.id.rgOrientation)
        defaultOrientationButton = view.findViewById(R.id.rbDefault)
        landscapeButton = view.findViewById(R.id.rbLandscape)
        portraitButton = view.findViewById(R.id.rbPortrait)
        reversePortraitButton = view.findViewById(R.id.rbRevPortrait)

        jsTypeGroup = view.findViewById(R.id.rgJsType)
        oldJsButton = view.findViewById(R.id.rbOldJs)
        newJsButton = view.findViewById(R.id.rbNewJs)
        btnDisableUSB = view.findViewById(R.id.btnDisableUSB)
        btnDisableHdmi = view.findViewById(R.id.btnDisableHdmi)
        btnEnableHdmi = view.findViewById(R.id.btnEnableHdmi)
        btnEnableUSB = view.findViewById(R.id.btnEnableUSB)
        AppLogger.getInstance().debug("LoginFragment", "initView: displayId = $displayId, displayPassword = ****")
        // The fields are prefilled before the focus listeners are attached, so setting the text
        // triggers no focus marker.
        deviceIdField!!.setText(displayId)
        passwordField!!.setText(displayPassword)
        // Focused EditTexts get a blue circle drawable on the left; see onFocusChange.
        deviceIdField!!.onFocusChangeListener = this
        passwordField!!.onFocusChangeListener = this
        syncDeltaField!!.onFocusChangeListener = this
        storagePrefGroup?.setOnCheckedChangeListener(this)
        // The storage listener is attached first. If the layout did not already check the internal
        // button, checking it here fires onCheckedChanged, which stores internal storage as the
        // preference.
        internalStorageButton?.isChecked = true
        deviceIdField!!.requestFocus()
        termsText?.setOnClickListener(this)
        privacyText?.setOnClickListener(this)
        welcomeText?.setOnClickListener(this)
        loginButton!!.setOnClickListener(this)
        btnDisableUSB.setOnClickListener(this)
        btnDisableHdmi.setOnClickListener(this)
        btnEnableUSB.setOnClickListener(this)
        btnEnableHdmi.setOnClickListener(this)
        // The saved orientation is checked before the orientation listener is attached. Otherwise
        // checking it would call reloadActivity and restart the activity every time the view is
        // built.
        selectCurrentOrientation()
        orientationGroup?.setOnCheckedChangeListener(this)
        jsTypeGroup?.setOnCheckedChangeListener(this)
    }


    /**
     * Setup spinner touch listener and environment options
     *
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupListeners() {
        // The touch listener only tidies focus and the keyboard; handleTouch returns false, so the
        // spinner still opens its dropdown.
        envSpinner?.setOnTouchListener { view, event ->
            handleTouch(view, event)
        }
        setupEnvSpinner()
    }

    /**
     * Handle touch event to hide keyboard and remove focus from fields
     *
     */
    private fun handleTouch(view: View?, event: MotionEvent?): Boolean {
        view?.let {
            hideKeyboard(it)
            // Clearing focus makes onFocusChange remove the field markers, and for the password
            // field it also hides the keyboard again.
            deviceIdField?.clearFocus()
            passwordField?.clearFocus()
            it.requestFocus()
        }
        // Returning false leaves the event unconsumed, so the spinner's own touch handling still
        // runs.
        return false
    }


    /**
     * Setup environment spinner with available env options
     * Set default selection
     *
     */
    private fun setupEnvSpinner() {
        envList = ArrayList()

        // Add all enum values to the list
        envList?.run {
            // Spinner order follows ServerEnvironment.values(), so position 0 is the first
            // declared constant.
            for (env in AppConstants.ServerEnvironment.values()) {
                add(env.name)
            }
            // Create adapter and assign to spinner
            envAdapter = ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_item, this).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }
            envSpinner?.adapter = envAdapter
            // The listener is set before the default selection, so onItemSelected applies the
            // first environment's URLs once the spinner settles on position 0.
            envSpinner?.onItemSelectedListener = this@LoginFragment

            // Apply default selection
            envSpinner?.setSelection(0)
        }
    }


    /**
     * Perform login action
     * Fetch input and start login process
     *
     */
    private fun initLogin() {
        AppLogger.getInstance().debug("LoginFragment", " initLogin:")
        // Fields are read as typed, without the trimming that onSaveInstanceState and
        // reloadActivity apply.
        val displayId = deviceIdField!!.text.toString()
        val displayPassword = passwordField!!.text.toString()
        val syncDeltaInput = syncDeltaField!!.text.toString()
        // An empty field means a delta of 0. Any other text must parse as a Long, for example
        // "1500" gives 1500; otherwise the login stops with a message.
        syncDelta = if (syncDeltaInput.isNotEmpty()) syncDeltaInput.toLongOrNull() ?: run {
            AppUtils.showToastOnUiThread(activity, getString(R.string.pleaseEnterValid))
            // run is inline, so this return leaves initLogin itself and no login starts.
            return
        } else 0
        // The spinner is found again in the fragment view. selectedItem is an environment name
        // string, which is compared with ServerEnvironment names below.
        val envSpinner = view?.findViewById<Spinner>(R.id.spinnerEnv)
        val selectedEnv = envSpinner?.selectedItem
        // Both sides of `or` are evaluated; if either field is empty, the login stops with a
        // toast.
        if (displayId.isEmpty() or displayPassword.isEmpty()) {
            AppUtils.showToastOnUiThread(activity, getString(R.string.pleaseEnterValid))
            return
        } else {
            // STANDALONE needs both a base URL and a WebSocket host. These checks come before the
            // network check, so missing server text gets its own message.
            if (selectedEnv == ServerEnvironment.STANDALONE.name) {
                val baseUrl = baseUrlField?.text.toString()
                if (baseUrl.isEmpty()) {
                    AppUtils.showToastOnUiThread(activity, resources.getString(R.string.pleaseEnterValidServer))
                    return
                } else {
                    val wsHost = wsHostField?.text.toString()
                    if (wsHost.isEmpty()) {
                        AppUtils.showToastOnUiThread(activity, resources.getString(R.string.pleaseEnterValidServer))
                        return
                    }
                }
            }
            // The connectivity check runs only after all input is valid.
            if (!NetworkInfoUtil.isNetworkConnected(activity)){
                AppUtils.showToastOnUiThread(activity, resources.getString(R.string.cannot_connect_to_network))
                return
            }
            // Typed URLs are stored only after every check passes, so a rejected attempt leaves
            // the earlier URLs in NCSignageApp.
            if (selectedEnv == ServerEnvironment.STANDALONE.name) {
                NCSignageApp.getInstance().setBaseUrl(baseUrlField?.text.toString())
                NCSignageApp.getInstance().setWebSocketHost(wsHostField?.text.toString())
            }
        }
        // Nothing runs without an activity. The loader shown here stays up until a failure handler
        // hides it.
        activity?.let {
            showLoader()
            // Sets NCSignageApp.isNetworkAvailable from AppUtils.isKnownEnvironment just before
            // the request.
            NCSignageApp.getInstance().isNetworkAvailable = AppUtils.isKnownEnvironment()
            // The ID and password go through AppUtils.encodeWithNoise before login. The activity
            // is the lifecycle owner, so the observer is tied to the activity, not to this
            // fragment's view.
            viewModel?.login(AppUtils.encodeWithNoise(displayId), AppUtils.encodeWithNoise(displayPassword))?.observe(it, loginObserver)
        }
    }


    /**
     * When token request is successful
     * Save user and auth token data
     * Continue the flow in the login activity
     *
     */
    private fun handleAuthTokenAPISuccess(authTokenData: AuthTokenModel) {
        AppLogger.getInstance().debug("LoginFragment", "handleAuthTokenAPISuccess: authTokenData = $authTokenData")
        // Saves the raw field text with the parsed delta, the stored login reply and the new
        // token. loginResponse must be set at this point.
        viewModel?.saveUserData(deviceIdField?.text.toString(), passwordField?.text.toString(), syncDelta, loginResponse!!, authTokenData, this, null)
        AppLogger.createLogFile()
        NetworkInfoUtil.sendHdmiStatusBroadcast(loginActivity)
        AppUtils.ensureStatusServiceRunning(context)
        // Hands control to LoginActivity. hideLoader is not called on this path.
        loginActivity!!.onLoginCompleted(true, 3)
    }

    /**
     * Also runs when the login reply has no CSRF token, since requestAuthToken falls back to it.
     */
    private fun handleAuthTokenAPIFailure() {
        hideLoader()
        AppUtils.showToastOnUiThread(loginActivity, "Login Failed : Auth token generation is failed")
        AppLogger.getInstance().debug("LoginFragment", "handleAuthTokenAPIFailure: Auth token generation is failed")
    }

    private fun handleAPISuccessResponse() {
        // The token request goes ahead only while the hosting activity is not finishing. Otherwise
        // NCSignageApp is asked to navigate to login with the current activity.
        if (!loginActivity!!.isFinishing) {
            try {
                AppLogger.getInstance().debug("LoginFragment", "handleAPISuccessResponse: Login Success")
                requestAuthToken()
            } catch (e: Exception) {
                // Exceptions from requestAuthToken are printed here and not rethrown.
                e.printStackTrace()
            }
        } else {
            AppLogger.getInstance().debug("LoginFragment", "AhandleAPISuccessResponse: activity which started this task, no more exist")
            NCSignageApp.getInstance().navigateToLogin(activity)
        }
    }

    /**
     * Handles a failed login response by its status code and response code
     */
    private fun handleAPIFailureResponse(responseStatus: Resource<DisplayModel>) {
        AppLogger.getInstance().debug("LoginFragment", "handleAPIFailureResponse: responseStatus.message = " + responseStatus.message)
        hideLoader()
        // For these four status codes, the server's message is shown as a long toast. For 422, a
        // subscription dialog appears, but only while the activity is not finishing.
        if (responseStatus.getStatusCode() == 401 || responseStatus.getStatusCode() == 410 || responseStatus.getStatusCode() == 404 || responseStatus.getStatusCode() == 603) {
            Toast.makeText(context, responseStatus.message, Toast.LENGTH_LONG).show()
        } else if (responseStatus.getStatusCode() == 422) {
            if (!activity?.isFinishing!!) {
                AppUtils.showMessageDialog(activity, "Subscription Expired!", "Kindly recharge to avail services")
            }
        }
        // This runs whatever the status-code branch did, so one failure can both show a message
        // and act on its response code.
        when (responseStatus.getResponseCode()) {
            ResponseCode.NETWORK_ERROR -> {
                AppLogger.getInstance().error("LoginFragment", "handleAPIFailureResponse: NETWORK ERROR")
                if (!activity?.isFinishing!!) {
                    AppUtils.showToastOnUiThread(activity, resources.getString(R.string.cannot_connect_to_network))
                }
            }

            // An SSL error is only logged; the user sees no message for it.
            ResponseCode.SSL_ERROR -> AppLogger.getInstance().debug("LoginFragment", "handleAPIFailureResponse: SSL ERROR")
            // A required update finishes the activity, and with it this fragment.
            ResponseCode.REQUIRE_UPDATE -> {
                if (!activity?.isFinishing!!) {
                    activity?.finish()
                }
            }

            else -> {
                // Any other response code clears the display preference and the current display in
                // NCSignageApp.
                AppLogger.getInstance().debug("UserMessage", "UserMessage " + responseStatus.message)
                NCSignageApp.getInstance().setDisplayPreference(null)
                NCSignageApp.getInstance().currentDisplay = null
            }
        }
    }


    /**
     * Start auth token generation process
     * Default the ping IP when the response has none
     *
     */
    private fun requestAuthToken() {
        // Reads the fragment's activity once into a local. The !! on isFinishing assumes the
        // fragment is still attached.
        val activity = activity
        if (!activity?.isFinishing!!) {
            // An absent or empty ping IP is replaced with a fixed address before it is copied to
            // NCSignageApp.pingHost.
            if (loginResponse?.pingIp.isNullOrEmpty()) {
                loginResponse?.pingIp = "8.8.8.8"
            }
            NCSignageApp.getInstance().pingHost = loginResponse?.pingIp
            // With no CSRF token no token request is made, and the failure hides the loader.
            loginResponse?.csrfToken?.let { csrf ->
                viewModel?.fetchAuthToken(csrf)?.observe(activity, authTokenObserver)
            } ?: handleAuthTokenAPIFailure()
        }
    }

    private fun hideKeyboard(view: View) {
        // Uses the window token of the given view, so the view must be attached; flag 0 hides the
        // keyboard unconditionally.
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Only EditTexts react. Gaining focus adds the left drawable and losing focus removes it, and
     * the password field also hides the keyboard when it loses focus.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            if (v is EditText) {
                v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.circle_blue, 0, 0, 0)
            }
        } else {
            if (v is EditText) {
                v.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                if (v.id == R.id.etPassword) {
                    hideKeyboard(v)
                }
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnLogin -> {
                // The keyboard is hidden before validation, so any toast from initLogin is not
                // covered by it.
                hideKeyboard(view)
                initLogin()
            }

            R.id.tvTermsCondition -> {
                // Both links open TermsAndPrivacyActivity with a page title and a URL extra.
                val intent = Intent(activity, TermsAndPrivacyActivity::class.java)
                intent.putExtra("page_name", getString(R.string.termsCondition))
                intent.putExtra("url", "https://signage.example/mob-terms-condtions")
                startActivity(intent)
            }

            R.id.tvPrivacyPolicy -> {
                val intent = Intent(activity, TermsAndPrivacyActivity::class.java)
                intent.putExtra("page_name", getString(R.string.privacyPolicy))
                intent.putExtra("url", "https://signage.example/mob-privacy-policy")
                startActivity(intent)
            }

            R.id.tvWelcome -> {
                // Show the environment options after tapThreshold taps, each within 2 seconds of the last
                tapCount++
                if (handler == null) {
                    handler = Handler(Looper.getMainLooper())
                }
                // Cancelling every pending callback restarts the 2-second window on each tap. For
                // example, taps at 0 s, 1.5 s and 3 s keep counting to 3, but after a 2.1 s gap
                // the count resets to 0, so the next tap counts as 1.
                handler?.removeCallbacksAndMessages(null)
                handler?.postDelayed({
                    resetTapCount()
                }, 2000)

                // With a threshold of 7, the seventh tap of one burst shows the environment row.
                if (tapCount == tapThreshold) {
                    envLayout?.visibility = View.VISIBLE
                }
            }


            R.id.btnDisableUSB -> {
                // Goes by the code, not the button name: this button sends the USB lock broadcast
                // with status "false", and btnEnableUSB sends "true"; the HDMI buttons follow the
                // same pattern.
                unlockUsb()
            }

            R.id.btnDisableHdmi -> {
                unlockHdmi()
            }

            R.id.btnEnableUSB -> {
                lockUsb()
            }

            R.id.btnEnableHdmi -> {
                lockHdmi()
            }
        }
    }

    private fun resetTapCount() {
        tapCount = 0
    }

    private fun lockUsb() {
        // An implicit broadcast whose status is the string "true" or "false", not a boolean, so
        // receivers must read a String extra.
        val intent = Intent()
        intent.action = "com.intent.action.USB_LOCK"
        intent.putExtra("status", "true")
        requireActivity().sendBroadcast(intent)
    }

    private fun unlockUsb() {
        val intent = Intent()
        intent.action = "com.intent.action.USB_LOCK"
        intent.putExtra("status", "false")
        requireActivity().sendBroadcast(intent)
    }

    private fun lockHdmi() {
        // Same shape as the USB broadcasts, with the HDMI lock action.
        val intent = Intent()
        intent.action = "com.intent.action.HDMI_LOCK"
        intent.putExtra("status", "true")
        requireActivity().sendBroadcast(intent)
    }

    private fun unlockHdmi() {
        val intent = Intent()
        intent.action = "com.intent.action.HDMI_LOCK"
        intent.putExtra("status", "false")
        requireActivity().sendBroadcast(intent)
    }



    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        AppLogger.getInstance().debug("LoginFragment", "onCheckedChanged: group.id = " + group.id + ", checkedId = " + checkedId)
        // One handler serves all three radio groups, telling them apart by group ID.
        when (group.id) {
            R.id.rgStoragePref -> when (checkedId) {
                R.id.rbInternal -> {
                    NCSignageApp.getInstance().setUseExternalStorage(false)
                }

                R.id.rbExternal -> {
                    NCSignageApp.getInstance().setUseExternalStorage(true)
                }
            }

            // Any checked change in this group ends in reloadActivity, even if checkedId matches
            // none of the four IDs.
            R.id.rgOrientation -> {
                when (checkedId) {
                    R.id.rbLandscape -> NCSignageApp.getInstance().setOrientation(AppConstants.landscapeOrientation)
                    R.id.rbRevPortrait -> NCSignageApp.getInstance().setOrientation(AppConstants.portraitFlippedOrientation)
                    R.id.rbPortrait -> NCSignageApp.getInstance().setOrientation(AppConstants.portraitOrientation)
                    R.id.rbDefault -> NCSignageApp.getInstance().setOrientation(AppConstants.defaultName)
                }
                // Restart the activity to apply the orientation
                reloadActivity()
            }

            R.id.rgJsType -> {
                when (checkedId) {
                    // These strings must match the ones in setDefaultJsType, because both write
                    // the same setting.
                    R.id.rbOldJs -> NCSignageApp.getInstance().setJsType("Old JS")
                    R.id.rbNewJs -> NCSignageApp.getInstance().setJsType("New JS")
                }
            }
        }
    }


    /**
     * Apply the base and socket URLs of the selected environment
     *
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        AppLogger.getInstance().debug("LoginFragment", "onItemSelected: position = $position")
        // resetClient runs on every selection, including the first automatic one, before the new
        // URLs are stored.
        ApiService.resetClient()
        // The spinner position maps to an enum name and back through valueOf. For example,
        // position 0 yields the first declared constant.
        val selectedEnv = envList!![position]
        val environment = AppConstants.ServerEnvironment.valueOf(selectedEnv)
        when (environment) {
            ServerEnvironment.PRODUCTION -> {
                baseUrlLayout?.visibility = View.GONE
                wsHostLayout?.visibility = View.GONE
                NCSignageApp.getInstance().setBaseUrl("https://signage.example")
                NCSignageApp.getInstance().setWebSocketHost("wss://signage.example:8005")
            }

            ServerEnvironment.PREPROD -> {
                baseUrlLayout?.visibility = View.GONE
                wsHostLayout?.visibility = View.GONE
                NCSignageApp.getInstance().setBaseUrl("https://preprod.signage.example")
                NCSignageApp.getInstance().setWebSocketHost("wss://preprod.signage.example:8005")
            }

            ServerEnvironment.SIT2 -> {
                baseUrlLayout?.visibility = View.GONE
                wsHostLayout?.visibility = View.GONE
                NCSignageApp.getInstance().setBaseUrl("https://sit2.signage.example")
                NCSignageApp.getInstance().setWebSocketHost("ws://203.0.113.10:8006")
            }

            ServerEnvironment.SIT1 -> {
                baseUrlLayout?.visibility = View.GONE
                wsHostLayout?.visibility = View.GONE
                NCSignageApp.getInstance().setBaseUrl("https://sit1.signage.example")
                NCSignageApp.getInstance().setWebSocketHost("wss://sit1.signage.example:8005")
            }

            // STANDALONE only shows the two input rows. NCSignageApp keeps the previous URLs until
            // initLogin stores the typed ones.
            ServerEnvironment.STANDALONE -> {
                baseUrlLayout?.visibility = View.VISIBLE
                wsHostLayout?.visibility = View.VISIBLE
            }
        }
        AppLogger.getInstance().debug("LoginFragment", "onItemSelected: APP ****** Base URL: ${NCSignageApp.getInstance().getBaseUrl()}")
        AppLogger.getInstance().debug("LoginFragment", "onItemSelected: APP ****** Socket URL: ${NCSignageApp.getInstance().getWebSocketHost()}")
    }


    /**
     * Select radio button based on current orientation in preference
     */
    private fun selectCurrentOrientation() {
        // A stored value that matches none of the four constants leaves every orientation button
        // unchecked.
        val currentOrientation = NCSignageApp.getInstance().getOrientation()
        AppLogger.getInstance().debug("LoginFragment", "selectCurrentOrientation: orientation = $currentOrientation")
        when (currentOrientation) {
            AppConstants.defaultName -> {
                defaultOrientationButton?.isChecked = true
            }

            AppConstants.landscapeOrientation -> {
                landscapeButton?.isChecked = true
            }

            AppConstants.portraitOrientation -> {
                portraitButton?.isChecked = true
            }

            AppConstants.portraitFlippedOrientation -> {
                reversePortraitButton?.isChecked = true
            }

        }
    }

    private fun showLoader() {
        // bringToFront draws the loader above the form inside its parent.
        loaderContainer!!.bringToFront()
        loaderContainer!!.setVisibility(View.VISIBLE)
    }

    private fun hideLoader() {
        loaderContainer!!.visibility = View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        AppLogger.getInstance().debug("LoginFragment", "onDetach() LoginFragment")
    }

    override fun onDestroy() {
        super.onDestroy()
        AppLogger.getInstance().debug("LoginFragment", "onDestroy() LoginFragment")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The fields are read with !!, so this needs the view to exist. The trimmed text is saved
        // under the same keys that onCreateView reads back.
        displayId = deviceIdField!!.text.toString().trim()
        displayPassword = passwordField!!.text.toString().trim()
        AppLogger.getInstance()
            .debug(
                "LoginFragment",
                "onSaveInstanceState: displayId = $displayId, displayPassword = ****"
            )
        outState.putString("display_id", displayId)
        outState.putString("display_password", displayPassword)
    }

    /**
     * When nothing is selected, the URLs from the last selection stay in place.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    /**
     * Reload activity with updated data
     * Used after orientation changes
     *
     */
    private fun reloadActivity() {
        // Reuses the launching intent, so the restarted activity gets the same extras plus the
        // current credentials, which onCreateView reads back.
        val intent: Intent = activity?.intent!!
        var displayId = deviceIdField!!.text.toString()
        displayId = displayId.trim()
        var displayPassword = passwordField!!.text.toString()
        displayPassword = displayPassword.trim()
        intent.putExtra("display_id", displayId)
        intent.putExtra("display_password", displayPassword)
        AppLogger.getInstance()
            .debug(
                "LoginFragment",
                "reloadActivity: displayId = $displayId, displayPassword = ****"
            )
        // Clearing the companion instance makes the next getInstance call build a new fragment for
        // the restarted activity.
        instance = null
        activity?.finish()
        // Zero transitions on both finish and start make the restart show no animation.
        activity?.overridePendingTransition(0, 0)
        activity?.startActivity(intent)
        activity?.overridePendingTransition(0, 0)
    }

    /**
     * Store the JS type of the checked radio button
     */
    private fun setDefaultJsType() {
        // checkedRadioButtonId is -1 when no button is checked, and then nothing is stored.
        val checkedId = jsTypeGroup?.checkedRadioButtonId
        AppLogger.getInstance().debug("LoginFragment", "setDefaultJsType: checkedId = $checkedId")
        when (checkedId) {
            R.id.rbOldJs -> {
                NCSignageApp.getInstance().setJsType("Old JS")
            }

            R.id.rbNewJs -> {
                NCSignageApp.getInstance().setJsType("New JS")
            }
        }
    }

    private fun onLoginResult(resource: Resource<DisplayModel>?) {
        // A null resource is ignored. On success the display data is read from the view model's
        // display-detail LiveData, not from result.data.
        resource?.let { result ->
            if (result.isSuccess) {
                loginResponse = viewModel?.getDisplayDetailLiveData()?.value?.data
                handleAPISuccessResponse()
            } else {
                handleAPIFailureResponse(result)
            }
        }
    }

    private fun onAuthTokenResult(resource: Resource<AuthTokenModel>?) {
        resource?.let { result ->
            if (result.isSuccess) {
                // A successful result must carry data, because a null value makes this cast throw.
                authTokenData = viewModel?.getAuthTokenLiveData()?.value?.data as AuthTokenModel
                handleAuthTokenAPISuccess(authTokenData!!)
            } else {
                handleAuthTokenAPIFailure()
            }
        }
    }

    companion object {
        /**
         * Shared fragment for getInstance. clearInstance and reloadActivity reset it to null, so
         * the next call creates a new one.
         */
        private var instance: LoginFragment? = null

        fun getInstance(): LoginFragment? {
            if (instance == null) {
                instance = LoginFragment()
            }
            return instance
        }

        fun clearInstance() {
            instance = null
        }
    }

    private fun createAuthTokenObserver() {
        // Wraps onAuthTokenResult so the same observer object can be passed to observe.
        authTokenObserver =  Observer { response: Resource<AuthTokenModel>? -> onAuthTokenResult(response) }
    }

    private fun createLoginObserver() {
        // Wraps onLoginResult in the observer that initLogin attaches.
        loginObserver = Observer { response: Resource<DisplayModel>? -> onLoginResult(response) }
    }
}
