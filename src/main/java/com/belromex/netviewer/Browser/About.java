/*
 * Shows the app's about screen. onCreate builds an HTML block from string resources, the app
 * version and build, and a site link, and puts the same version text in the window title. onClick
 * routes four views to actions: the two mail buttons hand a prefilled message to an email app
 * through ACTION_SEND, while the other button and the text open pages in the browser's current tab
 * through MainActivity's tab interface and then close this screen. Back sets MainActivity.Restored
 * before finishing.
 */
package com.belromex.netviewer.Browser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belromex.netviewer.Impuls.Soup;
import com.belromex.netviewer.Impuls.Utils;
import com.belromex.netviewer.R;
import com.belromex.netviewer.Tabs.MainActivity;

public class About extends Activity implements View.OnClickListener {
    private TextView text;
    private Button btn_terms, btn_trans, btn_feedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_form);
        text = (TextView) findViewById(R.id.textV);
        text.setOnClickListener(this);
        btn_terms = (Button) findViewById(R.id.btn_close_ab);
        btn_terms.setOnClickListener(this);
        btn_feedback = (Button) findViewById(R.id.btn_feedback);
        btn_feedback.setOnClickListener(this);
        btn_trans = (Button) findViewById(R.id.btn_translations);
        btn_trans.setOnClickListener(this);
        btn_terms.setTypeface(Utils.getFont(this));
        btn_feedback.setTypeface(Utils.getFont(this));

        // Built once and used twice, in the HTML body and in the window title, as "ver. " plus the
        // version, " build ", plus the build number from Utils.
        final String VerApp = "ver. " + Utils.getAppVer(this) + " build "
                + Utils.getAppBuild(this);

        text.setTextSize(18);
        text.setTextColor(Color.parseColor("#000E63"));
        text.setTypeface(Utils.getFont(this));
        // Soup.getTextFromHtml turns the markup into styled text, and the br tags put each
        // resource string on its own line.
        text.setText(Soup.getTextFromHtml(getString(R.string.about_1)
                + "<br> <a href=\"http://browser-site.example\">http://browser-site.example</a> </br>\n<br>"
                + VerApp + "</br><br>" + getString(R.string.about_4)
                + "</br><br>" + getString(R.string.about_3) + "</br>"));
        // Without LinkMovementMethod the anchor in the HTML is drawn, but taps on it are not
        // followed.
        text.setMovementMethod(LinkMovementMethod.getInstance());

        setTitle(getTitle() + " " + VerApp);

    }

    /**
     * The four checks are independent ifs, and each view matches at most one because they are
     * distinct objects.
     */
    @Override
    public void onClick(View v) {

        if (v == btn_trans) {
            HelpTrans();
        }

        if (v == btn_terms) {
            // Any exception while reaching the current tab is swallowed and the screen still
            // closes, so this button always leaves About.
            try {
                MainActivity.getTabInterface().thisGetTab().StartLoadFromUrl(
                        "http://browser-site.example/index/license/0-5");
                finish();
            } catch (Exception e) {
                finish();
            }
        }

        if (v == btn_feedback) {
            SendFeedback();
        }

        if (v == text) {
            MainActivity.getTabInterface().thisGetTab().StartLoadFromUrl(
                    "http://browser-site.example");
            finish();
        }

    }

    /**
     * The "message/rfc822" type narrows the chooser to mail apps. If startActivity throws, for
     * instance when no app can handle it, the trace is printed and About stays open.
     */
    private void SendFeedback() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL,
                new String[] { "feedback@browser-site.example" });
        intent.putExtra(Intent.EXTRA_SUBJECT, "Omega feedback");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_email_text));
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void HelpTrans() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL,
                new String[] { "feedback@browser-site.example" });
        intent.putExtra(Intent.EXTRA_SUBJECT, "Omega help with translations");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_trans_text));
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        MainActivity.Restored = true;
        finish();
    }

}
