/*
 * Shows an image loaded from the url handed over by Pay711Activity, then opens a confirm dialog
 * once the image is on screen. The download runs on a background thread, and its result goes to a
 * Handler made on the main thread, which sets the image on the ImageView. The screen also has a
 * button that opens PhotoReceiptActivity, a back arrow, and a menu item that returns to
 * MainActivity.
 */
package com.lanvavio.android.hk591new.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.widget2.ConfirmDialog;
import com.lanvavio.android.hk591new.ui.main.MainActivity;
import com.lanvavio.android.hk591new.ui.receipt.PhotoReceiptActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class Pay711ResultActivity extends BaseAppCompatActivity {

    /**
     * Image address from the "url" extra; empty if the key is missing, null if there are no
     * extras.
     */
    private String url;
    private ImageView qrCodeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_711_result);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.containsKey("url") ? bundle.getString("url") : "";
        }

        bindViews();

        setupToolbar();

        // Created in onCreate on the main thread, so handleMessage runs there and may touch views.
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                Drawable drawable = (Drawable) msg.obj;
                // A failed download yields null, and then neither the image nor the dialog
                // appears.
                if (drawable == null) {
                    return;
                }
                qrCodeView.setImageDrawable(drawable);

                // The download can finish after the user has left, so the dialog is shown only
                // while the activity is not finishing.
                if (!isFinishing()) {
                    ConfirmDialog dialog = new ConfirmDialog(Pay711ResultActivity.this);
                    dialog.setup(Pay711ResultActivity.this);
                    dialog.show();
                }
            }
        };
        // Network access stays off the main thread; the result, null or not, goes to the handler
        // as msg.obj with what 0.
        new Thread(){
            public void run() {
                Drawable drawable = loadDrawable(url);
                handler.sendMessage(handler.obtainMessage(0, drawable));
            };
        }.start();

        // 撳此上傳付款收據
        Button uploadButton = (Button) findViewById(R.id.btn_upload);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Pay711ResultActivity.this, PhotoReceiptActivity.class);
                startActivity(intent);
            }
        });
    }

    private void bindViews() {
        qrCodeView = (ImageView) findViewById(R.id.iv_qrcode);
    }

    /**
     * Blocking call: opens the url's content as a stream and passes it to
     * Drawable.createFromStream. URL and IO errors are printed and leave the stream null.
     */
    public static Drawable loadDrawable(String url) {
        InputStream i = null;
        try {
            Object o = new URL(url).getContent();
            i = (InputStream) o;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Drawable.createFromStream(i, "src");
    }

    /**
     * 設置toolbar
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        toolbarTitle.setLayoutParams(layoutParams);
        toolbarTitle.setText("7-Eleven便利店繳費");

        //添加事件监听器
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * home is the action bar's up arrow. money_list starts MainActivity with
     * FLAG_ACTIVITY_CLEAR_TOP, which removes the activities above an existing MainActivity in the
     * task, then closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // This ID represents the Action Bar icon/title onPress
            case android.R.id.home:
                finish();
                return true;
            case R.id.money_list:
                Intent intent = new Intent();
                intent.setClass(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;
            default: return super.onOptionsItemSelected(item);
        }
    }

    /**
     * 添加menu項
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates pay_711_result_menu, which provides the money_list item handled above;
        // returning true lets the menu show.
        super.onCreateOptionsMenu(menu);
        //加载menu布局
        getMenuInflater().inflate(R.menu.pay_711_result_menu, menu);
        return true;
    }
}
