/*
 * A ProgressDialog that, once created, gives its built-in message text the app's default font.
 */
package app.audio;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import ir.drararia.SmartNahjAlbalaghe.G;

import app.common.AppUtils;

public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context ) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The message view is found by the platform id and may be absent, so the font is applied
        // only when it exists.
        View view = findViewById(android.R.id.message);
        if (view != null) {
            AppUtils.applyTypeface(G.appContext, view, G.defaultFont);
        }
    }
}
