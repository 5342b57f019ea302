/*
 * Edits an existing comment or replies to one, depending on a flag in the passed SearchCondition.
 * initViews fills the screen from that object: the question line from getAreaMin, the text from
 * getAreaMax and the privacy box from getFloor. On submit, getMaxPrice equal to "1" selects the
 * modify URL and anything else the reply URL. ReviewMdyTask makes the same test again when
 * signing, so the parsed parameters and the signed URL come from the same endpoint. Success
 * returns the position and the text with RESULT_OK and closes; status "0" shows the server's
 * message or a default one.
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

public class HouseReviewMdyActivity extends BaseActivity {

    private Context context;
    private EditText contentEdit;
    private Button submitButton;
    private ProgressDialog progressDialog;
    /**
     * Its getters are used here for this screen's values: getAreaMin fills the question,
     * getAreaMax the text, getFloor the privacy box, getMaxPrice picks the endpoint and
     * getRoomType gives "pComment_id".
     */
    private SearchCondition review;
    private House house;
    /**
     * Returned unchanged under "position" in the result. getInt gives 0 if the extra is missing.
     */
    private int position;
    private ImageButton backButton;
    private BaseApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_house_review_mdy);

        context = this;

        app = (BaseApplication) this.getApplication();

        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null){
            review = (SearchCondition)bundle.getSerializable("review");
            house = (House)bundle.getSerializable("house");
            position = bundle.getInt("position");
        }

        initViews();
    }

    private void initViews() {
        backButton = (ImageButton)findViewById(R.id.head_left_back);
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Hides the soft keyboard through the content field's window token, then closes
                // without setting a result.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm.isActive()) {
                    imm.hideSoftInputFromWindow(((EditText) HouseReviewMdyActivity.this.findViewById(R.id.content)).getWindowToken(), 0);
                }
                finish();
            }
        });

        TextView question = (TextView) findViewById(R.id.question);
        // initViews reads review directly, so this screen needs the "review" extra to be present.
        question.setText(String.format(context.getResources().getString(R.string.house_review_mdy_text_question),review.getAreaMin()));

        contentEdit = (EditText)findViewById(R.id.content);
        // A null getAreaMax leaves the field empty instead of showing the text "null".
        String contentText = (review.getAreaMax() != null) ? review.getAreaMax() : "";
        contentEdit.setText(contentText);

        CheckBox privacyCheckBox = (CheckBox) findViewById(R.id.is_private);
        // The box starts checked only when getFloor is exactly "1". A null value or "0" leaves it
        // unchecked.
        privacyCheckBox.setChecked(review.getFloor() != null && (review.getFloor().equals("1")));

        TextView privacyTip = (TextView) findViewById(R.id.tv_private_tip);
        // The privacy tip is shown only to users who are not logged in.
        if (BaseApplication.getInstance().isLoggedIn()) {
            privacyTip.setVisibility(View.GONE);
        }

        submitButton = (Button)findViewById(R.id.head_right_btn);
        submitButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if(!NetworkUtils.isNetworkAvailable(context)){
                    Toast.makeText(context, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                String content = contentEdit.getText().toString();
                String isPrivacy = "";
                // This is the same checkbox prefilled above, read again at click time, so the
                // user's change is what gets sent.
                CheckBox privacyCheckBox = (CheckBox) HouseReviewMdyActivity.this.findViewById(R.id.is_private);

                if (privacyCheckBox.isChecked()) {
                    isPrivacy = "1";
                } else {
                    isPrivacy = "0";
                }

                // Only an empty string is rejected. This reuses the add screen's error text.
                if(content == null || content.equals("")){
                    contentEdit.requestFocus();
                    Toast.makeText(context, context.getResources().
                                    getString(R.string.house_review_add_tip_error_content),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                HashMap<String, String> params;

                // The flag picks the endpoint. For example, getMaxPrice "1" uses the modify URL,
                // while null or "0" uses the reply URL.
                if (review.getMaxPrice() != null && review.getMaxPrice().equals("1")) {
                    params = CommonUtils.parseUrlParams(ApiUrls.commentModifyUrl, ApiUrls.commentModifyUrl);
                } else {
                    params = CommonUtils.parseUrlParams(ApiUrls.commentReplyUrl, ApiUrls.commentReplyUrl);
                }

                // Both endpoints receive the same set of fields, including the parent comment id
                // from getRoomType.
                params.put("access_token",  app.getUserInfo().getAccessToken());
                params.put("content",content);
                params.put("type", house.getRegionName());
                params.put("post_id", house.getHouseCodeSuffix());
                params.put("houseId", house.getHouseCode());
                params.put("is_privacy", isPrivacy);
                params.put("pComment_id",  review.getRoomType());

                progressDialog =
                        ProgressDialog.show(
                                context,
                                "",
                                context.getResources().getString(R.string.sys_is_loading), true);
                progressDialog.setCancelable(true);

                new ReviewMdyTask().execute(params);
            }
        });
    }

    public class ReviewMdyTask extends AsyncTask<HashMap<?, ?>, Integer, HashMap<String, Object>> {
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
            // Repeats the endpoint test from the click handler. review is not reassigned in this
            // class, so both tests choose the same URL.
            return JsonParser.parse(review.getMaxPrice() != null && review.getMaxPrice().equals("1") ?
                    SignatureUtils.signWithParams(ApiUrls.commentModifyUrl, (HashMap<String, String>) map):SignatureUtils.signWithParams(ApiUrls.commentReplyUrl, (HashMap<String, String>) map));

        }

        protected void showResult(HashMap<String, Object> result) {
            // The spinner is dismissed before any branch, so it closes on every outcome.
            progressDialog.dismiss();

            if(result == null || result.equals("null") || result.equals("")){
                Toast.makeText(context, context.getResources().getString(R.string.house_review_mdy_tip_send_fail), Toast.LENGTH_SHORT).show();
                return;
            }

            if(result.containsKey("status")){
                String status = (String) result.get("status");
                HashMap<String,String> map = new HashMap<>();
                if(result.containsKey("data")){
                    map = (HashMap) result.get("data");
                }

                // On success the text is read back from the field. The result intent, with the
                // original position, is set before finish so the caller receives it.
                if(status.equals("1")){
                    Toast.makeText(context, context.getResources().
                                    getString(R.string.house_review_mdy_tip_send_success),
                            Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    bundle.putString("content", contentEdit.getText().toString());
                    intent.putExtras(bundle);
                    HouseReviewMdyActivity.this.setResult(RESULT_OK, intent);
                    HouseReviewMdyActivity.this.finish();
                }else if(status.equals("0")){
                    // The server's data.msg is used when present, otherwise this screen's
                    // send-failure text. Any status other than "1" or "0" shows nothing.
                    String errmsg = "";
                    if(map.containsKey("msg")){
                        errmsg = (String) map.get("msg");
                    }else{
                        errmsg = context.getResources().
                                getString(R.string.house_review_mdy_tip_send_fail);
                    }
                    Toast.makeText(context, errmsg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
