/*
 * Adds or edits one bookmark through static fields shared with BookMarks. onCreate reads the
 * static values into the two fields, so callers must set EditThis, Id, b_url and b_title before
 * starting it. Save writes the title and link into BookMarks' storage at a slot, then opens
 * BookMarks and finishes.
 */
package com.belromex.netviewer.Browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belromex.netviewer.Impuls.Utils;
import com.belromex.netviewer.R;
import com.belromex.netviewer.Tabs.MainActivity;

public class BookMarkEditor extends Activity implements View.OnClickListener {
    /**
     * Selects edit mode: true overwrites slot Id, and false appends a new slot. It is reset to
     * false after each edit save, so the next open defaults to adding.
     */
    public static boolean EditThis = false;
    public static int Id = 0;
    public static String b_url, b_title;
    private EditText url_name_txt, bookm_name_edit;
    private Button btnaddthis, btnclosethis;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmarks_dialog);
        btnaddthis = (Button) findViewById(R.id.btnaddthis);
        btnaddthis.setOnClickListener(this);
        btnclosethis = (Button) findViewById(R.id.btnclosethis);
        btnclosethis.setOnClickListener(this);
        url_name_txt = (EditText) findViewById(R.id.bookm_url);
        bookm_name_edit = (EditText) findViewById(R.id.bookm_name);
        try {
            url_name_txt.setSelectAllOnFocus(true);
            bookm_name_edit.setSelectAllOnFocus(true);
        } catch (Exception e) {
        }
        url_name_txt.setText(b_url);
        bookm_name_edit.setText(b_title);
        // set font
        url_name_txt.setTypeface(Utils.getFont(this));
    }

    @Override
    public void onClick(View v) {
        if (v == btnaddthis) {
            if (EditThis) {
                BookMarks.setTitleElement(this, bookm_name_edit.getText()
                        .toString(), Id);
                BookMarks.setLinkElement(this, url_name_txt.getText()
                        .toString(), Id);
                EditThis = false;
                Intent act_b = new Intent(this, BookMarks.class);
                startActivity(act_b);
            } else {
                // Rereading the stored counter keeps the static BookmCount in step with storage.
                // With 3 saved bookmarks, the new one goes to slot 3 and the counter is written
                // back as 4.
                BookMarks.BookmCount = BookMarks.getBookmarksCounter(this);
                BookMarks.setTitleElement(this, bookm_name_edit.getText()
                        .toString(), BookMarks.BookmCount);
                BookMarks.setLinkElement(this, url_name_txt.getText()
                        .toString(), BookMarks.BookmCount);
                BookMarks.BookmCount++;
                BookMarks.setBookmarksCounter(this, BookMarks.BookmCount);
                Intent act_b = new Intent(this, BookMarks.class);
                startActivity(act_b);
            }
            // Reached from both branches, so after either save the editor closes and BookMarks is
            // the visible screen.
            BookMarkEditor.this.finish();
        }
        if (v == btnclosethis) {
            BookMarkEditor.this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        MainActivity.Restored = true;
        finish();
    }

}
