package com.obvalin

import android.app.Activity

import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Restring
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver

/**
 * Answer of getTranslations for the language the user picked: its strings (entry name to text)
 * are kept for Restring and its code for AppManager, then the language panel closes.
 */
class TranslationCallback(private val activity: SettingsActivity, private val locale: String, private val language: String, context: Activity, showLoader: Boolean, showError: Boolean) : ResponseResolver<CommonResponse>(context, showLoader, showError) {

    override fun success(response: CommonResponse?) {
        @Suppress("UNCHECKED_CAST")
        val translations = response!!.toResponseModel(HashMap::class.java) as Map<String, String>
        Restring.saveTranslations(activity, translations)
        // The strings are saved first, then the code. The label is set and the panel closed only
        // after both.
        AppManager.getInstance().setLanguage(activity, locale)
        activity.tvChangeLanguage.text = language
        activity.closeLayoutWithAnimation(activity.layoutLanguageSetting)
    }

    /**
     * Nothing changes on failure: the old language stays and the language panel stays open.
     */
    override fun failure(error: APIError<*>) {

    }
}
