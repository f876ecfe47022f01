/*
 * Shows the support screen: onCreate builds the layout, applies G.defaultFont from the content
 * root, writes the version text, then wires six text views to outgoing intents. Most of the
 * handlers take their target from the view's own text at click time (number to dial, email
 * address, web URI), and the others build it from the package name or fixed strings. The four
 * border panels found in onCreate are reused by onConfigurationChanged, so that method relies on
 * onCreate having run first.
 */
package ir.drararia.SmartNahjAlbalaghe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.common.AppUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class SupportActivity extends Activity {

    LinearLayout rightPanel, leftPanel, upPanel, bottomPanel;

    /**
     * The activity is built on the context returned by ViewPumpContextWrapper.wrap, so strings and
     * resources below resolve through it.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Clearing to 0 first matters: setBackgroundResource returns early when given the id it
        // already holds, so a single call with the same drawable would not reload it for the new
        // configuration.
        rightPanel.setBackgroundResource(0);
        rightPanel.setBackgroundResource(R.drawable.bg6_6);

        leftPanel.setBackgroundResource(0);
        leftPanel.setBackgroundResource(R.drawable.bg4_4);

        upPanel.setBackgroundResource(0);
        upPanel.setBackgroundResource(R.drawable.bg2_2);

        bottomPanel.setBackgroundResource(0);
        bottomPanel.setBackgroundResource(R.drawable.bg8_8);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (G.fullscreen)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Both the fullscreen flag and requestWindowFeature come before setContentView; requesting
        // a window feature once content has been set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.support_activity);
        rightPanel = findViewById(R.id.panRight);
        leftPanel = findViewById(R.id.panLeft);
        upPanel = findViewById(R.id.panUp);
        bottomPanel = findViewById(R.id.panBottom);

        // Runs after setContentView so the content root passed in already holds the inflated
        // layout.
        AppUtils.applyTypeface(this, findViewById(android.R.id.content), G.defaultFont);

        TextView txtVersion = findViewById(R.id.txtTitr3);
        // G.versionName is converted to Persian digits and appended after a resource label and one
        // space.
        txtVersion.setText(getString(R.string.نسخه) + " " + AppUtils.toPersianDigits(G.versionName));
        final TextView txtRate = findViewById(R.id.txtRate);
        final TextView txtWebsite = findViewById(R.id.txtWebsite);
        final TextView txtEmail = findViewById(R.id.txtMail);
        final TextView txtTel = findViewById(R.id.txtTel);
        final TextView txtSupport = findViewById(R.id.txtSupport);
        final TextView txtMessage = findViewById(R.id.txtMessage);
        txtRate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The market details URI is built from this app's own package name.
                intent.setData(Uri.parse("market://details?id="+getPackageName()));
                startActivity(intent);
            }
        });
        txtTel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The number comes from whatever text the view shows when clicked; ACTION_DIAL
                // only fills in the dialer and does not place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + txtTel.getText()));
                startActivity(intent);
            }
        });
        txtEmail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to apps that accept email; the
                // address is read from the view's text and the subject is the app name.
                intent.setType("message/rfc822");
                String[] to = {txtEmail.getText().toString()};
                intent.putExtra(Intent.EXTRA_EMAIL, to);
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));

                try {
                    startActivity(Intent.createChooser(intent, getString(R.string.ارسال_ایمیل)));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(SupportActivity.this, R.string.بدون_برنامه_برای_ارسال_پیام,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        txtWebsite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_VIEW can only resolve this if the displayed text is a full URI with its
                // scheme.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(txtWebsite.getText().toString()));
                startActivity(intent);
            }
        });
        txtMessage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The resource string is used as a format pattern whose first placeholder receives
                // the store address.
                String msg = String.format(getString(R.string.پیشنهاد_به_دوستان),"https://store.example/app/sample.app/?l=fa");
                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getString(R.string.معرفی_از_طریق)));
            }
        });
        txtSupport.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://channel.example/support"));
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
