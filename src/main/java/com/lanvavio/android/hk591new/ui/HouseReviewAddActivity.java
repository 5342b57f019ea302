/*
 * Posts a new comment on a house listing. onCreate reads a SearchCondition "review", a House and a
 * list position from the intent. The submit handler validates the text, builds the parameter map
 * and runs ReviewAddTask, which sends it to the comment-add URL off the main thread. On status "1"
 * the screen returns the position and the sent text to its caller with RESULT_OK and closes. On
 * "0" it shows the server's message or a default one. The click handler and the task share
 * progressDialog and contentEdit.
 */
package com.lanvavio.android.hk591new.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.CommonUtils;
import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.model.SearchCondition;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.SignatureUtils;

import java.util.HashMap;

public class HouseReviewAddActivity extends BaseActivity {

    private Context context;
    private EditText contentEdit;
    private Button submitButton;
    private ProgressDialog progressDialog;
    /**
     * Only its getRoomType value is used here, sent as "pComment_id".
     */
    private SearchCondition review;
    private House house;
    /**
     * This value is handed back unchanged under "position" in the result. getInt gives 0 if the
     * extra is missing.
     */
    private int position;
    private ImageButton backButton;
    private BaseApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_house_review_add);

        context = this;

        // Kept to read the current user's access token at submit time.
        app = (BaseApplication) this.getApplication();

        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null){
            review = (SearchCondition)bundle.getSerializable("review");
            house = (House)bundle.getSerializable("house");
            position = bundle.getInt("position");
        }

        initViews();
    }

    private void initViews()
    {
        backButton = (ImageButton)findViewById(R.id.head_left_back);
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Hides the soft keyboard through the content field's window token before
                // finishing, so it does not stay on screen over the previous activity.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm.isActive()) {
                    imm.hideSoftInputFromWindow(((EditText) HouseReviewAddActivity.this.findViewById(R.id.content)).getWindowToken(), 0);
                }
                finish();
            }
        });

        TextView privacyTip = (TextView) findViewById(R.id.tv_private_tip);
        // The privacy tip is shown only to users who are not logged in.
        if (BaseApplication.getInstance().isLoggedIn()) {
            privacyTip.setVisibility(View.GONE);
        }

        // 提交
        submitButton = (Button)findViewById(R.id.head_right_btn);
        submitButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if(!NetworkUtils.isNetworkAvailable(context)){
                    Toast.makeText(context, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                // contentEdit is assigned at the end of initViews, after this listener is
                // attached. That works because no click can arrive before initViews returns.
                String content = contentEdit.getText().toString();
                String isPrivacy = "";
                // The checkbox is looked up at click time, and its state becomes is_privacy "1" or
                // "0".
                CheckBox privacyCheckBox = (CheckBox) HouseReviewAddActivity.this.findViewById(R.id.is_private);

                if (privacyCheckBox.isChecked()) {
                    isPrivacy = "1";
                } else {
                    isPrivacy = "0";
                }

                // Only an empty string is rejected. Text made only of spaces passes and is sent.
                if(content == null || content.equals("")){
                    contentEdit.requestFocus();
                    Toast.makeText(context, context.getResources().
                                    getString(R.string.house_review_add_tip_error_content),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // The map starts from the parameters parsed out of the comment-add URL. "post_id"
                // gets the house code suffix, while "houseId" gets the full code.
                HashMap<String, String> params = CommonUtils.parseUrlParams(ApiUrls.commentAddUrl, ApiUrls.commentAddUrl);
                params.put("access_token",  app.getUserInfo().getAccessToken());
                params.put("content",content);
                params.put("type", house.getRegionName());
                params.put("post_id", house.getHouseCodeSuffix());
                params.put("houseId", house.getHouseCode());
                params.put("is_privacy", isPrivacy);
                // The parent comment id comes from the review's getRoomType value.
                params.put("pComment_id",  review.getRoomType());

                progressDialog =
                        ProgressDialog.show(
                                context,
                                "",
                                context.getResources().getString(R.string.sys_is_loading), true);
                progressDialog.setCancelable(true);

                new ReviewAddTask().execute(params);
            }
        });


        TextView question = (TextView)findViewById(R.id.question);

        // Must stay inside initViews, because both the click handler and showResult read this
        // field.
        contentEdit = (EditText)findViewById(R.id.content);

    }

    public class ReviewAddTask extends AsyncTask<HashMap<?, ?>, Integer, HashMap<String, Object>> {
        @Override
        protected HashMap<String, Object> doInBackground(HashMap<?, ?>... params) {
            return sendRequest(params);
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            showResult(result);
        }

        protected HashMap<String, Object> sendRequest(HashMap<?, ?>... params) {
            HashMap<?, ?> map = params[0];
            // The map is signed against the comment-add URL, and JsonParser.parse turns what comes
            // back into the result map.
            return JsonParser.parse(SignatureUtils.signWithParams(ApiUrls.commentAddUrl, (HashMap<String, String>) map));
        }

        protected void showResult(HashMap<String, Object> result) {
            // The spinner is dismissed before any branch, so it closes on failure as well as
            // success.
            progressDialog.dismiss();

            if(result == null || result.equals("null") || result.equals("")){
                Toast.makeText(context, context.getResources().getString(R.string.house_review_add_tip_send_fail), Toast.LENGTH_SHORT).show();
                return;
            }

            if(result.containsKey("status")){
                String status = (String) result.get("status");
                HashMap<String,String> map = new HashMap<>();
                if(result.containsKey("data")){
                    map = (HashMap) result.get("data");
                }

                // On success the text is read back from the field, not from the request. The
                // result intent, with the original position, is set before finish so the caller
                // receives it.
                if(status.equals("1")){
                    Toast.makeText(context, context.getResources().
                                    getString(R.string.house_review_add_tip_send_success),
                            Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    bundle.putString("content", contentEdit.getText().toString());
                    intent.putExtras(bundle);
                    HouseReviewAddActivity.this.setResult(RESULT_OK, intent);
                    HouseReviewAddActivity.this.finish();
                }else if(status.equals("0")){
                    // The server's data.msg is used when present, otherwise the default
                    // send-failure text. Any status other than "1" or "0" shows nothing.
                    String errmsg = "";
                    if(map.containsKey("msg")){
                        errmsg = (String) map.get("msg");
                    }else{
                        errmsg = context.getResources().
                                getString(R.string.house_review_add_tip_send_fail);
                    }
                    Toast.makeText(context, errmsg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
