/*
 * Shows the HTML string from the intent's "content" extra as formatted text, with a back image
 * that closes the screen.
 */
package com.belteza.timelock.business.screenlock.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belteza.wishtime.R;

public class ArticleActivity extends AppCompatActivity {

    private ImageView backButton;
    private TextView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        backButton = (ImageView) findViewById(R.id.article_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentView = (TextView) findViewById(R.id.article_content);
        String content = getIntent().getStringExtra("content");
        // A missing or empty extra leaves the text view as the layout defines it. Otherwise
        // Html.fromHtml turns the markup into styled text.
        if (!TextUtils.isEmpty(content)) {
            contentView.setText(Html.fromHtml(getIntent().getStringExtra("content")));
        }
    }
}
