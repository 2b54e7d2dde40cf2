/*
 * Runs the driver settings screen: it reads stored preferences through AppManager in initData,
 * binds them to switches, summary rows and slide-up selection panels in init, and writes each
 * change straight back through AppManager. render then loads a FleetInfo snapshot from saved state
 * or the launching intent, and the vehicle panel edits transport type, model, colour and plate
 * against that snapshot. Changes are sent to the server with editProfile. Panels open and close
 * with 400 ms YoYo slide animations behind a shared overlay, and back or an overlay tap closes the
 * topmost panel first. Only when no panel is open and no save is pending does back finish the
 * screen, returning the FleetInfo and a map-style-changed flag.
 */
package com.obvalin

import android.animation.Animator
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.obvalin.adapter.LanguageAdapter
import com.obvalin.adapter.RightsAdapter
import com.obvalin.adapter.RingtoneAdapter
import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Constants
import com.obvalin.appdata.Constants.AppLanguage
import com.obvalin.appdata.Constants.MapStyleApps
import com.obvalin.appdata.Constants.NavigationApps
import com.obvalin.appdata.Constants.TransportType
import com.obvalin.appdata.Constants.VibrationLevel
import com.obvalin.appdata.Dependencies
import com.obvalin.appdata.Keys.Setting
import com.obvalin.appdata.Restring
import com.obvalin.model.FleetInfo
import com.obvalin.model.UniversalPojo
import com.obvalin.plugin.MaterialEditText
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonParams
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver
import com.obvalin.retrofit2.RestClient
import com.obvalin.structure.BaseActivity
import com.obvalin.utility.AutoStartPermissionHelper
import com.obvalin.utility.Transition
import com.obvalin.utility.Utils

/**
 * Acts as the click target for every settings row and as the callback receiver for the language,
 * ringtone and rights adapters.
 */
class SettingsActivity : BaseActivity(), View.OnClickListener, LanguageAdapter.LanguageSelected, RingtoneAdapter.RingtoneSelected, RightsAdapter.OnItemListener {

    /**
     * The view ids held in these fields are both looked up in init and used as branch keys in
     * onClick, so each id must stay the same in both places.
     */
    private val iBack = com.shamiya.driver.R.id.llBack
    private val iToggleMapTraffic = R.id.rlToggleMapTraffic
    private val iChangeNavigationApp = R.id.llSelectApp
    private val iToggleNotificationSound = R.id.rlToggleNotificationSound
    private val iToggleNotificationVibrations = R.id.rlToggleNotificationVibrations
    private val iChangeLanguage = R.id.llChangeLanguage
    private val iTogglePowerSaver = R.id.rlTogglePowerSaver
    private val iRepeatNotifications = R.id.rlRepeatNotifications
    private val iNavHelper = R.id.rlNavHelper
    private val iChangeMapStyle = R.id.llMapStyle
    private val irlGoogleMap = R.id.rlGoogleMap
    private val irlWaze = R.id.rlWaze
    /**
     * True from the moment saveVehicleInfo sends a changed profile until onVehicleInfoChange runs.
     * While true, performBackAction refuses to leave and shows a wait snackbar.
     */
    private var isVehicleInfoSaving: Boolean = false
    /**
     * Shared dimming overlay that each panel open makes visible and each panel close hides. A tap
     * on it goes to closeOverlayLayout.
     */
    internal lateinit var vOverlay: View
    private lateinit var chkToggleMapTraffic: SwitchCompat
    private lateinit var chkTogglePowerSaver: SwitchCompat
    private lateinit var chkNavHelper: SwitchCompat
    private lateinit var chkRepeatNotifications: SwitchCompat
    /**
     * Set in initData. Every later non-null assertion on it depends on initData having run first,
     * which init does before any view work.
     */
    private var appManagerInstance: AppManager? = null
    private var notificationTone: String? = null
    /**
     * Index into vibrationLevels. The rows map it this way: rlLongVibration selects 0 and
     * rlSystemVibration selects 1.
     */
    private var vibrationLevel: Int = 0
    private var mapTraffic: Boolean = false
    private var repeatNotifications: Boolean = false
    private var powerSaving: Boolean = false
    /**
     * Slide-up panels. At most one is expected to be visible at a time, and back and overlay taps
     * check them in a fixed order.
     */
    private lateinit var layoutVehicleSetting: View
    private lateinit var layoutRingtoneSetting: View
    internal lateinit var layoutLanguageSetting: View
    private lateinit var layoutVibrationSetting: View
    private lateinit var layoutNavigationAppSetting: View
    private lateinit var layoutMapStyleSetting: View
    private var tvGoogleMap: TextView? = null
    private var tvDarkMap: TextView? = null
    private var tvLightMap: TextView? = null
    private var tvWaze: TextView? = null
    private var imageSystem: ImageView? = null
    private var imageLong: ImageView? = null
    private var imageGoogleMap: ImageView? = null
    private var imageWaze: ImageView? = null
    private var imageLightMap: ImageView? = null
    private var imageDarkMap: ImageView? = null
    private var rvRingtoneList: RecyclerView? = null
    private var rvLanguageList: RecyclerView? = null
    private var etModel: MaterialEditText? = null
    private var etLicensePlate: MaterialEditText? = null
    private var etColor: MaterialEditText? = null
    private lateinit var vVehicleIcon: View
    private lateinit var tvVehicleName: TextView
    private var rlBike: RelativeLayout? = null
    private var rlCar: RelativeLayout? = null
    private var rlFoot: RelativeLayout? = null
    private var rlCycle: RelativeLayout? = null
    private var rlScooter: RelativeLayout? = null
    private var rlVan: RelativeLayout? = null
    private var rlJetSky: RelativeLayout? = null
    private var rlTruck: RelativeLayout? = null
    private var imgBike: ImageView? = null
    private var imgCycle: ImageView? = null
    private var imgVan: ImageView? = null
    private var imgJetSky: ImageView? = null
    private var imgFoot: ImageView? = null
    private var imgScooter: ImageView? = null
    private var imgCar: ImageView? = null
    private var imgTruck: ImageView? = null
    private var btnSubmitVehicleType: Button? = null
    /**
     * Holds one localized message per VibrationLevel entry, in enum declaration order, so a stored
     * level can index it directly.
     */
    private lateinit var vibrationLevels: Array<String?>
    private var language: AppLanguage? = null
    private var navigationApp: NavigationApps? = null
    private var mapStyleApp: MapStyleApps? = null
    private lateinit var tvNotificationVibrations: TextView
    private lateinit var tvNotificationsTone: TextView
    internal lateinit var tvChangeLanguage: TextView
    private lateinit var tvNavigationApp: TextView
    private lateinit var tvMapStyleApp: TextView
    /**
     * Holds the transport type chosen in the vehicle panel. It can differ from fleetInfo until the
     * save succeeds, and saveVehicleInfo compares the two to decide whether anything changed.
     */
    internal var selectedVehicleType: Int = 0
    /**
     * Drawable id of the chosen type's small icon. A value of 0 keeps the summary icon hidden in
     * closeVehicleInfo.
     */
    private var selectedVehicleIcon: Int = 0
    private var selectedVehicleName: String? = null
    private var rvRights: RecyclerView? = null
    internal var layoutRights: View? = null
    /**
     * Set to 0 in init and to 1 after any actual map style change. It is returned to the caller
     * under "map_style_changed".
     */
    private var isMapStyleChanged: Int = 0
    /**
     * Profile snapshot that is restored in render and saved in onSaveInstanceState. Vehicle edits
     * are compared against it and reset to it.
     */
    internal var fleetInfo: FleetInfo? = null
    /**
     * Inflates activity_settings through the base class. Stored preferences must be loaded by
     * initData before any summary text is filled from them.
     */
    override fun init(layoutResourceId: Int) {
        super.init(R.layout.activity_settings)
        initData()
        isMapStyleChanged = 0
        val rlLongVibration = findViewById<RelativeLayout>(R.id.rlLongVibration)
        val rlSystemVibration = findViewById<RelativeLayout>(R.id.rlSystemVibration)
        layoutMapStyleSetting = findViewById(R.id.layout_settings_map_style)
        layoutNavigationAppSetting = findViewById(R.id.layout_settings_navigation)
        val rlGoogleMap = findViewById<RelativeLayout>(irlGoogleMap)
        val rlWaze = findViewById<RelativeLayout>(irlWaze)
        imageLightMap = findViewById(R.id.imageLightMap)
        imageDarkMap = findViewById(R.id.imageDarkMap)
        imageGoogleMap = findViewById(R.id.imageGoogleMap)
        imageWaze = findViewById(R.id.imageWaze)
        tvLightMap = findViewById(R.id.tvLightMap)
        tvDarkMap = findViewById(R.id.tvDarkMap)
        tvGoogleMap = findViewById(R.id.tvGoogleMap)
        tvWaze = findViewById(R.id.tvWaze)
        val rlDarkMap = findViewById<RelativeLayout>(R.id.rlDarkMap)
        val rlLightMap = findViewById<RelativeLayout>(R.id.rlLightMap)
        imgFoot = findViewById(R.id.imgFoot)
        imgCycle = findViewById(R.id.imgCycle)
        imgScooter = findViewById(R.id.imgScooter)
        imgBike = findViewById(R.id.imgBike)
        imgCar = findViewById(R.id.imgCar)
        imgTruck = findViewById(R.id.imgTruck)
        imgVan = findViewById(R.id.imgVan)
        imgJetSky = findViewById(R.id.imgJetSky)
        etModel = findViewById(R.id.etModel)
        etLicensePlate = findViewById(R.id.etLicensePlate)
        etColor = findViewById(R.id.etColor)
        rlFoot = findViewById(R.id.rlFoot)
        rlCycle = findViewById(R.id.rlCycle)
        rlScooter = findViewById(R.id.rlScooter)
        rlBike = findViewById(R.id.rlBike)
        rlCar = findViewById(R.id.rlCar)
        rlVan = findViewById(R.id.rlVan)
        rlJetSky = findViewById(R.id.rlJetSky)
        rlTruck = findViewById(R.id.rlTrucke)
        rvLanguageList = findViewById(R.id.rvLanguage)
        rvRingtoneList = findViewById(R.id.rvRingtone)
        rvRights = findViewById(R.id.settings_rv_rights)
        btnSubmitVehicleType = findViewById(R.id.btnSubmitVehicleType)
        imageLong = findViewById(R.id.imageLong)
        imageSystem = findViewById(R.id.imageSystem)
        layoutVibrationSetting = findViewById(R.id.layout_settings_vibration)
        layoutLanguageSetting = findViewById(R.id.layout_settings_language)
        layoutVehicleSetting = findViewById(R.id.layout_settings_vehicle)
        layoutRingtoneSetting = findViewById(R.id.layout_settings_ringtone)
        vOverlay = findViewById(R.id.vOverlay)
        val rlEditVehicle = findViewById<RelativeLayout>(R.id.rlEditVehicle)
        vVehicleIcon = findViewById(R.id.vVehicleIcon)
        tvVehicleName = findViewById(R.id.tvVehicleName)
        val rlToggleMapTraffic = findViewById<RelativeLayout>(iToggleMapTraffic)
        chkToggleMapTraffic = findViewById(R.id.chkToggleMapTraffic)
        val llSelectApp = findViewById<RelativeLayout>(iChangeNavigationApp)
        tvNavigationApp = findViewById(R.id.tvNavigationApp)
        // Uses the navigationApp value resolved in initData. mapStyleApp, notificationTone,
        // vibrationLevels and language below come from the same place.
        tvNavigationApp.text = Restring.getString(this, navigationApp!!.res)
        val llMapStyle = findViewById<RelativeLayout>(iChangeMapStyle)
        layoutRights = findViewById(R.id.layout_settings_right)
        tvMapStyleApp = findViewById(R.id.tvMapStyle)
        tvMapStyleApp.text = Restring.getString(this, mapStyleApp!!.styleName)
        val rlToggleNotificationSound = findViewById<RelativeLayout>(iToggleNotificationSound)
        tvNotificationsTone = findViewById(R.id.tvNotificationsTone)
        // Passes the stored tone name together with the localized default text to Utils.assign.
        // notificationTone stays null when no tone name is stored.
        tvNotificationsTone.text = Utils.assign(notificationTone, Restring.getString(this, R.string.default_text))
        val rlToggleNotificationVibrations = findViewById<RelativeLayout>(iToggleNotificationVibrations)
        tvNotificationVibrations = findViewById(R.id.tvNotificationVibrations)
        // Example: a stored level of 1 shows vibrationLevels[1], the message of the second
        // VibrationLevel entry.
        tvNotificationVibrations.text = vibrationLevels[vibrationLevel]
        val llChangeLanguage = findViewById<RelativeLayout>(iChangeLanguage)
        tvChangeLanguage = findViewById(R.id.tvChangeLanguage)
        tvChangeLanguage.text = language?.langName
        val rlTogglePowerSaver = findViewById<RelativeLayout>(iTogglePowerSaver)
        chkTogglePowerSaver = findViewById(R.id.chkTogglePowerSaver)
        val rlNavHelper = findViewById<RelativeLayout>(iNavHelper)
        chkNavHelper = findViewById(R.id.chkNavHelper)
        val vNavHelperSeperator = findViewById<View>(R.id.vNavHelperSeperator)
        chkRepeatNotifications = findViewById(R.id.chkRepeatNotifications)
        val rlRepeatNotifications = findViewById<RelativeLayout>(iRepeatNotifications)
        val tvAppVersion = findViewById<TextView>(R.id.tvAppVersion)
        tvAppVersion.text = "${Restring.getString(this, R.string.version_text)} ${Dependencies.getAppVersionName(this)}"
        val llBack = findViewById<LinearLayout>(iBack)
        rlSendLogs = findViewById(R.id.rlSendLogs)
        rlAutoStart=findViewById(R.id.rlAutoStart)
        // This row is looked up and still registered for clicks below, but it is always set to
        // GONE here.
        rlSendLogs?.visibility=View.GONE
        // The auto-start row appears only when AutoStartPermissionHelper reports the option as
        // available on this device.
        rlAutoStart?.visibility= if (AutoStartPermissionHelper.getInstance().isAutoStartPermissionAvailable(this)) View.VISIBLE else View.GONE
        // Sends all settings rows, the three edit fields and the overlay to onClick. The vehicle
        // type tiles are not in this list and are handled by onSelectVehicleType.
        Utils.setOnClickListener(this, rlEditVehicle, rlToggleMapTraffic, llSelectApp, llMapStyle, rlToggleNotificationSound, rlToggleNotificationVibrations, llChangeLanguage, rlTogglePowerSaver, rlRepeatNotifications, llBack, rlNavHelper, rlLongVibration, rlSystemVibration, btnSubmitVehicleType, etColor, etLicensePlate, etModel, vOverlay, rlGoogleMap, rlWaze, rlDarkMap, rlLightMap, findViewById<View>(R.id.rlRights),rlSendLogs,rlAutoStart)
        chkToggleMapTraffic.isChecked = mapTraffic
        chkTogglePowerSaver.isChecked = powerSaving
        chkRepeatNotifications.isChecked = repeatNotifications
        // The overlay permission and Settings.canDrawOverlays exist only from API 23, so the nav
        // helper row and its separator are shown only there. The switch mirrors the current system
        // grant.
        if (Build.VERSION.SDK_INT >= 23) {
            rlNavHelper.visibility = View.VISIBLE
            vNavHelperSeperator.visibility = View.VISIBLE
            chkNavHelper.isChecked = Settings.canDrawOverlays(this)
        }
        // Only switches that start checked are tinted green here. The listeners below recolour the
        // track on every later change, including changes made in code by changeSetting.
        if (chkToggleMapTraffic.isChecked) {
            if (chkToggleMapTraffic.trackDrawable != null) chkToggleMapTraffic.trackDrawable.setColorFilter(ContextCompat.getColor(this, R.color.green), android.graphics.PorterDuff.Mode.SRC_IN)
        }
        if (chkTogglePowerSaver.isChecked) {
            if (chkTogglePowerSaver.trackDrawable != null) chkTogglePowerSaver.trackDrawable.setColorFilter(ContextCompat.getColor(this, R.color.green), android.graphics.PorterDuff.Mode.SRC_IN)
        }
        if (chkNavHelper.isChecked) {
            if (chkNavHelper.trackDrawable != null) chkNavHelper.trackDrawable.setColorFilter(ContextCompat.getColor(this, R.color.green), android.graphics.PorterDuff.Mode.SRC_IN)
        }
        if (chkRepeatNotifications.isChecked) {
            if (chkRepeatNotifications.trackDrawable != null) chkRepeatNotifications.trackDrawable.setColorFilter(ContextCompat.getColor(this, R.color.green), android.graphics.PorterDuff.Mode.SRC_IN)
        }
        // Paints the track green when the switch is on and in the separator colour when it is off.
        // The other three switches repeat this pattern.
        chkToggleMapTraffic.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (chkToggleMapTraffic.isChecked) {
                    if (chkToggleMapTraffic.trackDrawable != null) chkToggleMapTraffic.trackDrawable.setColorFilter(ContextCompat.getColor(this@SettingsActivity, R.color.green), android.graphics.PorterDuff.Mode.SRC_IN)
                } else {
                    if (chkToggleMapTraffic.trackDrawable != null) chkToggleMapTraffic.trackDrawable.setColorFilter(ContextCompat.getColor(this@SettingsActivity, R.color.separator), android.graphics.PorterDuff.Mode.SRC_IN)
                }
            }
        })
        chkTogglePowerSaver.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (chkTogglePowerSaver.isChecked) {
                    if (chkTogglePowerSaver.trackDrawable != null) chkTogglePowerSaver.trackDrawable.setColorFilter(ContextCompat.getColor(this@SettingsActivity, R.color.green), android.graphics.PorterDuff.Mode.SRC_IN)
                } else {
                    if (chkTogglePowerSaver.trackDrawable != null) chkTogglePowerSaver.trackDrawable.setColorFilter(ContextCompat.getColor(this@SettingsActivity, R.color.separator), android.graphics.PorterDuff.Mode.SRC_IN)
                }
            }
        })
        chkNavHelper.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (chkNavHelper.isChecked) {
                    if (chkNavHelper.trackDrawable != null) chkNavHelper.trackDrawable.setColorFilter(ContextCompat.getColor(this@SettingsActivity, R.color.green), android.graphics.PorterDuff.Mode.SRC_IN)
                } else {
                    if (chkNavHelper.trackDrawable != null) chkNavHelper.trackDrawable.setColorFilter(ContextCompat.getColor(this@SettingsActivity, R.color.separator), android.graphics.PorterDuff.Mode.SRC_IN)
                }
            }
        })
        chkRepeatNotifications.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (chkRepeatNotifications.isChecked) {
                    if (chkRepeatNotifications.trackDrawable != null) chkRepeatNotifications.trackDrawable.setColorFilter(ContextCompat.getColor(this@SettingsActivity, R.color.green), android.graphics.PorterDuff.Mode.SRC_IN)
                } else {
                    if (chkRepeatNotifications.trackDrawable != null) chkRepeatNotifications.trackDrawable.setColorFilter(ContextCompat.getColor(this@SettingsActivity, R.color.separator), android.graphics.PorterDuff.Mode.SRC_IN)
                }
            }
        })
        // Reads the vibration level and navigation app again to mark the current choice with the
        // blue triangle. A value of 0 marks the long row and the rlGoogleMap row, and any other
        // value marks the other row.
        vibrationLevel = appManagerInstance!!.getNotificationVibration(this)
        val storedNavigationApp = appManagerInstance!!.getNavigationApp(this)
        if (vibrationLevel == 0) {
            imageLong?.setImageResource(R.drawable.ic_right_traingle_blue)
            imageSystem?.setImageResource(R.drawable.ic_right_triangle_black)
        } else {
            imageSystem?.setImageResource(R.drawable.ic_right_traingle_blue)
            imageLong?.setImageResource(R.drawable.ic_right_triangle_black)
        }
        if (storedNavigationApp == 0) {
            imageGoogleMap?.setImageResource(R.drawable.ic_right_traingle_blue)
            imageWaze?.setImageResource(R.drawable.ic_right_triangle_black)
        } else {
            imageWaze?.setImageResource(R.drawable.ic_right_traingle_blue)
            imageGoogleMap?.setImageResource(R.drawable.ic_right_triangle_black)
        }
        // Map style 0 is the light (day) row and any other value is the dark (night) row, matching
        // the arguments passed to closeMapStyleSelector.
        if (appManagerInstance!!.getMapStyleApp(this) == 0) {
            imageLightMap?.setImageResource(R.drawable.ic_right_traingle_blue)
            imageDarkMap?.setImageResource(R.drawable.ic_right_triangle_black)
        } else {
            imageLightMap?.setImageResource(R.drawable.ic_right_triangle_black)
            imageDarkMap?.setImageResource(R.drawable.ic_right_traingle_blue)
        }
        // Runs last because it writes into tvLightMap, tvDarkMap, the edit fields and the submit
        // button, all of which must already be found above.
        setStrings()
    }

    /**
     * Fills every static label with Restring.getString. The texts of tvLightMap, tvDarkMap,
     * tvGoogleMap and tvWaze set here are later copied into the summary rows and analytics bundles
     * when a choice is made.
     */
    private fun setStrings() {
        findViewById<TextView>(com.shamiya.driver.R.id.tvTitle).text = Restring.getString(this, R.string.settings)
        findViewById<TextView>(R.id.tvVehicleLabel).text = Restring.getString(this, R.string.vehicle)
        findViewById<TextView>(R.id.tvNotificationText).text = Restring.getString(this, R.string.notifications_text)
        findViewById<TextView>(R.id.tvNotificationsToneText).text = Restring.getString(this, R.string.notifications_tone_text)
        findViewById<TextView>(R.id.tvVibrationLabel).text = Restring.getString(this, R.string.vibrations_text)
        findViewById<TextView>(R.id.tvRepeatLabel).text = Restring.getString(this, R.string.repeat_text)
        findViewById<TextView>(R.id.tvAdvancedLabel).text = Restring.getString(this, R.string.advanced_text)
        findViewById<TextView>(R.id.tvLanguageLabel).text = Restring.getString(this, R.string.language_text)
        findViewById<TextView>(R.id.tvNavigationLabel).text = Restring.getString(this, R.string.navigation)
        findViewById<TextView>(R.id.tvMapStyleLabel).text = Restring.getString(this, R.string.map_style)
        findViewById<TextView>(R.id.tvShowTraffic).text = Restring.getString(this, R.string.show_traffic_text)
        findViewById<TextView>(R.id.tvPowerSaver).text = Restring.getString(this, R.string.power_saving_mode_text)
        findViewById<TextView>(R.id.tvExerciseRights).text = Restring.getString(this, R.string.exercise_your_rights)
        findViewById<TextView>(R.id.tvNavigationHelper).text = Restring.getString(this, R.string.nav_helper_text)
        findViewById<TextView>(R.id.tvChooseLanguage).text = Restring.getString(this, R.string.choose_language)
        findViewById<TextView>(R.id.tvChooseMapStyleLabel).text = Restring.getString(this, R.string.choose_map_style)
        this.tvLightMap!!.text = Restring.getString(this, R.string.day_view)
        this.tvDarkMap!!.text = Restring.getString(this, R.string.night_view)
        findViewById<TextView>(R.id.tvChooseNavigationMap).text = Restring.getString(this, R.string.choose_navigation_map)
        findViewById<TextView>(R.id.tvGoogleMap).text = Restring.getString(this, R.string.google_map)
        findViewById<TextView>(R.id.tvWaze).text = Restring.getString(this, R.string.waze)
        findViewById<TextView>(R.id.tvChooseExerciseRights).text = Restring.getString(this, R.string.exercise_your_rights)
        findViewById<TextView>(R.id.tvChooseRingtone).text = Restring.getString(this, R.string.choose_notifications_ringtone)
        findViewById<TextView>(R.id.tvChooseVehicleType).text = Restring.getString(this, R.string.choose_vehicle_type)
        this.etModel?.setFloatingLabelText(Restring.getString(this, R.string.model_text))
        this.etLicensePlate?.setFloatingLabelText(Restring.getString(this, R.string.license_plate_text))
        this.etColor?.setFloatingLabelText(Restring.getString(this, R.string.color_text))
        this.etModel?.hint = Restring.getString(this, R.string.model_text)
        this.etLicensePlate?.hint = Restring.getString(this, R.string.license_plate_text)
        this.etColor?.hint = Restring.getString(this, R.string.color_text)
        this.btnSubmitVehicleType?.text = Restring.getString(this, R.string.submit)
        findViewById<TextView>(R.id.tvChooseVibrationStyle).text = Restring.getString(this, R.string.choose_vibration_style)
        findViewById<TextView>(R.id.tvSystemVibration).text = Restring.getString(this, R.string.system_text)
        findViewById<TextView>(R.id.tvLongVibrartion).text = Restring.getString(this, R.string.long_text)
    }

    /**
     * Uses saved state when it exists and falls back to intent extras otherwise, reading FleetInfo
     * under its class name as the key. Without a FleetInfo the vehicle UI is left untouched.
     */
    override fun render(savedInstanceState: Bundle?) {
        var bundle = savedInstanceState
        if (savedInstanceState == null) bundle = intent.extras
        if (bundle != null) fleetInfo = bundle.getParcelable(FleetInfo::class.java.name)
        if (fleetInfo == null) {
            return
        }
        // A missing or non-numeric transport type becomes code 0 through Utils.toInt's fallback,
        // and that code is then looked up in TransportType.
        val transportType = Constants.TransportType.getTransportTypeByCode(Utils.toInt(fleetInfo?.getTransport_type(), 0))
        manageIconUI(transportType)
        // Sets the fields again after manageIconUI, which may have cleared them or shown the
        // keyboard for the stored type.
        etModel?.setText(Utils.assign(fleetInfo?.getTransport_desc()))
        etColor?.setText(Utils.assign(fleetInfo?.getColor()))
        etLicensePlate?.setText(Utils.assign(fleetInfo?.getLicense()))
        onVehicleInfoChange()
    }


    /**
     * Loads every stored preference into fields before init reads them. vibrationLevels is rebuilt
     * on each call so its messages follow the current context.
     */
    private fun initData() {
        isVehicleInfoSaving = false
        appManagerInstance = appManager
        vibrationLevels = arrayOfNulls(VibrationLevel.values().size)
        for (i in vibrationLevels.indices) vibrationLevels[i] = VibrationLevel.values()[i].getMessage(this)
        mapTraffic = appManagerInstance!!.getSetting(this, Setting.TRAFFIC_ON_MAP)
        powerSaving = appManagerInstance!!.getSetting(this, Setting.POWER_SAVING)
        repeatNotifications = appManagerInstance!!.getSetting(this, Setting.REPEAT_NOTIFICATIONS)
        // notificationTone is overwritten only when a stored name exists, so otherwise it stays
        // null and the summary shows the default text.
        if (appManagerInstance!!.getNotificationToneName(this) != null) notificationTone = appManagerInstance!!.getNotificationToneName(this)
        vibrationLevel = appManagerInstance!!.getNotificationVibration(this)
        language = AppLanguage.getLanguageByCode(appManagerInstance!!.getLanguage(this))
        navigationApp = NavigationApps.getNavigationApp(appManagerInstance!!.getNavigationApp(this))
        mapStyleApp = MapStyleApps.getMapStyleApp(appManagerInstance!!.getMapStyleApp(this))
    }

    /**
     * Logs its own event and then shares the same panel-closing logic as the on-screen back row.
     */
    override fun onBackPressed() {
        appManager.logFirebaseEvent("action_settings_android_back")
        performBackAction()
    }

    /**
     * Closes only the first visible panel in this order: vehicle, ringtone, language, vibration,
     * navigation, map style, rights. One press therefore closes one panel. Leaving is blocked
     * while a vehicle save is in progress.
     */
    private fun performBackAction() {
        if (layoutVehicleSetting.visibility == View.VISIBLE) {
            closeLayoutWithAnimation(layoutVehicleSetting)
        } else if (layoutRingtoneSetting.visibility == View.VISIBLE) {
            closeLayoutWithAnimation(layoutRingtoneSetting)
        } else if (layoutLanguageSetting.visibility == View.VISIBLE) {
            closeLayoutWithAnimation(layoutLanguageSetting)
        } else if (layoutVibrationSetting.visibility == View.VISIBLE) {
            closeLayoutWithAnimation(layoutVibrationSetting)
        } else if (layoutNavigationAppSetting.visibility == View.VISIBLE) {
            closeLayoutWithAnimation(layoutNavigationAppSetting)
        } else if (layoutMapStyleSetting.visibility == View.VISIBLE) {
            closeLayoutWithAnimation(layoutMapStyleSetting)
        } else if (layoutRights!!.visibility == View.VISIBLE) {
            closeLayoutWithAnimation(layoutRights)
        } else if (isVehicleInfoSaving) {
            Utils.snackBar(this, Restring.getString(this, R.string.please_wait_while_updating_data_text), findViewById(R.id.rlParent), 2)
        } else {
            // Returns RESULT_OK with the current FleetInfo, which may have been updated by a save,
            // and the 0/1 map style flag so the caller can react.
            val bundle = Bundle()
            bundle.putParcelable(FleetInfo::class.java.name, fleetInfo)
            bundle.putInt("map_style_changed", isMapStyleChanged)
            val intent = Intent()
            intent.putExtras(bundle)
            setResult(Activity.RESULT_OK, intent)
            Transition.exit(this)
        }
    }

    /**
     * Hides the keyboard first for every click, and the edit-field branches then show it again for
     * the tapped field. The three toggle rows flip their field and persist it through
     * changeSetting.
     */
    override fun onClick(view: View) {
        Utils.hideSoftKeyboard(this)
        when (view.id) {
            R.id.rlEditVehicle -> openVehicleInfo()
            iBack -> {
                appManager.logFirebaseEvent("action_settings_back")
                performBackAction()
            }
            iToggleMapTraffic -> {
                mapTraffic = !mapTraffic
                changeSetting(Setting.TRAFFIC_ON_MAP, chkToggleMapTraffic, mapTraffic)
                logEvent("hamburger_settings_map_show_traffic", mapTraffic)
            }
            iToggleNotificationSound -> {
                appManager.logFirebaseEvent("setting_notifications_tone")
                openNotificationSoundChooser()
            }
            iToggleNotificationVibrations -> openVibrationLevelSelector()
            iChangeLanguage -> openLanguageSelector()
            iChangeNavigationApp -> openNavigationAppSelector()
            iChangeMapStyle -> openMapStyleSelector()
            iTogglePowerSaver -> {
                powerSaving = !powerSaving
                changeSetting(Setting.POWER_SAVING, chkTogglePowerSaver, powerSaving)
                logEvent("hamburger_settings_battery_power_saving", powerSaving)
            }
            // Unlike the other two toggles, this one logs the event before the setting is saved.
            iRepeatNotifications -> {
                repeatNotifications = !repeatNotifications
                logEvent("setting_notifications_repeat", repeatNotifications)
                changeSetting(Setting.REPEAT_NOTIFICATIONS, chkRepeatNotifications, repeatNotifications)
            }
            iNavHelper -> openOverlayPermission()
            // The system row stores level 1 and the long row stores level 0.
            R.id.rlSystemVibration -> selectVibrationLevel(1)
            R.id.rlLongVibration -> selectVibrationLevel(0)
            R.id.btnSubmitVehicleType -> closeVehicleInfo()
            R.id.etColor -> Utils.showSoftKeyboard(this, etColor)
            R.id.etModel -> Utils.showSoftKeyboard(this, etModel)
            R.id.etLicensePlate -> Utils.showSoftKeyboard(this, etLicensePlate)
            R.id.vOverlay -> closeOverlayLayout()
            // Navigation app 0 is the rlGoogleMap row and 1 is the rlWaze row.
            irlGoogleMap -> closeNavigationAppSelector(0)
            irlWaze -> closeNavigationAppSelector(1)
            R.id.rlLightMap -> closeMapStyleSelector(0)
            R.id.rlDarkMap -> closeMapStyleSelector(1)
            R.id.rlRights -> openRightsSelector()
            R.id.rlSendLogs ->sendLogFiles()
            R.id.rlAutoStart ->AutoStartPermissionHelper.getInstance().getAutoStartPermission(this)
        }
    }

    /**
     * Opens the system overlay-permission screen for this package. Any exception from starting it
     * is swallowed, so on failure nothing happens.
     */
    private fun openOverlayPermission() {
        try {
            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName"))
            // 527 is checked again in onActivityResult
            startActivityForResult(intent, 527)
            overridePendingTransition(R.anim.right_in, R.anim.left_out)
        } catch (ignored: Exception) {
        }
    }

    /**
     * A new RightsAdapter is built from fleetInfo's rights each time the panel opens.
     */
    private fun openRightsSelector() {
        rvRights!!.layoutManager = LinearLayoutManager(this)
        rvRights!!.adapter = RightsAdapter(this, fleetInfo!!.getFleetRights())
        openLayoutWithAnimation(layoutRights)
    }

    /**
     * Sends the new toggle state to analytics under the "selected" key.
     */
    private fun logEvent(event: String, param: Boolean) {
        val bundle = Bundle()
        bundle.putBoolean("selected", param)
        appManager.logFirebaseEvent(event, bundle)
    }


    private fun openVibrationLevelSelector() {
        openLayoutWithAnimation(layoutVibrationSetting)
        appManager.logFirebaseEvent("hamburger_settings_vibration")
    }


    /**
     * Marks the chosen row, updates the summary text, persists the level and closes the panel.
     * Example: i = 1 makes imageSystem blue, shows vibrationLevels[1] and stores 1.
     */
    private fun selectVibrationLevel(i: Int) {
        vibrationLevel = i
        if (i == 0) {
            imageLong!!.setImageResource(R.drawable.ic_right_traingle_blue)
            imageSystem!!.setImageResource(R.drawable.ic_right_triangle_black)
        } else {
            imageSystem!!.setImageResource(R.drawable.ic_right_traingle_blue)
            imageLong!!.setImageResource(R.drawable.ic_right_triangle_black)
        }
        tvNotificationVibrations.text = vibrationLevels[i]
        appManagerInstance!!.setNotificationVibration(this, vibrationLevel)
        val bundle = Bundle()
        bundle.putString("Selected Vibration level", vibrationLevels[i])
        appManager.logFirebaseEvent("hamburger_settings_vibration_selected", bundle)
        closeLayoutWithAnimation(layoutVibrationSetting)
    }

    /**
     * The language panel opens only after getAllLanguages receives a response, not right away.
     */
    private fun openLanguageSelector() {
        getAllLanguages()
    }

    /**
     * Requests translations only when both the display name and the code are non-null. Otherwise
     * the selection is ignored.
     */
    override fun onLanguageSelected(language: String?, languageCode: String?) {
        if (language != null && languageCode != null) {
            getTranslation(language, languageCode)
        }
    }

    private fun openNavigationAppSelector() {
        openLayoutWithAnimation(layoutNavigationAppSetting)
        appManager.logFirebaseEvent("hamburger_settings_navigaton")
    }

    /**
     * Copies the chosen row's label into the summary, persists the index and logs it. Unlike the
     * map style selector, this saves and closes even when the choice did not change.
     */
    private fun closeNavigationAppSelector(navigationApp: Int) {
        val bundle = Bundle()
        if (navigationApp == 0) {
            imageGoogleMap!!.setImageResource(R.drawable.ic_right_traingle_blue)
            imageWaze!!.setImageResource(R.drawable.ic_right_triangle_black)
            tvNavigationApp.text = tvGoogleMap!!.text
            appManagerInstance!!.setNavigationApp(this, navigationApp)
            bundle.putString("selected_app:", "" + tvGoogleMap!!.text)
        } else {
            imageWaze!!.setImageResource(R.drawable.ic_right_traingle_blue)
            imageGoogleMap!!.setImageResource(R.drawable.ic_right_triangle_black)
            tvNavigationApp.text = tvWaze!!.text
            appManagerInstance!!.setNavigationApp(this, navigationApp)
            bundle.putString("selected_app:", "" + tvWaze!!.text)
        }
        appManager.logFirebaseEvent("hamburger_settings_navigation_selected", bundle)
        closeLayoutWithAnimation(layoutNavigationAppSetting)
    }

    private fun openMapStyleSelector() {
        appManager.logFirebaseEvent("hamburger_settings_map_style")
        openLayoutWithAnimation(layoutMapStyleSetting)
    }

    /**
     * Does nothing when the tapped style equals the stored one: it saves nothing, sets no flag and
     * does not close the panel here. Otherwise it persists the style, updates the summary and sets
     * isMapStyleChanged to 1.
     */
    private fun closeMapStyleSelector(mapStyleType: Int) {
        val bundle = Bundle()
        if (appManagerInstance!!.getMapStyleApp(this) != mapStyleType) {
            when (mapStyleType) {
                0 -> {
                    imageLightMap?.setImageResource(R.drawable.ic_right_traingle_blue)
                    imageDarkMap?.setImageResource(R.drawable.ic_right_triangle_black)
                    appManagerInstance!!.setMapStyleApp(this, mapStyleType)
                    bundle.putString("selected_app:", "" + tvLightMap!!.text)
                    tvMapStyleApp.text = tvLightMap!!.text
                }
                else -> {
                    imageLightMap?.setImageResource(R.drawable.ic_right_triangle_black)
                    imageDarkMap?.setImageResource(R.drawable.ic_right_traingle_blue)
                    bundle.putString("selected_app:", "" + tvDarkMap!!.text)
                    appManagerInstance!!.setMapStyleApp(this, mapStyleType)
                    tvMapStyleApp.text = tvDarkMap!!.text
                }
            }
            isMapStyleChanged = 1
            appManager.logFirebaseEvent("hamburger_settings_map_style_selected", bundle)
            closeLayoutWithAnimation(layoutMapStyleSetting)
        }
    }

    /**
     * A new RingtoneAdapter is attached each time the chooser opens. The adapter reports the pick
     * back through closeNotificationSoundChooser.
     */
    private fun openNotificationSoundChooser() {
        rvRingtoneList!!.layoutManager = LinearLayoutManager(this)
        rvRingtoneList!!.adapter = RingtoneAdapter(this)
        openLayoutWithAnimation(layoutRingtoneSetting)
    }

    /**
     * Updates only the summary label, falling back to the localized default text for a null name.
     * The adapter is responsible for storing the tone.
     */
    override fun closeNotificationSoundChooser(name: String?) {
        tvNotificationsTone.text = Utils.assign(name, Restring.getString(this, R.string.default_text))
        closeLayoutWithAnimation(layoutRingtoneSetting)
    }

    /**
     * Persists first and then sets the switch. Setting isChecked also fires the switch's listener,
     * which recolours the track.
     */
    private fun changeSetting(setting: Setting, chkIndicator: SwitchCompat, isEnabled: Boolean) {
        appManagerInstance!!.saveSetting(this, setting, isEnabled)
        chkIndicator.isChecked = isEnabled
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reads the grant again after returning from the system screen, because the user may have
        // changed it there.
        if (requestCode == 527 && Build.VERSION.SDK_INT >= 23) chkNavHelper.isChecked = Settings.canDrawOverlays(this)
    }

    /**
     * Refreshes the summary row from fleetInfo's stored type, hiding the icon for code 0. It also
     * clears the saving flag so back can leave the screen again.
     */
    internal fun onVehicleInfoChange() {
        val transportType = Constants.TransportType.getTransportTypeByCode(Utils.toInt(fleetInfo!!.getTransport_type(), 0))
        if (transportType.code == 0) vVehicleIcon.visibility = View.GONE
        else {
            vVehicleIcon.visibility = View.VISIBLE
            vVehicleIcon.setBackgroundResource(transportType.smallIconResourceId)
        }
        tvVehicleName.visibility = View.VISIBLE
        tvVehicleName.text = Restring.getString(this, transportType.textResourceId)
        isVehicleInfoSaving = false
    }

    /**
     * Saves fleetInfo so that render can restore it from savedInstanceState after the activity is
     * recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(FleetInfo::class.java.name, fleetInfo)
        super.onSaveInstanceState(outState)
    }

    /**
     * Slides the vehicle panel in. When the slide finishes, it applies the stored transport type
     * again, so edits from an earlier unsaved visit are discarded.
     */
    private fun openVehicleInfo() {
        YoYo.with(Techniques.SlideInUp).withListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
                layoutVehicleSetting.visibility = View.VISIBLE
                vOverlay.visibility = View.VISIBLE
            }

            override fun onAnimationCancel(animator: Animator) {

            }

            override fun onAnimationEnd(animator: Animator) {
                val transportType = Constants.TransportType.getTransportTypeByCode(Utils.toInt(fleetInfo!!.getTransport_type(), 0))
                manageIconUI(transportType)
            }

            override fun onAnimationRepeat(animator: Animator) {

            }
        }).duration(400).playOn(layoutVehicleSetting)
    }

    /**
     * Updates the summary row from the pending choice before saving, so the new type shows right
     * away. The icon is shown only for a non-zero resource.
     */
    private fun closeVehicleInfo() {
        Utils.hideSoftKeyboard(this)
        this.tvVehicleName.visibility = View.VISIBLE
        this.tvVehicleName.text = selectedVehicleName
        this.vVehicleIcon.setBackgroundResource(selectedVehicleIcon)
        if (selectedVehicleIcon != 0) vVehicleIcon.visibility = View.VISIBLE
        closeLayoutWithAnimation(layoutVehicleSetting)
        saveVehicleInfo()
    }

    /**
     * Resets every tile, records the pending type, icon and name, and then refills the fields from
     * fleetInfo when the type matches the stored one or clears them when it does not. Example:
     * stored CAR with colour "red", then tapping bike leaves the fields empty, turns the bike tile
     * green and opens the keyboard on the model field.
     */
    private fun manageIconUI(transportType: TransportType) {
        resetVehicleIconUI()
        selectedVehicleType = transportType.code
        selectedVehicleIcon = transportType.smallIconResourceId
        selectedVehicleName = Restring.getString(this, transportType.textResourceId)
        val storedTransportType = TransportType.getTransportTypeByCode(Utils.toInt(fleetInfo!!.getTransport_type(), 0))
        if (transportType == storedTransportType) {
            etColor?.setText(Utils.assign(fleetInfo!!.getColor()))
            etModel?.setText(Utils.assign(fleetInfo!!.getTransport_desc()))
            etLicensePlate?.setText(Utils.assign(fleetInfo!!.getLicense()))
        } else {
            etColor?.setText("")
            etModel?.setText("")
            etLicensePlate?.setText("")
        }
        // Field rules by type: SELECT and FOOT hide and clear all three fields, BICYCLE keeps only
        // colour, and the motor types keep all three and focus the model field. saveVehicleInfo
        // clears fields by the same rules.
        when (transportType) {
            TransportType.SELECT -> {
                etColor!!.setText("")
                etModel!!.setText("")
                etLicensePlate!!.setText("")
                Utils.setVisibility(View.GONE, etColor, etModel, etLicensePlate)
                Utils.hideSoftKeyboard(this, etModel, etColor, etLicensePlate)
            }
            TransportType.FOOT -> {
                imgFoot!!.setBackgroundResource(R.drawable.walk_large_selected)
                rlFoot!!.setBackgroundResource(R.drawable.green_rounded_border)
                etColor!!.visibility = View.GONE
                etColor!!.setText("")
                etModel!!.setText("")
                etLicensePlate!!.setText("")
                etModel!!.visibility = View.GONE
                etLicensePlate!!.visibility = View.GONE
                Utils.hideSoftKeyboard(this, etModel, etColor, etLicensePlate)
            }
            TransportType.BICYCLE -> {
                etModel!!.setText("")
                etLicensePlate!!.setText("")
                rlCycle!!.setBackgroundResource(R.drawable.green_rounded_border)
                etModel!!.visibility = View.GONE
                etLicensePlate!!.visibility = View.GONE
                imgCycle!!.setBackgroundResource(R.drawable.cycle_large_selected)
                Utils.showSoftKeyboard(this, etColor)
            }
            TransportType.SCOOTER -> {
                rlScooter!!.setBackgroundResource(R.drawable.green_rounded_border)
                imgScooter!!.setBackgroundResource(R.drawable.scooter_large_selected)
                Utils.showSoftKeyboard(this, etModel)
            }
            TransportType.BIKE -> {
                rlBike!!.setBackgroundResource(R.drawable.green_rounded_border)
                imgBike!!.setBackgroundResource(R.drawable.bike_large_selected)
                Utils.showSoftKeyboard(this, etModel)
            }
            TransportType.CAR -> {
                rlCar!!.setBackgroundResource(R.drawable.green_rounded_border)
                imgCar!!.setBackgroundResource(R.drawable.car_large_selected)
                Utils.showSoftKeyboard(this, etModel)
            }
            TransportType.VAN -> {
                rlVan!!.setBackgroundResource(R.drawable.green_rounded_border)
                imgVan!!.setBackgroundResource(R.drawable.ic_mini_van_white)
                Utils.showSoftKeyboard(this, etModel)
            }
            TransportType.TRUCK -> {
                rlTruck!!.setBackgroundResource(R.drawable.green_rounded_border)
                imgTruck!!.setBackgroundResource(R.drawable.truck_large_selected)
                Utils.showSoftKeyboard(this, etModel)
            }
            TransportType.JETSKY -> {
                rlJetSky!!.setBackgroundResource(R.drawable.green_rounded_border)
                imgJetSky!!.setBackgroundResource(R.drawable.ic_jetsky_white)
                Utils.showSoftKeyboard(this, etModel)
            }
            else -> {
            }
        }
    }

    /**
     * Returns every tile to the grey border and unselected image and shows all three fields.
     * manageIconUI then applies the selected type on top of this state.
     */
    private fun resetVehicleIconUI() {
        rlFoot!!.setBackgroundResource(R.drawable.grey_rounded_border)
        rlCycle!!.setBackgroundResource(R.drawable.grey_rounded_border)
        rlScooter!!.setBackgroundResource(R.drawable.grey_rounded_border)
        rlBike!!.setBackgroundResource(R.drawable.grey_rounded_border)
        rlVan!!.setBackgroundResource(R.drawable.grey_rounded_border)
        rlJetSky!!.setBackgroundResource(R.drawable.grey_rounded_border)
        rlCar!!.setBackgroundResource(R.drawable.grey_rounded_border)
        rlTruck!!.setBackgroundResource(R.drawable.grey_rounded_border)
        imgCar!!.setBackgroundResource(R.drawable.car_large)
        imgBike!!.setBackgroundResource(R.drawable.bike_large)
        imgScooter!!.setBackgroundResource(R.drawable.scooter_large)
        imgCycle!!.setBackgroundResource(R.drawable.cycle_large)
        imgFoot!!.setBackgroundResource(R.drawable.walk_large)
        imgVan!!.setBackgroundResource(R.drawable.ic_mini_van_black)
        imgJetSky!!.setBackgroundResource(R.drawable.ic_jetsky_black)
        imgTruck!!.setBackgroundResource(R.drawable.truck_large)
        etColor!!.visibility = View.VISIBLE
        etModel!!.visibility = View.VISIBLE
        etLicensePlate!!.visibility = View.VISIBLE
        etLicensePlate!!.visibility = View.VISIBLE
        etColor!!.visibility = View.VISIBLE
        etModel!!.visibility = View.VISIBLE
        etColor!!.clearFocus()
    }

    /**
     * Returns early when the type and all three fields match fleetInfo, which leaves
     * isVehicleInfoSaving false. Otherwise it blocks back navigation and sends the profile edit.
     */
    internal fun saveVehicleInfo() {
        val isTransportTypeChanged = selectedVehicleType != Utils.toInt(fleetInfo!!.getTransport_type(), 0)
        val modelChanged: Boolean = Utils.get(etModel) != Utils.assign(fleetInfo!!.getTransport_desc())
        val colorChanged: Boolean = Utils.get(etColor) != Utils.assign(fleetInfo!!.getColor())
        val licensePlateChanged: Boolean = Utils.get(etLicensePlate) != Utils.assign(fleetInfo!!.getLicense())
        if (!(isTransportTypeChanged || modelChanged || colorChanged || licensePlateChanged)) {
            return
        }
        isVehicleInfoSaving = true
        // Clears the fields that do not apply to the chosen type before reading them. SELECT and
        // FOOT send empty model, colour and plate, and BICYCLE sends only the colour.
        if (TransportType.getTransportTypeByCode(selectedVehicleType) == TransportType.SELECT || TransportType.getTransportTypeByCode(selectedVehicleType) == TransportType.FOOT) {
            etLicensePlate!!.setText("")
            etModel!!.setText("")
            etColor!!.setText("")
        } else {
            if (TransportType.getTransportTypeByCode(selectedVehicleType) == TransportType.BICYCLE) {
                etLicensePlate!!.setText("")
                etModel!!.setText("")
            }
        }
        val licencePlate = Utils.get(etLicensePlate)
        val color = Utils.get(etColor)
        val model = Utils.get(etModel)
        // The timezone is sent with its sign flipped: if getTimeZoneInMinutes returns 330, the
        // request carries -330.
        val params = CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("timezone", -Dependencies.getTimeZoneInMinutes())
                .add("device_type", Dependencies.getDeviceType(this))
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("transport_type", selectedVehicleType)
                .add("transport_desc", model)
                .add("license", licencePlate)
                .add("color", color)
                .build()
        // SaveVehicleInfoCallback receives the values that were sent, so it can work with them
        // after the response arrives.
        RestClient.getApiInterface(this).editProfile(params.map)
                .enqueue(SaveVehicleInfoCallback(this, model, color, licencePlate, this))
    }

    /**
     * Routes tile clicks by view id. Tapping the tile that is already selected is skipped so typed
     * text is kept, except for the bicycle tile, which always re-applies and opens the keyboard
     * only when switching to it.
     */
    fun onSelectVehicleType(view: View) {
        when (view.id) {
            R.id.rlBike -> if (selectedVehicleType != TransportType.BIKE.code) manageIconUI(TransportType.BIKE)
            R.id.rlCar -> if (selectedVehicleType != TransportType.CAR.code) manageIconUI(TransportType.CAR)
            R.id.rlCycle -> {
                if (selectedVehicleType != TransportType.BICYCLE.code) Utils.showSoftKeyboard(this, etColor)
                manageIconUI(TransportType.BICYCLE)
            }
            R.id.rlFoot -> if (selectedVehicleType != TransportType.FOOT.code) manageIconUI(TransportType.FOOT)
            R.id.rlJetSky -> if (selectedVehicleType != TransportType.JETSKY.code) manageIconUI(TransportType.JETSKY)
            R.id.rlScooter -> if (selectedVehicleType != TransportType.SCOOTER.code) manageIconUI(TransportType.SCOOTER)
            R.id.rlTrucke -> if (selectedVehicleType != TransportType.TRUCK.code) manageIconUI(TransportType.TRUCK)
            R.id.rlVan -> if (selectedVehicleType != TransportType.VAN.code) manageIconUI(TransportType.VAN)
        }
    }

    /**
     * Slides the panel out over 400 ms. The panel and the overlay are hidden only when the
     * animation ends, so visibility checks made during the slide still see the panel.
     */
    internal fun closeLayoutWithAnimation(view: View?) {
        YoYo.with(Techniques.SlideOutDown).withListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {

            }

            override fun onAnimationRepeat(animator: Animator) {

            }

            override fun onAnimationEnd(animator: Animator) {
                vOverlay.visibility = View.GONE
                view!!.visibility = View.GONE
            }

            override fun onAnimationCancel(animator: Animator) {

            }
        }).duration(400).playOn(view)
    }

    /**
     * The panel and the overlay become visible as soon as the slide-in starts. Nothing happens
     * when it ends.
     */
    private fun openLayoutWithAnimation(view: View?) {
        YoYo.with(Techniques.SlideInUp).withListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
                view!!.visibility = View.VISIBLE
                vOverlay.visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animator: Animator) {

            }

            override fun onAnimationEnd(animator: Animator) {

            }

            override fun onAnimationCancel(animator: Animator) {

            }
        }).duration(400).playOn(view)
    }

    /**
     * Uses the same priority order as performBackAction, but never leaves the screen.
     */
    private fun closeOverlayLayout() {
        if (layoutVehicleSetting.visibility == View.VISIBLE)
            closeLayoutWithAnimation(layoutVehicleSetting)
        else if (layoutRingtoneSetting.visibility == View.VISIBLE)
            closeLayoutWithAnimation(layoutRingtoneSetting)
        else if (layoutLanguageSetting.visibility == View.VISIBLE)
            closeLayoutWithAnimation(layoutLanguageSetting)
        else if (layoutVibrationSetting.visibility == View.VISIBLE)
            closeLayoutWithAnimation(layoutVibrationSetting)
        else if (layoutNavigationAppSetting.visibility == View.VISIBLE)
            closeLayoutWithAnimation(layoutNavigationAppSetting)
        else if (layoutMapStyleSetting.visibility == View.VISIBLE)
            closeLayoutWithAnimation(layoutMapStyleSetting)
        else if (layoutRights!!.visibility == View.VISIBLE)
            closeLayoutWithAnimation(layoutRights)

    }

    /**
     * Slides the rights panel out. FleetRightSelectedAnimatorListener is given the activity and
     * the chosen right type and continues from there.
     */
    override fun onFleetRightSelected(rightType: Int) {
        YoYo.with(Techniques.SlideOutDown).withListener(FleetRightSelectedAnimatorListener(this, rightType)).duration(400).playOn(layoutRights)
    }

    /**
     * Posts the reason and right type. On success the server's message is shown in a snackbar, and
     * on failure nothing further happens here.
     */
    internal fun submitFleetRights(reason: String, rightType: Int) {
        val params = CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("comments", reason)
                .add("right_type", rightType)
                .build()
        RestClient.getApiInterface(this).submitFleetRight(params.map).enqueue(object : ResponseResolver<CommonResponse>(this, false, true) {
            override fun success(commonResponse: CommonResponse?) {
                Utils.snackBar(this@SettingsActivity, commonResponse?.message, 1)
            }

            override fun failure(error: APIError<*>) {

            }
        })
    }


    /**
     * On success, parses the response into UniversalPojo, builds the language list and only then
     * opens the panel and logs the event. If the request fails, no panel opens.
     */
    private fun getAllLanguages() {
        val commonParams = CommonParams.Builder()
                .add("offering", 1)
                .build()
        RestClient.getApiInterface(this).getAllLanguages(commonParams.map).enqueue(object : ResponseResolver<CommonResponse>(this, true, true) {
            override fun success(response: CommonResponse?) {
                val universalPojo = response!!.toResponseModel(UniversalPojo::class.java)
                rvLanguageList!!.layoutManager = LinearLayoutManager(this@SettingsActivity)
                rvLanguageList!!.adapter = LanguageAdapter(this@SettingsActivity, universalPojo.getLanguages())
                openLayoutWithAnimation(layoutLanguageSetting)
                this@SettingsActivity.appManager.logFirebaseEvent("hamburger_settings_language")
            }

            override fun failure(error: APIError<*>) {

            }
        })
    }

    /**
     * TranslationCallback receives the locale and display name and handles the translation
     * response.
     */
    private fun getTranslation(language: String, locale: String) {
        val commonParams = CommonParams.Builder()
                .add("app_type", 0)
                .add("offering", 1)
                .add("lang", locale)
                .build()
        RestClient.getApiInterface(this).getTranslations(commonParams.map).enqueue(TranslationCallback(this, locale, language, this, true, true))
    }

    /**
     * Attaches every file in the log directory to one multi-send intent. If the directory listing
     * is null it returns without any message, and any exception shows a generic error snackbar.
     */
    private fun sendLogFiles() {
        try {
            Utils.hideSoftKeyboard(this)
            val emailIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val directory = Utils.getDirectory(Constants.FileType.LOG_FILE)
            val files = directory.listFiles()
            files ?: return
            val attachments = ArrayList<Uri>()
            emailIntent.type = "text/plain"
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("logs.first@support.example", "logs.second@support.example"))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Location Logs :: Agent ID :: ${Dependencies.getFleetId(this)}")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            for (file in files) {
                val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(this, "com.shamiya.driver.provider", file) else Uri.fromFile(file)
                attachments.add(uri)
            }
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments)
            startActivity(Intent.createChooser(emailIntent, "Send mail using..."))
        } catch (e: Exception) {
            Utils.snackBar(this, Restring.getString(this, R.string.some_error_occurred))
            e.printStackTrace()
        }
    }
    /**
     * Found in init and set to GONE there, while still being registered with the click listener.
     */
    private var rlSendLogs:RelativeLayout ?=null
    /**
     * Tapping this row asks AutoStartPermissionHelper to open the device's auto-start setting.
     */
    private var rlAutoStart:RelativeLayout ?=null
}
