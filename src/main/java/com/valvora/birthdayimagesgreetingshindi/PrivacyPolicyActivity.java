/*
 * Presents the policy screen and waits for the accept button; that tap is the only way out of the
 * first-run redirect.
 */
package com.valvora.birthdayimagesgreetingshindi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.valvora.birthdayimagesgreetingshindi.content.AppActions;

/**
 * Shown by StartActivity until the user accepts the privacy policy. Accepting stores isFirstRun
 * as false in the preferences file that StartActivity reads, then opens StartActivity.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        final AppActions appHelper = new AppActions(this);

        findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // commit() writes synchronously, so the StartActivity started on the next line
                // already reads false. The file name is the app label from AppActions, which must
                // match the name StartActivity reads.
                getSharedPreferences(appHelper.getAppName(), Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
                startActivity(new Intent(PrivacyPolicyActivity.this, StartActivity.class));
                finish();
            }
        });
    }
}
