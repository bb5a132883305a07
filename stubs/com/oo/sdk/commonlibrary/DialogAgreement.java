// Stand-in for the com.oo.sdk common library's user agreement dialog (not served by any registry):
// a plain dialog with Agree / Disagree buttons.
package com.oo.sdk.commonlibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogAgreement {
    public interface AgreementListener {
        void agree();

        void disagree();
    }

    public static void show(Activity activity, final AgreementListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("User agreement")
                .setMessage("Please read and accept the user agreement and the privacy policy.")
                .setCancelable(false)
                .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.agree();
                    }
                })
                .setNegativeButton("Disagree", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.disagree();
                    }
                })
                .show();
    }
}
