/*
 * Edits an existing wish whose text and id arrive as the "content" and "id" intent extras, and
 * writes the change to the local database through TimelockDao. saveChanges chooses one of three
 * outcomes: unchanged text returns RESULT_CANCELED, text that trims to empty deletes the wish, and
 * anything else updates its content. A text watcher keeps the length counter current as the user
 * types.
 */
package com.belteza.timelock.business.wish.activity;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.belteza.timelock.base.BaseActivity;
import com.belteza.timelock.database.TimelockDao;
import com.belteza.timelock.util.EventReporter;
import com.belteza.timelock.view.NavigationBar;
import com.belteza.wishtime.R;

public class EditWishActivity extends BaseActivity {

    NavigationBar titleBar;
    private EditText contentInput;
    private TextView maxLengthView;
    /**
     * The content as it was on opening; saveChanges compares the trimmed input against it to
     * decide whether anything changed.
     */
    String originalContent = "";
    String wishId = "";

    private void initViews() {
        contentInput = (EditText) findView(R.id.wish_content);
        maxLengthView = (TextView) findView(R.id.max_length);
        originalContent = getIntent().getStringExtra("content");
        wishId = getIntent().getStringExtra("id");
        contentInput.setText(originalContent);
        // The counter starts at the original length and the cursor is placed at the end of the
        // text.
        maxLengthView.setText(getString(R.string.wish_content_max_length, "" + originalContent.length()));
        contentInput.setSelection(originalContent.length());
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String length = "" + contentInput.getText().toString().length();
                maxLengthView.setText(getString(R.string.wish_content_max_length, length));
            }
        });
    }

    private void initTitleBar() {
        titleBar = (NavigationBar) findView(R.id.title_bar);
        titleBar.setTitle(getResources().getString(R.string.modify_wish));
        titleBar.setTitleColor(getResources().getColor(R.color.title_text_bar));
        titleBar.setButtonsVisible(true, true);
        titleBar.setLeftBtnBackgroundResource(R.drawable.bg_btn_back);
        titleBar.setRightBtnBackgroundResource(R.drawable.bg_btn_corret);
        titleBar.setListener(new NavigationBar.NavigationListener() {
            @Override
            public void onRightClick() {
                saveChanges();
            }

            @Override
            public void onLeftClick() {
                onBackPressed();
            }
        });
    }

    private void saveChanges() {
        String inputValue = contentInput.getText().toString().trim();
        // Only the input is trimmed: with original "hi" and input "hi  " nothing is saved, but
        // with original "hi " and input unchanged the trimmed "hi" differs and is written.
        if (inputValue.equals(originalContent)) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            TimelockDao dao = new TimelockDao(this);
            dao.getDatabase();
            // Clearing the text deletes the wish instead of saving an empty one, and the caller
            // still gets RESULT_OK.
            if (inputValue.length() <= 0) {
                dao.deleteWish(wishId);
                dao.close();
                setResult(RESULT_OK);
                finish();
            } else {
                // Only the content column is changed; the wish's other stored fields are left as
                // they are.
                ContentValues values = new ContentValues();
                values.put("content", inputValue);
                dao.updateWish(wishId, values);
                dao.close();
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_wish);
        initTitleBar();
        initViews();
        EventReporter.reportSimpleEvent("wish_edit");
    }
}
