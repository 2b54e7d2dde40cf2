package com.obvalin

import android.animation.Animator
import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import com.obvalin.appdata.Restring

/**
 * Ends the rights panel's slide-out: hides the overlay and the panel, then asks for the reason of
 * the request. Submit with an empty reason shows a message on the field and keeps the dialog open.
 */
class FleetRightSelectedAnimatorListener(private val activity: SettingsActivity, private val rightType: Int) : Animator.AnimatorListener {

    override fun onAnimationStart(animator: Animator) {

    }

    override fun onAnimationRepeat(animator: Animator) {

    }

    /**
     * Runs when the slide-out ends, so the overlay and panel are hidden before the dialog appears.
     * It runs once for each finished slide.
     */
    override fun onAnimationEnd(animator: Animator) {
        activity.vOverlay.visibility = View.GONE
        activity.layoutRights?.visibility = View.GONE
        val etReason = EditText(activity)
        etReason.hint = Restring.getString(activity, R.string.enter_reason_text)
        val dialog = AlertDialog.Builder(activity)
                .setTitle(Restring.getString(activity, R.string.exercise_your_rights))
                .setView(etReason)
                .setPositiveButton(Restring.getString(activity, R.string.submit), null)
                .setNegativeButton(android.R.string.cancel, null)
                .create()
        // Set after show() so that a refused Submit does not dismiss the dialog.
        dialog.setOnShowListener {
            // Replacing the button's own click handling keeps the dialog open on an empty reason.
            // Only a non-empty reason reaches dismiss().
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // Trimmed, so a reason of only spaces counts as empty.
                val reason = etReason.text.toString().trim()
                if (reason.isEmpty()) {
                    etReason.error = Restring.getString(activity, R.string.enter_reason_text)
                } else {
                    dialog.dismiss()
                    // rightType is the value given when this listener was created, i.e. the row
                    // the user tapped.
                    activity.submitFleetRights(reason, rightType)
                }
            }
        }
        dialog.show()
    }

    /**
     * Left empty: a cancelled animator also reports onAnimationEnd, which hides the panel and asks
     * for the reason.
     */
    override fun onAnimationCancel(animator: Animator) {

    }
}
