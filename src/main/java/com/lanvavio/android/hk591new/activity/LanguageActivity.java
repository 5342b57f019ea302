/*
 * Lets the user switch the app language among simplified Chinese, traditional Chinese and English
 * from a list dialog. The choice is stored as "cn", "hk" or "en" under app_language in the
 * hk591new prefs. The locale is also pushed into this activity's resource configuration. The
 * activity then restarts itself so its views are rebuilt with the new strings.
 */
package com.lanvavio.android.hk591new.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.lanvavio.android.baselib.util.SharedPrefs;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseActivity;

import java.util.Locale;

/**
 * 簡繁體設置
 */
public class LanguageActivity extends BaseActivity {

    private Context context;
    private SharedPrefs prefs;

    private ImageButton backButton;
    private Button languageButton;
    private String[] languageItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_language);

        context = this;
        prefs = new SharedPrefs(context, "hk591new");

        setupViews();
    }

    private void setupViews() {
        backButton = (ImageButton) findViewById(R.id.ib_header_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LanguageActivity.this.finish();
            }
        });

        languageButton = (Button) findViewById(R.id.btn_language);
        // The array's order must match the switch below: index 0 is simplified Chinese, 1
        // traditional Chinese, 2 English.
        languageItems = getResources().getStringArray(R.array.language_items);
        languageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = new AlertDialog.Builder(LanguageActivity.this)
                        .setItems(languageItems, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // For any index outside 0 to 2, the locale is left unchanged but
                                // "hk" is still saved.
                                String language = "hk";
                                switch (which) {
                                    case 0:
                                        language = "cn";
                                        setLocale(Locale.SIMPLIFIED_CHINESE);//设置当前app的语言为简体中文
                                        break;
                                    case 1:
                                        language = "hk";
                                        setLocale(Locale.TRADITIONAL_CHINESE);//设置当前app的语言为繁体中文
                                        break;
                                    case 2:
                                        language = "en";
                                        setLocale(Locale.ENGLISH);//设置当前app的语言为英文
                                        break;
                                    default:
                                        break;
                                }
                                // The saved code is written and committed before the activity
                                // restarts.
                                prefs.putString("app_language", language);
                                prefs.commit();

                                // Finishing and starting a new instance inflates the layout again,
                                // so the header and language button pick up the updated resources.
                                LanguageActivity.this.finish();

                                Intent intent = new Intent(LanguageActivity.this, LanguageActivity.class);
                                startActivity(intent);
                            }
                        }).create();

                dialog.show();
            }
        });
    }


    /**
     * Sets the locale on the configuration from getResources and reapplies it with the current
     * display metrics. Resource lookups made after this call use the new locale.
     */
    private void setLocale(Locale locale) {
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.locale = locale;
        resources.updateConfiguration(config, dm);
    }
}
