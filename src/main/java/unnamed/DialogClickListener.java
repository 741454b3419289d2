/*
 * Handles one button press by kind: kinds 1 and 2 store analytics consent, and kind 3 shows a
 * details dialog. Any other kind closes the activity's task.
 */
package unnamed;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import rateo.app.R;

/**
 * Buttons of the startup dialogs. Consent dialog: 1 allows analytics, 2 declines, 3 shows what is
 * counted and then asks again. Required update dialog: 4 exits the app.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;
    public final int kind;

    public DialogClickListener(BaseActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 1:
                Analytics.setConsent(this.activity, true);
                return;
            case 2:
                Analytics.setConsent(this.activity, false);
                return;
            case 3:
                // Dismissing the details dialog in any way, by OK or back, reopens the consent
                // dialog through the dismiss listener.
                new AlertDialog.Builder(this.activity)
                        .setTitle(R.string.analytics_consent_title)
                        .setMessage(R.string.analytics_details_message)
                        .setPositiveButton(android.R.string.ok, null)
                        .setOnDismissListener(d -> TileUtils.showAnalyticsConsentDialog(this.activity))
                        .show();
                return;
            default:
                // Every kind other than 1 to 3 lands here, not just 4.
                this.activity.finishAffinity();
        }
    }
}
