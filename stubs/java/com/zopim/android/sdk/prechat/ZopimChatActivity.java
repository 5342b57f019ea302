// Stand-in for the Zopim chat SDK's chat screen (com.zopim.android.sdk.prechat.ZopimChatActivity):
// a plain screen that opens with the session settings and says that the chat service is not
// reachable here.
package com.zopim.android.sdk.prechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zopim.android.sdk.api.ZopimChat;

public class ZopimChatActivity extends Activity {

    public static final String EXTRA_CONFIG = "zopim.session_config";

    public static void startActivity(Context context, ZopimChat.SessionConfig config) {
        Intent intent = new Intent(context, ZopimChatActivity.class);
        intent.putExtra(EXTRA_CONFIG, config);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZopimChat.SessionConfig config = (ZopimChat.SessionConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        TextView text = new TextView(this);
        String department = config != null && config.getDepartment() != null ? config.getDepartment() : "";
        text.setText("線上客服（" + department + "）暫時無法使用。");
        setContentView(text);
    }
}
