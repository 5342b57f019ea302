/*
 * Shows a one-time app rating prompt with options to rate in Google Play, send feedback or
 * decline, and logs each outcome to Umeng analytics. setup must run before either check method,
 * since it creates the CacheStore that both read. checkDetailPrompt and checkPublishPrompt each
 * keep their own visit counter. From the second call on, if the shared shown flag is not yet "1",
 * they schedule a show 1500 ms later for opposite sets of user roles. Showing stores that flag,
 * and after that neither path schedules the prompt again.
 */
package com.lanvavio.android.hk591new.widget2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.ui.FeedbackActivity;
import com.lanvavio.android.hk591new.util.AppUtils;
import com.lanvavio.android.hk591new.util.CacheStore;
import com.umeng.analytics.MobclickAgent;

public class EvaluationDialog extends Dialog {
    private Activity activity;
    private CacheStore cacheStore;
    private View view;

    public EvaluationDialog(Context context) {
        super(context, R.style.custom_dialog);
    }

    public void setup(Activity activity) {
        this.activity = activity;
        // Stored values live under the "EvaluationDialog" name and are shared by both prompt
        // checks.
        cacheStore = new CacheStore("EvaluationDialog", activity);

        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.layout_dialog_evaluation, null);

        this.setCanceledOnTouchOutside(false);
        // Fires on every dismiss, so the option taps below, which dismiss first and then log their
        // own event, also produce this event.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MobclickAgent.onEvent(EvaluationDialog.this.activity, "Evaluation_Click", "wai_bu_qu_xiao");
            }
        });
        this.setContentView(view);

        // One listener instance serves all four options and switches on the view id.
        OptionClickListener listener = new OptionClickListener();

        TextView textView1 = view.findViewById(R.id.tv_text1);
        TextView textView2 = view.findViewById(R.id.tv_text2);
        TextView textView3 = view.findViewById(R.id.tv_text3);
        TextView textView4 = view.findViewById(R.id.tv_text4);

        textView1.setOnClickListener(listener);
        textView2.setOnClickListener(listener);
        textView3.setOnClickListener(listener);
        textView4.setOnClickListener(listener);
    }

    public void checkDetailPrompt() {
        // While the stored count is below 1, the call only increments it and shows nothing: a
        // stored 0 becomes 1 with no prompt, and later calls go on to the flag check.
        int cacheValue = cacheStore.getInt("in_detail_count");
        if (cacheValue < 1) {
            cacheStore.setInt("in_detail_count", cacheValue + 1);
        } else {
            String showed = cacheStore.getString("is_show_evaluation_dialog");
            // getString must return non-null here, since equals is called on its result.
            if (!showed.equals("1")) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The role is read when the runnable fires, not when it is posted. This
                        // path shows the prompt only for roles other than "2" and "3", and skips
                        // it if the dialog is already up or the activity is finishing.
                        String roleId = BaseApplication.getInstance().getUserInfo().getUserRole();
                        if (!roleId.equals("2") && !roleId.equals("3") && !isShowing() && !activity.isFinishing()) {
                            show();
                            // Setting the shared flag stops both check methods from scheduling the
                            // prompt again.
                            cacheStore.setString("is_show_evaluation_dialog", "1");
                            MobclickAgent.onEvent(activity, "Evaluation_Click", "tourists_renter_show_dialog");
                        }
                    }
                }, 1500);
            }
        }
    }

    public void checkPublishPrompt() {
        // Uses the same counting as checkDetailPrompt with its own key, so each path waits for its
        // own second call.
        int cacheValue = cacheStore.getInt("in_publish_completed_count");
        if (cacheValue < 1) {
            cacheStore.setInt("in_publish_completed_count", cacheValue + 1);
        } else {
            String showed = cacheStore.getString("is_show_evaluation_dialog");
            if (!showed.equals("1")) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String roleId = BaseApplication.getInstance().getUserInfo().getUserRole();
                        // The reverse role condition: only roles "2" and "3" see the prompt from
                        // this path.
                        if ((roleId.equals("2") || roleId.equals("3")) && !isShowing() && !activity.isFinishing()) {
                            show();
                            cacheStore.setString("is_show_evaluation_dialog", "1");
                            MobclickAgent.onEvent(activity, "Evaluation_Click", "owners_agent_show_dialog");
                        }
                    }
                }, 1500);
            }
        }
    }

    private class OptionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // tv_text1 is wired to this listener but has no case, so a tap on it falls to default
            // and does nothing.
            switch (view.getId()) {
                case R.id.tv_text2: {
                    // AppUtils is given this app's own package name to open its store listing.
                    AppUtils.INSTANCE.openInGooglePlay(activity, activity.getPackageName());
                    if (isShowing()) {
                        dismiss();
                    }
                    MobclickAgent.onEvent(activity, "Evaluation_Click", "gei_591_ping_jia");
                    break;
                }
                case R.id.tv_text3: {
                    openFeedback();
                    if (isShowing()) {
                        dismiss();
                    }
                    MobclickAgent.onEvent(activity, "Evaluation_Click", "yi_jian_fan_kui");
                    break;
                }
                case R.id.tv_text4: {
                    if (isShowing()) {
                        dismiss();
                    }
                    MobclickAgent.onEvent(activity, "Evaluation_Click", "ju_jue_ping_jia");
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Starts FeedbackActivity from the stored activity; the tv_text3 case calls it before
     * dismissing the dialog.
     */
    private void openFeedback() {
        Intent mIntent = new Intent();
        mIntent.setClass(activity, FeedbackActivity.class);
        activity.startActivity(mIntent);
    }
}
