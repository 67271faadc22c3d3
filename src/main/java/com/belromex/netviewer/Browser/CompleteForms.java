/*
 * Stores and refills a user name and password per site for form filling. A spinner lists fixed
 * sites, and each site maps to a two-letter key prefix; its credentials live in the "data"
 * preference file under the prefix plus "u" and "p". Picking a site reads both keys through
 * Utils.dec into the two edit fields, and OK writes the fields back through Utils.enc under the
 * same keys. The menu's clear action blanks every key after a confirmation. Two checkboxes persist
 * their state in the "complete_fill" file on each click.
 */
package com.belromex.netviewer.Browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.belromex.netviewer.Impuls.Utils;
import com.belromex.netviewer.R;
import com.belromex.netviewer.Tabs.MainActivity;

public class CompleteForms extends Activity implements View.OnClickListener {
    /**
     * Item id of the single options menu entry, matched in onOptionsItemSelected.
     */
    final int MENU_CLEAR = 1;
    private TextView text_1, text_2, text_3;
    private Button btn_ok, btn_exit;
    private EditText editUser, editPass;
    private CheckBox check_fill, check_sub;
    private Spinner account;

    /**
     * Views are looked up and given fonts first. The adapter and selection listener are attached
     * last, after editUser and editPass are assigned, because the first selection callback writes
     * into those fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complete_forms);

        // textview
        text_1 = (TextView) findViewById(R.id.text_user_pass);
        text_2 = (TextView) findViewById(R.id.text_user_mail);
        text_3 = (TextView) findViewById(R.id.text_user_acc);

        text_1.setTypeface(Utils.getFont(this));
        text_2.setTypeface(Utils.getFont(this));
        text_3.setTypeface(Utils.getFont(this));

        // checkbox
        check_fill = (CheckBox) findViewById(R.id.check_fill);
        account = (Spinner) findViewById(R.id.spinner_acc);
        account.setPrompt(getString(R.string.app_select_acc));
        check_sub = (CheckBox) findViewById(R.id.check_sub);
        check_fill.setOnClickListener(this);
        check_sub.setOnClickListener(this);
        // button
        btn_ok = (Button) findViewById(R.id.btn_okay);
        btn_ok.setOnClickListener(this);
        btn_exit = (Button) findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(this);
        // set font
        check_fill.setTypeface(Utils.getFont(this));
        check_sub.setTypeface(Utils.getFont(this));

        // edittext
        editUser = (EditText) findViewById(R.id.text_user_name_ed);
        // These two fields are the only inputs: OK reads them, and the spinner listener and
        // ClearFillData write them.
        editPass = (EditText) findViewById(R.id.text_user_pass_ed);

        // Construct adapter
        String[] data = { "facebook.com", "google.com", "twitter.com",
                "yahoo.com", "vk.com", "yandex.ru", "mail.ru",
                "odnoklassniki.ru" };
        // simple_spinner_item draws the closed spinner, and simple_spinner_dropdown_item draws
        // each row of the open list.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, data);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        account.setAdapter(adapter);
        // set values with checkbox
        check_fill.setChecked(Utils.PrefReadBool(this, "complete_fill",
                "chk1", false));
        check_sub.setChecked(Utils.PrefReadBool(this, "complete_fill",
                "chk3", false));
        // For beta
        check_sub.setText(check_sub.getText().toString() + "(Beta)");
        // Android also reports the initial selection once the adapter is set, so the fields show
        // the first site's stored values when the screen opens.
        account.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                // selected item
                String item = (String) parent.getItemAtPosition(position);
                // Fill data
                if (item.equalsIgnoreCase("facebook.com")) {
                    String user = Utils.dec(Utils.PrefReadString(
                            CompleteForms.this, "data", "FBu", ""));
                    String p = Utils.dec(Utils.PrefReadString(
                            CompleteForms.this, "data", "FBp", ""));
                    editUser.setText(user);
                    editPass.setText(p);
                }
                // Fill data
                if (item.equalsIgnoreCase("vk.com")) {
                    String user = Utils.dec(Utils.PrefReadString(
                            CompleteForms.this, "data", "VKu", ""));
                    String p = Utils.dec(Utils.PrefReadString(CompleteForms.this,
                            "data", "VKp", ""));
                    editUser.setText(user);
                    editPass.setText(p);
                }
                // Fill data
                if (item.equalsIgnoreCase("mail.ru")) {
                    String user = Utils.dec(Utils.PrefReadString(
                            CompleteForms.this, "data", "MLu", ""));
                    String p = Utils.dec(Utils.PrefReadString(
                            CompleteForms.this, "data", "MLp", ""));
                    editUser.setText(user);
                    editPass.setText(p);
                }
                // Fill data
                if (item.equalsIgnoreCase("odnoklassniki.ru")) {
                    String user = Utils.dec(Utils.PrefReadString(
                            CompleteForms.this, "data", "ODu", ""));
                    String p = Utils.dec(Utils.PrefReadString(
                            CompleteForms.this, "data", "ODp", ""));
                    editUser.setText(user);
                    editPass.setText(p);
                }
                // Fill data
                if (item.equalsIgnoreCase("yahoo.com")) {
                    String user = Utils.dec(Utils.PrefReadString(
                            CompleteForms.this, "data", "YHu", ""));
                    String p = Utils.dec(Utils.PrefReadString(
                            CompleteForms.this, "data", "YHp", ""));
                    editUser.setText(user);
                    editPass.setText(p);
                }
                // Fill data
                if (item.equalsIgnoreCase("yandex.ru")) {
                    String user = Utils.dec(Utils.PrefReadString(
                            CompleteForms.this, "data", "YTu", ""));
                    String p = Utils.dec(Utils.PrefReadString(
                            CompleteForms.this, "data", "YTp", ""));
                    editUser.setText(user);
                    editPass.setText(p);
                }
                // Fill data
                if (item.equalsIgnoreCase("twitter.com")) {
                    String user = Utils.dec(Utils.PrefReadString(
                            CompleteForms.this, "data", "TWu", ""));
                    String p = Utils.dec(Utils.PrefReadString(
                            CompleteForms.this, "data", "TWp", ""));
                    editUser.setText(user);
                    editPass.setText(p);
                }
                // Fill data
                if (item.equalsIgnoreCase("google.com")) {
                    String user = Utils.dec(Utils.PrefReadString(
                            CompleteForms.this, "data", "GGu", ""));
                    String p = Utils.dec(Utils.PrefReadString(
                            CompleteForms.this, "data", "GGp", ""));
                    editUser.setText(user);
                    editPass.setText(p);
                }

            }

            // Left empty, so the edit fields keep whatever they last showed.
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    @Override
    public void onClick(View v) {

        if (v == btn_exit) {
            finish();
        }

        // Saves whatever is in the fields for the site currently chosen in the spinner,
        // overwriting any earlier pair; the branch for prefix TW, for example, writes TWu and TWp.
        // An empty field is still passed through Utils.enc and stored.
        if (v == btn_ok) {
            // The selected item is a label from data, never typed text, so it matches one of the
            // eight branches below.
            final String item = (String) account.getSelectedItem();

            if (item.equalsIgnoreCase("facebook.com")) {
                String u = Utils.enc(editUser.getText().toString());
                String p = Utils.enc(editPass.getText().toString());
                Utils.PrefWriteString(this, "data", "FBu", u);
                Utils.PrefWriteString(this, "data", "FBp", p);
            }

            if (item.equalsIgnoreCase("mail.ru")) {
                String u = Utils.enc(editUser.getText().toString());
                String p = Utils.enc(editPass.getText().toString());
                Utils.PrefWriteString(this, "data", "MLu", u);
                Utils.PrefWriteString(this, "data", "MLp", p);
            }

            if (item.equalsIgnoreCase("yahoo.com")) {
                String u = Utils.enc(editUser.getText().toString());
                String p = Utils.enc(editPass.getText().toString());
                Utils.PrefWriteString(this, "data", "YHu", u);
                Utils.PrefWriteString(this, "data", "YHp", p);
            }

            if (item.equalsIgnoreCase("odnoklassniki.ru")) {
                String u = Utils.enc(editUser.getText().toString());
                String p = Utils.enc(editPass.getText().toString());
                Utils.PrefWriteString(this, "data", "ODu", u);
                Utils.PrefWriteString(this, "data", "ODp", p);
            }

            if (item.equalsIgnoreCase("vk.com")) {
                final String u = Utils.enc(editUser.getText().toString());
                final String p = Utils.enc(editPass.getText().toString());
                Utils.PrefWriteString(this, "data", "VKu", u);
                Utils.PrefWriteString(this, "data", "VKp", p);
            }

            if (item.equalsIgnoreCase("yandex.ru")) {
                String u = Utils.enc(editUser.getText().toString());
                String p = Utils.enc(editPass.getText().toString());
                Utils.PrefWriteString(this, "data", "YTu", u);
                Utils.PrefWriteString(this, "data", "YTp", p);
            }

            if (item.equalsIgnoreCase("twitter.com")) {
                String u = Utils.enc(editUser.getText().toString());
                String p = Utils.enc(editPass.getText().toString());
                Utils.PrefWriteString(this, "data", "TWu", u);
                Utils.PrefWriteString(this, "data", "TWp", p);
            }

            if (item.equalsIgnoreCase("google.com")) {
                String u = Utils.enc(editUser.getText().toString());
                String p = Utils.enc(editPass.getText().toString());
                Utils.PrefWriteString(this, "data", "GGu", u);
                Utils.PrefWriteString(this, "data", "GGp", p);
            }
            // Shown after every OK press, whichever branch matched.
            MainActivity.ShowInfo(this, getString(R.string.app_saveok));
        }

        // Checkbox state is written immediately on click, so it persists even if the screen is
        // left with the exit button or back.
        if (v == check_fill) {
            Utils.PrefWriteBool(this, "complete_fill", "chk1",
                    (check_fill.isChecked() ? true : false));
        }
        if (v == check_sub) {
            Utils.PrefWriteBool(this, "complete_fill", "chk3",
                    (check_sub.isChecked() ? true : false));
        }

    }

    /**
     * Writes empty strings to all sixteen keys, so later reads behave as for a site never saved,
     * and empties both fields. The spinner selection is left as it is.
     */
    private void ClearFillData() {
        Utils.PrefWriteString(this, "data", "VKu", "");
        Utils.PrefWriteString(this, "data", "VKp", "");
        Utils.PrefWriteString(this, "data", "FBu", "");
        Utils.PrefWriteString(this, "data", "FBp", "");
        Utils.PrefWriteString(this, "data", "GGu", "");
        Utils.PrefWriteString(this, "data", "GGp", "");
        Utils.PrefWriteString(this, "data", "YTu", "");
        Utils.PrefWriteString(this, "data", "YTp", "");
        Utils.PrefWriteString(this, "data", "TWu", "");
        Utils.PrefWriteString(this, "data", "TWp", "");
        Utils.PrefWriteString(this, "data", "YHu", "");
        Utils.PrefWriteString(this, "data", "YHp", "");
        Utils.PrefWriteString(this, "data", "ODu", "");
        Utils.PrefWriteString(this, "data", "ODp", "");
        Utils.PrefWriteString(this, "data", "MLu", "");
        Utils.PrefWriteString(this, "data", "MLp", "");
        editPass.setText("");
        editUser.setText("");
        MainActivity.ShowInfo(this, getString(R.string.app_clear_acc_ok));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the menu show; its single entry carries the id MENU_CLEAR.
        menu.add(0, MENU_CLEAR, 0, R.string.app_menu_clear_accs).setIcon(
                R.drawable.f_data);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case MENU_CLEAR:
            // Clearing only happens on the positive button. The negative button has no listener,
            // so it just closes the dialog.
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.f_data)
                    .setTitle(getString(R.string.app_menu_clear_accs) + "?")
                    .setNegativeButton(R.string.app_exit_n, null)
                    .setPositiveButton(R.string.app_exit_y,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // Dialog button callbacks run on the UI thread, so
                                    // ClearFillData can touch the edit fields directly.
                                    ClearFillData();
                                }
                            }).show();
            return true;
        }
        // Other items fall through with false so the framework can handle them.
        return false;
    }

    /**
     * Only finishes; unlike the other screens here, it leaves MainActivity.Restored untouched.
     */
    @Override
    public void onBackPressed() {
        finish();
        return;
    }
}
