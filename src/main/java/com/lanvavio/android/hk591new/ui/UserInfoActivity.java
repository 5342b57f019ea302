/*
 * Shows the signed-in account's profile as three lists (role, basic details, company details) and
 * lets the user open editors for them or change the avatar. On create it shows a progress dialog
 * and runs LoadUserInfoTask, which fetches the account off the main thread and, on status "1",
 * stores an AccountInfo in userInfo, reveals the hidden rows and rebuilds all three lists from it.
 * Editor screens send back a changed AccountInfo through onActivityResult, which replaces userInfo
 * and rebuilds the lists the same way. Avatar changes go through ImageSourceDialog, a
 * camera-permission flow on API 23 and up, and ImageCropActivity, whose returned URL is drawn into
 * the avatar view.
 */
package com.lanvavio.android.hk591new.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.baselib.util.XmlConfigParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.filter.LoginManager;
import com.lanvavio.android.hk591new.model.AccountInfo;
import com.lanvavio.android.hk591new.model.UserInfo2;
import com.lanvavio.android.hk591new.ui.crop.ImageCropActivity;
import com.lanvavio.android.hk591new.ui.crop.ImageSourceDialog;
import com.lanvavio.android.hk591new.util.AnalyticsTracker;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.SignatureUtils;
import com.lanvavio.android.hk591new.util.cache.PermissionCache;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements ImageSourceListener so the avatar source dialog can report the chosen source to
 * onSourceSelected.
 */
public class UserInfoActivity extends BaseActivity implements ImageSourceDialog.ImageSourceListener {

    private Context context = null;
    private BaseApplication app = null;



    private ImageView avatarView = null;
    private RelativeLayout avatarRow = null;
    private RelativeLayout passwordRow = null;

    //绑定数据
    private ListView aboutListView = null;
    private ListView basicListView = null;
    private ListView companyListView = null;
    private List<HashMap<String, Object>> aboutItems = null;
    private List<HashMap<String, Object>> basicItems = null;
    private List<HashMap<String, Object>> companyItems = null;
    private SimpleAdapter aboutAdapter = null;
    private SimpleAdapter basicAdapter = null;
    private SimpleAdapter companyAdapter = null;

    private ProgressDialog progressDialog = null;
    /**
     * Whether the next camera denial counts as the first one. It is read from PermissionCache with
     * true as the default, and it is cleared and saved as false after that first denial, so later
     * denials offer the app settings page instead.
     */
    private boolean cameraPermissionRequested = false;
    /**
     * Request codes for the permission and crop flows. The profile editors pass the literals 0, 1
     * and 2 to startActivityForResult, and onActivityResult tells the results apart only by
     * checking for REQUEST_PICK_IMAGE.
     */
    private final int REQUEST_NONE = 0;
    private final int REQUEST_CAMERA_PERMISSION = 1;
    private final int REQUEST_CAMERA_PERMISSION_SETTINGS = 2;
    private final int REQUEST_PICK_IMAGE = 3;

    /**
     * Account shown in the lists. It starts empty, is replaced by the loaded or edited
     * AccountInfo, and is passed serialized to the editor screens.
     */
    private AccountInfo userInfo = new AccountInfo();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_info);

        //上下文
        context = this;
        app = BaseApplication.getInstance();
        // Default true means a device with nothing stored treats its first camera denial quietly.
        cameraPermissionRequested = PermissionCache.getInstance().getFlag(Manifest.permission.CAMERA, true);

        //初始化控件
        initViews();
        //开始加载数据
        progressDialog = ProgressDialog.show(context, "", "加載中...", true);
        // Cancelable so the user can close the spinner; the task keeps running, and showUserInfo
        // dismisses the dialog only if it is still showing.
        progressDialog.setCancelable(true);
        // The String[] becomes the raw AsyncTask's params array itself, which is why
        // doInBackground can cast it back to String[].
        new LoadUserInfoTask().execute(new String[0]);
    }

    //初始化控件
    private void initViews() {

        //返回关闭
        ImageButton closeLayout = (ImageButton) this.findViewById(R.id.header_close);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //修改密码
        passwordRow = (RelativeLayout) this.findViewById(R.id.rl_alter_password);
        // The password and avatar rows stay hidden until a successful load or an editor result
        // makes them visible.
        passwordRow.setVisibility(View.GONE);
        passwordRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(UserInfoActivity.this, AlterPasswordActivity.class);
                startActivity(intent);
            }
        });

        //图片
        avatarView = (ImageView) this.findViewById(R.id.iv_avatar);
        // Draws the placeholder avatar as a circle with a light border until a real avatar URL is
        // known.
        ImageLoader.getInstance().loadResourceCircle(R.drawable.icon_avatar, avatarView, 1, Color.parseColor("#f5f5f5"));

        avatarRow = (RelativeLayout) this.findViewById(R.id.rl_avatar);
        avatarRow.setVisibility(View.GONE);
        avatarRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog reports the chosen source back to onSourceSelected through the
                // listener set here.
                ImageSourceDialog sourceDialog = new ImageSourceDialog();
                sourceDialog.setListener(UserInfoActivity.this);
                sourceDialog.show(getFragmentManager(), "picModeSelector");
                AnalyticsTracker.trackProfile("點擊頭像", "點擊頭像");

            }
        });

    }

    //设置角色
    public void setupAboutList() {
        // Runs on each data refresh: a new item list and a new adapter replace the old ones, and
        // the click listener is set again.
        aboutItems = buildRoleItems();
        aboutListView = (ListView) this.findViewById(R.id.lv_about);
        aboutAdapter = new SimpleAdapter(getApplicationContext(), aboutItems,
                R.layout.item_user_info,
                new String[]{"item_name", "item_text"},
                new int[]{R.id.tv_item_name, R.id.tv_item_text});
        aboutListView.setAdapter(aboutAdapter);
        aboutListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                //埋点
                HashMap<String, String> eventParams = new HashMap<>();
                // The analytics event records the clicked position as a string along with a click
                // action.
                eventParams.put("item", "" + position);
                eventParams.put("action", "click");
                MobclickAgent.onEvent(context, "User_Info_Item_click", eventParams);

                // The role list has one row, so position is 0 here. The editor gets the whole
                // account and must return it under "userInfo" for onActivityResult to refresh the
                // screen.
                Intent intent = new Intent();
                intent.setClass(UserInfoActivity.this, UserRoleActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("frontPage", "info");
                bundle.putString("pos", ("" + position));
                bundle.putSerializable("userInfo", userInfo);
                intent.putExtras(bundle);

                startActivityForResult(intent, 0);
            }
        });

        //Hack for lv_about_2
        final ListView listView = (ListView) findViewById(R.id.lv_about_2);
        final LinearLayout wrapper = (LinearLayout) listView.getParent();
        // Posted rather than run inline because setupCompanyList runs after this method and
        // assigns companyListView. The posted task runs once the current main-thread work ends, so
        // the company list exists by then and is hidden.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                companyListView.setVisibility(View.GONE);
                wrapper.invalidate();
            }
        });
    }

    //设置基本資料
    public void setupBasicList() {
        // Rebuilt on each refresh like the role list. Row order comes from buildBasicItems, and
        // the click positions below depend on it.
        basicItems = buildBasicItems();
        basicListView = (ListView) this.findViewById(R.id.lv_about_1);
        basicAdapter = new SimpleAdapter(getApplicationContext(), basicItems,
                R.layout.item_user_info,
                new String[]{"item_name", "item_text"},
                new int[]{R.id.tv_item_name, R.id.tv_item_text});
        basicListView.setAdapter(basicAdapter);
        basicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Rows are name, sex, mobile, tel and mail. Position 1 opens the sex editor and 2
                // opens the mobile editor. Every other row (0 name, 3 tel, 4 mail) falls through
                // to the name editor with request code 2.
                if (position == 1) {
                    //性别
                    Intent intent = new Intent();
                    intent.setClass(UserInfoActivity.this, UserSexActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("frontPage", "info");
                    bundle.putString("pos", ("" + position));
                    bundle.putSerializable("userInfo", userInfo);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                } else if (position == 2) {
                    //修改手机号码
                    Intent intent = new Intent();
                    intent.setClass(UserInfoActivity.this, UserReMobileActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("mobile", userInfo.getMobile());
                    intent.putExtras(bundle);
                    // Started without a result, so nothing comes back through onActivityResult
                    // from this screen.
                    startActivity(intent);
                } else {
                    //姓名
                    Intent intent = new Intent();
                    intent.setClass(UserInfoActivity.this, UserNameActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("frontPage", "info");
                    bundle.putString("pos", ("" + position));
                    bundle.putSerializable("userInfo", userInfo);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 2);
                }
            }
        });
    }

    //设置公司资料
    public void setupCompanyList() {
        // Company rows get no click listener, and the overridden getView hides each row's arrow
        // after the base adapter has bound the name and text.
        companyItems = buildCompanyItems();
        companyListView = (ListView) this.findViewById(R.id.lv_about_2);
        companyAdapter = new SimpleAdapter(getApplicationContext(), companyItems,
                R.layout.item_user_info,
                new String[]{"item_name", "item_text"},
                new int[]{R.id.tv_item_name, R.id.tv_item_text}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_item_arrow);
                imageView.setVisibility(View.GONE);
                return view;
            }
        };
        companyListView.setAdapter(companyAdapter);
    }

    //初始化Item
    private ArrayList<HashMap<String, Object>> buildRoleItems() {
        // Maps the account's role code to a display name through the user_role entries in the raw
        // config XML, and wraps it as the single row of the role list.
        Resources resources = context.getResources();
        InputStream inputStream = resources.openRawResource(R.raw.config);
        String role_name = XmlConfigParser.getName(XmlConfigParser.parse(inputStream), "user_role", this.userInfo.getRole());

        // item_name and item_text feed the adapters' two text views; item_action is stored but no
        // adapter binds it.
        ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map = null;
        map = new HashMap<>();
        map.put("item_name", getResources().getString(R.string.user_info_text_item_role));
        map.put("item_text", role_name);
        map.put("item_action", "role");
        items.add(map);

        return items;
    }

    private ArrayList<HashMap<String, Object>> buildBasicItems() {
        Resources resources = context.getResources();
        InputStream inputStream = resources.openRawResource(R.raw.config);
        // Sex is shown as the name looked up under user_sex in the config, not as the raw stored
        // value.
        String sex = XmlConfigParser.getName(XmlConfigParser.parse(inputStream), "user_sex", this.userInfo.getSex());

        ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map = null;

        map = new HashMap<>();
        map.put("item_name", getResources().getString(R.string.user_info_text_item_name));
        map.put("item_text", this.userInfo.getRealName());
        map.put("item_action", "realname");
        items.add(map);

        map = new HashMap<>();
        map.put("item_name", getResources().getString(R.string.user_info_text_item_sex));
        map.put("item_text", sex);
        map.put("item_action", "sex");
        items.add(map);

        map = new HashMap<>();
        map.put("item_name", getResources().getString(R.string.user_info_text_item_mobile));
        map.put("item_text", this.userInfo.getMobile());
        map.put("item_action", "mobile");
        items.add(map);

        map = new HashMap<>();
        map.put("item_name", getResources().getString(R.string.user_info_text_item_tel));
        map.put("item_text", this.userInfo.getPhone());
        map.put("item_action", "tel");
        items.add(map);

        map = new HashMap<>();
        map.put("item_name", getResources().getString(R.string.user_info_text_item_mail));
        map.put("item_text", this.userInfo.getEmail());
        map.put("item_action", "mail");
        items.add(map);

        return items;
    }

    /**
     * Company rows show the account's getters directly, with no config lookup.
     */
    private ArrayList<HashMap<String, Object>> buildCompanyItems() {
        ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map = null;
        map = new HashMap<>();
        map.put("item_name", getResources().getString(R.string.user_info_text_item_agent_num));
        map.put("item_text", userInfo.getAgentNum());
        map.put("item_action", "agent_num");
        items.add(map);

        map = new HashMap<>();
        map.put("item_name", getResources().getString(R.string.user_info_text_item_company_name));
        map.put("item_text", userInfo.getCompanyName());
        map.put("item_action", "company_name");
        items.add(map);

        map = new HashMap<>();
        map.put("item_name", getResources().getString(R.string.user_info_text_item_company_num));
        map.put("item_text", userInfo.getCompanyNum());
        map.put("item_action", "company_num");
        items.add(map);

        map = new HashMap<>();
        map.put("item_name", getResources().getString(R.string.user_info_text_item_company_address));
        map.put("item_text", userInfo.getAddress());
        map.put("item_action", "company_address");
        items.add(map);

        return items;
    }

    /**
     * Compares the dialog's labels: "拍照" is the camera and "從相冊選擇" is the gallery. Any other label
     * is not tracked and, outside the camera check, still starts the gallery action.
     */
    @Override
    public void onSourceSelected(String source) {
        if (source.equalsIgnoreCase("拍照")) {
            AnalyticsTracker.trackProfile("頭像選擇", "從拍照中獲取");
        } else if (source.equalsIgnoreCase("從相冊選擇")) {
            AnalyticsTracker.trackProfile("頭像選擇", "從相冊中選擇");
        }
        // Runtime permission exists only from API 23, and only the camera source is checked here;
        // the gallery source and older devices go straight to the crop screen.
        if (source.equalsIgnoreCase("拍照") && android.os.Build.VERSION.SDK_INT >= 23) {
            int hasCameraPermission = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    // the user denied before: explain why the camera is needed, then ask again
                    new AlertDialog.Builder(this)
                            .setMessage("您需要先允许“相机”的授权才能进行拍照")
                            .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // This request uses REQUEST_CAMERA_PERMISSION_SETTINGS, whose
                                    // result handler proceeds only on a grant and shows nothing on
                                    // a denial.
                                    androidx.core.app.ActivityCompat.requestPermissions(UserInfoActivity.this, new String[]{Manifest.permission.CAMERA},
                                            REQUEST_CAMERA_PERMISSION_SETTINGS);
                                }
                            })
                            .create()
                            .show();
                } else {
                    // system pop up dialog is ok to use
                    androidx.core.app.ActivityCompat.requestPermissions(UserInfoActivity.this, new String[]{Manifest.permission.CAMERA},
                            REQUEST_CAMERA_PERMISSION);
                }
            } else {
                // Inside this branch the source is always the camera label, so the action is
                // always action-camera here.
                String action = source.equalsIgnoreCase("拍照") ? "action-camera" : "action-gallery";
                Intent intent = new Intent(this, ImageCropActivity.class);
                intent.putExtra("action", action);
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            }
        } else {
            // Reached for the gallery on any API level and for the camera below API 23. For
            // example, "從相冊選擇" on API 30 gives action-gallery.
            String action = source.equalsIgnoreCase("拍照") ? "action-camera" : "action-gallery";
            Intent intent = new Intent(this, ImageCropActivity.class);
            intent.putExtra("action", action);
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        }
    }

    /**
     * Both permission request codes open the crop screen in camera mode on a grant; they differ
     * only in how a denial is handled.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION: {
                // Accepts only a single-permission result. An empty grantResults, as when the
                // request is interrupted, counts as a denial.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String action = "action-camera";
                    Intent intent = new Intent(this, ImageCropActivity.class);
                    intent.putExtra("action", action);
                    startActivityForResult(intent, REQUEST_PICK_IMAGE);
                } else {
                    // While the stored flag is still true, a denial only clears it and saves
                    // false, with no dialog. From then on, a denial that reaches here, for
                    // instance after the system stops showing its own prompt, offers the app
                    // settings page.
                    if (cameraPermissionRequested) {
                        cameraPermissionRequested = false;
                        PermissionCache.getInstance().setFlag(Manifest.permission.CAMERA, false);
                    } else {
                        new AlertDialog.Builder(this)
                                .setMessage("拍照功能需要“相機”的權限，您可以在設置中啟用該權限，是否前往應用程式設定頁面？")
                                .setPositiveButton("前往設置", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens this app's details page in system settings, where
                                        // the camera permission can be switched on by hand.
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .create()
                                .show();
                    }
                }
                break;
            }
            case REQUEST_CAMERA_PERMISSION_SETTINGS: {
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String action = "action-camera";
                    Intent intent = new Intent(this, ImageCropActivity.class);
                    intent.putExtra("action", action);
                    startActivityForResult(intent, REQUEST_PICK_IMAGE);
                }
                break;
            }
        }
    }

    /**
     * Results other than RESULT_OK, such as leaving an editor or the crop screen with back, leave
     * this screen unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_PICK_IMAGE) {
                //Show the cropped image
                String url = data.getStringExtra("image-url");
                // The crop screen must return the image's URL under "image-url", and data must be
                // non-null on this path.
                ImageLoader.getInstance().loadUrlCircle(url, avatarView, 1, Color.parseColor("#f5f5f5"));
            } else {
                //改完资料返回
                Bundle bundle = data.getExtras();
                // Any other request code is an editor returning. A non-null extras bundle must
                // hold the edited account under "userInfo"; the screen then redraws all three
                // lists and reveals the rows.
                if (bundle != null) {
                    userInfo = (AccountInfo) bundle.getSerializable("userInfo");
                    passwordRow.setVisibility(View.VISIBLE);
                    avatarRow.setVisibility(View.VISIBLE);
                    setupAboutList();
                    setupBasicList();
                    setupCompanyList();
                }
            }
        }
    }

    /**
     * Also runs right after onCreate, so with stored credentials a second LoadUserInfoTask follows
     * the first load. The reload starts from the login callback whatever error it reports, and
     * nothing runs without a network.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //检测网络
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return;
        }

        //自动登录
        UserInfo2 userInfo = BaseApplication.getInstance().getUserInfo();
        // This local UserInfo2 shadows the userInfo field and only supplies the stored user name
        // and password.
        if (userInfo.getUserName() != null && !userInfo.getUserName().equals("") &&
                userInfo.getPassWord() != null && !userInfo.getPassWord().equals("")) {
            LoginManager.getInstance(context).autoLogin(new LoginManager.LoginCallback() {
                @Override
                public void onResult(String error) {
                    new LoadUserInfoTask().execute(new String[0]);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog = null;
        }
    }

    /**
     * Raw AsyncTask: doInBackground makes the network call off the main thread and onPostExecute
     * runs on the main thread, so views are touched only in showUserInfo.
     */
    private class LoadUserInfoTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // Params is the String[] given to execute, so the cast holds for every call in this
            // class.
            return fetchUserInfo((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // The background result is a HashMap or null, which is what showUserInfo expects.
            showUserInfo((HashMap<String, Object>) o);
        }

        /**
         * Returns null when there is no network. Otherwise it appends the stored access token to
         * the account URL, signs the URL, and returns whatever map JsonParser.parse produces for
         * it.
         */
        protected HashMap<String, Object> fetchUserInfo(String... keywords) {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                return null;
            }
            String url = ApiUrls.accountManageUrl + "&access_token="
                    + app.getUserInfo().getAccessToken();

            String signUrl = SignatureUtils.sign(url);
            HashMap<String, Object> resp = JsonParser.parse(signUrl);
            return resp;
        }

        /**
         * The dialog is dismissed first so every path below, including the early return, leaves it
         * closed.
         */
        protected void showUserInfo(HashMap<String, Object> resp) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            //检测网络
            if (!NetworkUtils.isNetworkAvailable(context)) {
                // A null resp caused by a missing network ends here with a toast.
                Toast.makeText(context, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
                return;
            }

            // Only status "1" and "0" are handled; any other status, or a reply without status,
            // changes nothing on screen.
            if (resp != null && !resp.equals("null") && !resp.equals("") && resp.containsKey("status")) {
                String status = (String) resp.get("status");
                HashMap<String, Object> trace = null;
                if (resp.containsKey("data")) {
                    trace = ((HashMap<String, Object>) resp.get("data"));
                } else {
                    // A missing data object becomes an empty map, so the error branch can still
                    // fall back to the default message.
                    trace = new HashMap<>();
                }
                if (status.equals("1")) {
                    //正常
                    userInfo = AccountInfo.fromMap(trace);
                    passwordRow.setVisibility(View.VISIBLE);
                    avatarRow.setVisibility(View.VISIBLE);
                    // The avatar URL is loaded only when present; otherwise the placeholder drawn
                    // in initViews stays.
                    if (!TextUtils.isEmpty(userInfo.getAvatar())) {
                        ImageLoader.getInstance().loadUrlCircle(userInfo.getAvatar(), avatarView, 1, Color.parseColor("#f5f5f5"));
                    }
                    setupAboutList();
                    setupBasicList();
                    setupCompanyList();
                } else if (status.equals("0")) {
                    //异常
                    String msg = trace.containsKey("msg") ? (String) trace.get("msg")
                            : context.getResources().getString(R.string.house_post_tip_error_init_detail);
                    //错误码
                    String error_code = null;
                    if (trace.containsKey("error_code")) {
                        error_code = (String) trace.get("error_code");
                    }

                    // nologin means the session was refused. The user is told, a background
                    // auto-login starts with no callback so this screen is not reloaded by it, and
                    // the timeout is tracked with the error code as a custom dimension.
                    if (error_code != null && error_code.equals("nologin")) {
                        Toast.makeText(context, R.string.sys_user_nologin, Toast.LENGTH_SHORT).show();
                        LoginManager.getInstance(context).autoLogin(null);

                        //登录超时
                        String customDimension = "error_code:" + error_code;
                        AnalyticsTracker.trackLoginTimeout("個人信息", customDimension);
                    } else {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

    }
}
