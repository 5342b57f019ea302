/*
 * Runs the house listing form for renting or selling. It reads the listing type, property kind and
 * add or modify mode from the launching Intent, shapes the form around them, and gathers the
 * user's choices into the shared submitParams map that pickers, dialogs, the section broadcast and
 * onActivityResult write into. Photos and one video live in three AlbumAdapter grids for the main,
 * shop and office groups, keyed by request codes 1000, 1001 and 1002. Each grid is mirrored by a
 * path list and by item views inside albumContainer, and a newly picked local video starts
 * uploading through VideoUploader at once, with its server video id sent later with the form.
 * Submitting runs PublishTask, which posts the form fields, uploads image files under the house id
 * in the reply, and then opens a success, payment or result screen or returns to the caller. In
 * modify mode the form is first filled from the server's house detail, which overwrites the
 * defaults that init sets.
 */
package com.lanvavio.android.hk591new.ui.publish.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.model.UserInfo2;
import com.lanvavio.android.hk591new.util.WindowUtils;
import com.lanvavio.android.hk591new.ktx.helper.TransitionHelper;
import com.lanvavio.android.hk591new.filter.FilterFormHelper;
import com.lanvavio.android.hk591new.filter.LoginManager;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.net.callback.ResponseCallback;
import com.lanvavio.android.hk591new.net.callback.UploadCallback;
import com.lanvavio.android.hk591new.net.callback.VideoUploadListener;
import com.lanvavio.android.hk591new.net.upload.MultipartUploader;
import com.lanvavio.android.hk591new.net.upload.VideoUploader;
import com.lanvavio.android.hk591new.ui.BrowserActivity;
import com.lanvavio.android.hk591new.ui.HousePostCommunityActivity;
import com.lanvavio.android.hk591new.ui.HousePostKindActivity;
import com.lanvavio.android.hk591new.ui.HousePostMultiActivity;
import com.lanvavio.android.hk591new.ui.HousePostRegionActivity;
import com.lanvavio.android.hk591new.ui.HousePostResultActivity;
import com.lanvavio.android.hk591new.ui.HousePostSectionActivity;
import com.lanvavio.android.hk591new.ui.PostSuccessfulActivity;
import com.lanvavio.android.hk591new.ui.newhouse.video.NewHouseVideoActivity;
import com.lanvavio.android.hk591new.ui.contact.ContactCache;
import com.lanvavio.android.hk591new.ui.contact.ContactItem;
import com.lanvavio.android.hk591new.ui.contact.publish.ContactChooseActivity;
import com.lanvavio.android.hk591new.ui.dialog.listener.RoomSelectListener;
import com.lanvavio.android.hk591new.ui.login.UserVerifyLoginActivity;
import com.lanvavio.android.hk591new.ui.publish.adapter.AlbumAdapter;
import com.lanvavio.android.hk591new.ui.publish.dialog.DropdownMenu;
import com.lanvavio.android.hk591new.ui.publish.dialog.PickerDialog;
import com.lanvavio.android.hk591new.ui.publish.dialog.SpaceDialog;
import com.lanvavio.android.hk591new.ui.publish.dialog.TemplateDialog;
import com.lanvavio.android.hk591new.ui.publish.entity.Album;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.util.CoordinateConverter;
import com.lanvavio.android.hk591new.util.EventTracker;
import com.lanvavio.android.hk591new.util.FileUtils;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.util.KeyboardUtils;
import com.lanvavio.android.hk591new.util.MediaUtils;
import com.lanvavio.android.hk591new.util.TrackerUtil;
import com.lanvavio.android.hk591new.videocompressor.VideoCompressor;
import com.lanvavio.android.hk591new.view.drag.DragGridView;
import com.lanvavio.android.hk591new.view.drag.DragListener;
import com.lanvavio.android.hk591new.widget.MyNestedScrollView;
import com.lanvavio.customview.view.progress.RoundProgress;
import com.valtavik.fast.listener.OnItemSelectListener;
import com.valtavik.fast.listener.permission.PermissionCallback;
import com.valtavik.fast.utils.JsonUtils;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.valtavik.fast.utils.PermissionUtils;
import com.valtavik.fast.utils.ToastUtils;
import com.valtavik.fast.utils.prefs.CacheManager;

import http.request.params.sign.helper.ParamsSigner;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the form rows that register `this`. Implements DragListener
 * so the three grid adapters, which receive `this` through setDragListener, can call reloadAlbums
 * to rebuild the item views in albumContainer.
 */
public class HousePublishActivity extends BaseAppCompatActivity implements View.OnClickListener, DragListener {
    private TextView titleText;// 標題.
    private TextView submitButton;// 提交按鈕.
    private ImageView translateButton;// 自動生成標題.
    private TextView subletButton;// 分租.
    private TextView petButton;// 養寵物.
    private TextView cookButton;// 可開伙.
    private TextView kindText;// 房屋種類.
    private RelativeLayout floorLayout;// 幾樓整行.
    private TextView floorText;// 幾樓.
    private RelativeLayout linkRoleLayout;// 刊登者身分整行.
    private TextView linkRoleText;// 刊登者身分.
    private TextView companyNameText;// 公司名稱.
    private TextView agent2CompanyNameText;// 副經紀人公司名稱.
    private TextView agent3CompanyNameText;// 副經紀人公司名稱.
    private ImageView areaCheckIcon;// 面積是否核實(圖標).
    private TextView areaCheckText;// 面積是否核實(文字).
    /**
     * Visible only while the address is entered by region rather than by estate. onClick reads
     * this visibility to decide whether the district row opens the region picker or the estate
     * picker, so hiding it switches the address mode.
     */
    private ImageView locateIcon;
    private EditText propertyNumInput;// 物業編號.
    private EditText addressInput;// 輸入地址.
    private EditText landAreaInput;// 占地面積.
    private RelativeLayout ageLayout;// 屋齡整行.
    /**
     * updateTypeUi switches this label between rent and sale wording; the price is submitted under
     * one "price" key in both cases.
     */
    private TextView priceLabelText;
    private EditText priceInput;// 租金/售價.
    private TextView depositText;// 按金.
    private RelativeLayout designLayout;// 裝修狀況整行.
    private TextView designText;// 裝修狀況.
    private LinearLayout emptyAlbumHint;// 未添加相片時顯示.
    /**
     * Wrapper around albumContainer. It is swapped with emptyAlbumHint: this one is shown while
     * albumContainer has item views, and the hint is shown once the last item view is removed.
     */
    private LinearLayout albumContainerGroup;
    /**
     * Holds one inflated item view per album across the main, shop and office groups, videos
     * placed first; albumViews maps each path to its view here.
     */
    private LinearLayout albumContainer;
    private LinearLayout publishPanel;// 發表頁面.
    private EditText remarkInput;// 房屋描述.
    private EditText remarkEnInput;// 房屋描述(英文).
    private EditText observation360Input;// 360觀察.
    private EditText buildAreaInput;// 建築面積.
    private EditText useAreaInput;// 使用面積.
    private EditText ageInput;// 屋齡.
    private EditText titleInput;// 標題.
    private EditText titleEnInput;// 標題(英文).
    private TextView roomText;// 戶型.
    /**
     * Hidden together with the floor row for property kinds "5" and "6".
     */
    private View floorDivider;
    private TextView allFloorText;// 全樓幾層.
    private RelativeLayout allFloorLayout;
    private TextView positionText;// 座向.
    private TextView priceAddText;// 租金包括.
    private TextView viewText;// 景觀.
    private TextView houseEqText;// 物業設施.
    private TextView remarkCountText;// 房屋描述下方計算字符.
    private TextView remarkEnCountText;// 房屋描述(英文)下方計算字符.
    private TextView companyNumText;
    private TextView companyAddressText;
    private TextView agentNum1Text;// 經紀人牌照.
    private TextView agentNum2Text;// 副經紀人牌照.
    private TextView agentNum3Text;// 副經紀人牌照.
    private TextView agent1NameText;// 經紀人.
    private TextView agent2NameText;// 副經紀人.
    private TextView agent3NameText;// 副經紀人.
    private TextView linksSupportText;
    private TextView agent2CompanyNumText;
    private TextView agent2CompanyAddressText;
    private TextView agent3CompanyNumText;
    private TextView agent3CompanyAddressText;
    private LinearLayout linkRoleRow1;
    private LinearLayout linkRoleRow2;
    private LinearLayout linkRoleRow3;
    private LinearLayout agent2Row1;
    private LinearLayout agent2Row2;
    private LinearLayout agent2Row3;
    private LinearLayout agent3Row1;
    private LinearLayout agent3Row2;
    private LinearLayout agent3Row3;
    private LinearLayout formPanel;// 物業表單相關.
    /**
     * Position 0 of this grid is the add-media cell and opens the picker; other positions are
     * resolved to albums through mainAlbumAdapter.getAlbum.
     */
    private DragGridView mainImageGrid;
    private AlbumAdapter mainAlbumAdapter;
    /**
     * Shop group grid; its picker and cover requests use code 1001.
     */
    private DragGridView shopImageGrid;
    private AlbumAdapter shopAlbumAdapter;
    /**
     * Office group grid; its picker and cover requests use code 1002.
     */
    private DragGridView officeImageGrid;
    private AlbumAdapter officeAlbumAdapter;
    private LinearLayout bottomPanel;// 下方提交按鈕界面.

    private DropdownMenu dropdownMenu;// 下拉菜單.
    private LinearLayout roomLayout;// 戶型那一行.
    private LinearLayout areaSelectLayout;
    private LinearLayout landAreaLayout;// 占地面積那一行.
    private LinearLayout priceAddLayout;
    private LinearLayout depositLayout;// 按金那一行.
    private LinearLayout viewLayout;// 景觀.
    private LinearLayout houseEqLayout;// 物業設施.
    private LinearLayout agent2Layout;
    private LinearLayout agent3Layout;
    private View agent2Divider;
    private View agent3Divider;
    private LinearLayout positionLayout;// 座向那行.
    private EditText heNameInput;// 屋苑.
    private LinearLayout addressLayout;
    /**
     * Shows the chosen region or estate name; geocodeAddress and openMapLocation read it as the
     * area part of the address.
     */
    private TextView areaText;
    /**
     * Label beside areaText, switched between "區域" (region mode) and "屋苑" (estate mode) whenever
     * the address source changes.
     */
    private TextView areaLabelText;
    /**
     * Dashed divider under the address block; updateAddressDividerVisibility hides it when both
     * the unit row and the 360 row are hidden.
     */
    private View dividerView;
    private LinearLayout areaBlockLayout;// 期座層單那一行.
    /**
     * Shows the unit name returned by the unit picker (request 1006).
     */
    private TextView periodText;
    private LinearLayout toggleRowLayout;// 分租/養寵物/可開伙.
    private TextView englishToggleText;// 英文切換（新增/取消）.
    private LinearLayout englishLayout;// 英文的整塊.
    private RelativeLayout observationLayout;

    private LinearLayout stickyHeader;
    private LinearLayout scrollTopLayout;// 滾動頭部布局.

    private String postTypeId = "";// 租售類型：1租 2售.
    /**
     * Post id of the listing being edited; it stays empty in add mode and is sent to the map page
     * and to the geocode config request.
     */
    private String housePostId = "";
    private String postKind = "";// 物業類型.
    /**
     * Ad id passed in add mode; submitHouse sends it as showCaseID, and confirmExit and
     * openQuicken hand it on to the pages they open.
     */
    private String agentAdId = "";
    private String actionFlag = "";// add 新增 mdy 修改.
    private String showHeadChange = "";// 是否顯示頭部改版.
    /**
     * Id of the first block in the estate info reply; openUnitNumber passes it to the unit picker.
     */
    private String blockId = "";
    /**
     * Id of the chosen estate, sent to the unit picker and as estate_id for title suggestions. It
     * is cleared whenever a region or a kind is chosen, because the address then no longer comes
     * from an estate.
     */
    private String estateId = "";

    private SectionReceiver sectionReceiver;// 接收地區選擇結果.
    /**
     * Used only in modify mode: when true, a successful submit returns a result Intent to the
     * caller instead of opening the success screen.
     */
    private boolean isOptBeOpen = false;

    /**
     * In modify mode the listing passed in by the caller; in add mode a fresh House whose post id
     * and house id are still sent as they stand.
     */
    private House house = new House();
    /**
     * "0" in add mode; in modify mode the listing's post id, which uploadVideoInfo sends with the
     * uploaded video's info request.
     */
    private String postId = "0";
    /**
     * Both coordinates are reset to 0 when a kind or a region is chosen, and are set by
     * geocodeAddress, by the map picker result (1005) or by the loaded house detail.
     */
    private double longitude = 0;// 經度.
    private double latitude = 0;// 緯度.

    /**
     * addAlbumView compares a video item's path with this album's path to decide whether a fresh
     * upload must start or an upload in progress only needs its progress ring reattached.
     */
    private Album coverAlbum = null;// 當前選中的視頻.
    /**
     * 封面、商铺、写字楼照片路径列表、照片.
     * 调用collectAlbums()可以合并照片列表.
     */
    private List<String> mainPaths = new ArrayList<>();
    /**
     * The path lists and the album lists change together; when the picker returns, a path already
     * held in one group's list keeps that group, which is how the three groups survive a new pick.
     */
    private List<Album> mainAlbums = new ArrayList<>();
    private List<String> shopPaths = new ArrayList<>();
    private List<Album> shopAlbums = new ArrayList<>();
    private List<String> officePaths = new ArrayList<>();
    private List<Album> officeAlbums = new ArrayList<>();
    /**
     * Keyed by album path, so a second album with the same path replaces the first entry;
     * updateCoverTag walks this map to set the cover label.
     */
    private HashMap<String, View> albumViews = new HashMap<>();// 已添加的照片View.
    /**
     * Last address text sent for geocoding when the field lost focus; text equal to it is not
     * geocoded again.
     */
    private String lastAddress = "";

    private ContactCache contactRepository;// 经纪人数据.
    private List<ContactItem> selectedContacts = new ArrayList<>();// 选中的经纪人数据.
    private boolean multipleLinks = false;// 是否是多经纪人.

    /**
     * Supplies the option lists for the kind, position, deposit, design, role, room and floor
     * pickers, so it must exist before those dialogs are built in init.
     */
    private FilterFormHelper dictionaryHelper = null;
    /**
     * The four positions and lists keep the unit picker's last state; openUnitNumber sends them
     * back so the picker reopens where the user left off, and the 1006 result replaces them.
     */
    private int periodPosition = 0;
    private List<Map<String, String>> periodList = null;// 期数列表.
    private int seatNumberPosition = 0;
    private List<Map<String, String>> seatNumberList = null;// 座数列表.
    private int floorPosition = 0;
    private List<Map<String, String>> floorList = null;// 层数列表.
    private int seatUnitPosition = 0;
    private List<Map<String, String>> seatUnitList = null;

    private PickerDialog kindDialog;
    private PickerDialog positionDialog;
    private PickerDialog depositDialog;
    private PickerDialog designDialog;// 装修状况
    private PickerDialog linkRoleDialog;// 刊登者身份.
    private SpaceDialog spaceDialog;// 房间/厅弹框.

    private PickerDialog floorDialog;
    private PickerDialog allFloorDialog;
    /**
     * Full floor lists built once from the dictionary. setFloorCount and setFloorName hand
     * narrowed copies to the other dialog and restore these full lists when "暫時不填" is chosen.
     */
    private ArrayList<Map<String, String>> floorOptions;
    private ArrayList<Map<String, String>> allFloorOptions;

    private TemplateDialog templateDialog;

    /**
     * True from the moment submitHouse starts a PublishTask until that task finishes or is
     * cancelled; while true, further submit taps do nothing.
     */
    private boolean submitting = false;
    private ProgressDialog progressDialog = null;
    private PublishTask publishTask = null;
    /**
     * Shared form state: pickers and result handlers write values as the user chooses, submitHouse
     * adds the text fields, and PublishTask copies the map when it is created.
     */
    private HashMap<String, String> submitParams = new HashMap<>();

    private String videoIframeUrl = "";// 视频地址.
    private String videoThumbnail = "";// 视频截图.
    /**
     * Progress ring of the video item view; addAlbumView replaces it whenever it builds a video
     * item for a local path, so progress reaches the ring currently on screen.
     */
    RoundProgress uploadProgress;// 视频上传进度.
    /**
     * Uploads the picked video to the link returned by uploadVideo; its listener reports progress,
     * interruption and completion back to this activity.
     */
    VideoUploader videoUploader;
    /**
     * Set by uploadVideo and cleared by resetVideo; playVideo treats null with a thumbnail present
     * as a server video that is still transcoding.
     */
    Uri videoUri = null;
    Uri thumbUri = null;
    /**
     * Byte length sent with the upload-link request.
     */
    long videoSize;
    /**
     * Byte length checked against the 100 MB threshold in checkVideo to decide whether the file
     * path is resolved on a background thread.
     */
    long videoLength = 0;
    String videoId = "";// 视频ID.
    String vimeoVideoId = "";// Vimeo视频ID（用于删除视频）.
    /**
     * Key whose video record MediaUtils.clearRecord removes when an upload finishes, when the
     * video is reset and when the activity is destroyed.
     */
    String uploadTag = "";
    boolean videoUploading = false;// 视频上传中.
    /**
     * Set to false once VideoUploader starts and back to true when the upload is interrupted or a
     * new video passes checkVideo.
     */
    boolean uploadSuccess = true;
    /**
     * Compression task cancelled by resetVideo while it is running.
     */
    VideoCompressor.CompressTask videoTask = null;
    private boolean nologinRetry = true;// 未登入時只重試一次.

    /**
     * Fetched by fetchTraceCode when tracing is on; submitHouse sends it when non-empty, and the
     * payment page URL carries it.
     */
    private String traceCode = "";
    /**
     * Lets onResume fetch a trace code once; PublishTask sets it again after opening the payment
     * page, so coming back fetches a fresh code.
     */
    private boolean shouldRefreshTrace = true;
    /**
     * From the "is_trace" extra; when false, onResume never fetches a trace code.
     */
    private boolean traceEnabled = false;

    /**
     * Sets up an edge-to-edge window with a transparent status bar, inflates the form and stores
     * this instance in the static current field before init, so the static accessors see the form
     * while it is being built. The call order matters: init creates contactRepository, the agent
     * views and templateDialog, which the replies of loadAgents and loadTemplates then write into.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes ahead
        // of the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除顶部系统自带的标题栏
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        int sdkInt = Build.VERSION.SDK_INT;
        // On Lollipop and later the status bar is drawn by the app itself with a transparent
        // colour, so the layout extends under it and status_bar_view later pads for its height.
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_publish_house);
        current = this;
        // setSystemUiVisibility replaces the whole flag set, so on Marshmallow and later the light
        // status bar icons and fullscreen layout flags take the place of the flags set above.
        if (sdkInt >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        init();
        initReceivers();
        loadAgents();// 获取经纪人信息
        loadTemplates();
        // trackEvent logs only when postTypeId is "1" or "2"; other types log nothing.
        trackEvent("进入的次数");
    }

    /**
     * Reads the launch extras, binds every view the form uses, builds the pickers and adapts
     * visibility to postTypeId and postKind. In modify mode it ends by calling loadHouseDetail,
     * whose reply overwrites the defaults set here.
     */
    private void init() {
        String titleFrom;
        Bundle bundle = getIntent().getExtras();
        // Without extras titleFrom is empty and postTypeId and postKind stay empty strings, so the
        // kind-based branches below fall through to their default layout.
        if (bundle != null) {
            titleFrom = JsonUtils.getString(bundle, "title");
            traceEnabled = JsonUtils.getBoolean(bundle, "is_trace");
            showHeadChange = JsonUtils.getString(bundle, "show_head_change");
            actionFlag = JsonUtils.getStringOrDefault(bundle, "actionFlag", "add");// add 新增 mdy 修改
            isOptBeOpen = JsonUtils.getBooleanOrDefault(bundle, "isOptBeOpen", false);
            // Modify mode takes type, kind and both post ids from the serialized House; add mode
            // takes type and kind from the extras and reports the entry. A missing or null House
            // leaves these ids empty.
            if (actionFlag.equals("mdy")) {
                if (bundle.containsKey("house")) {
                    house = (House) bundle.getSerializable("house");
                    if (house != null) {
                        postTypeId = house.getType();
                        postKind = house.getKind();
                        housePostId = house.getPostId();
                        postId = house.getPostId();
                    }
                }
            } else {
                postTypeId = JsonUtils.getString(bundle, "postTypeId");
                postKind = JsonUtils.getString(bundle, "postKindId");
                // agentAdId keeps its empty default when the extra is absent.
                agentAdId = JsonUtils.getStringOrDefault(bundle, "agentAdId", agentAdId);
                trackEntry();
            }

            // 推播進來檢查是否登入過期
            if (JsonUtils.getString(bundle, "is_push_notify").equals("1")) {
                if (!BaseApplication.getInstance().isLoggedIn()) {
                    LoginManager.getInstance(context).autoLogin(new LoginManager.LoginCallback() {
                        @Override
                        public void onResult(String content) {
                            JSONObject json = JsonUtils.parseObject(content);
                            if (!JsonUtils.optString(json, "status").equals("1")) {
                                Intent intent = new Intent();
                                intent.setClass(context, UserVerifyLoginActivity.class);
                                Bundle bundle = new Bundle();
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 100);
                            }
                        }
                    });
                }
            }
        } else {
            titleFrom = "";
        }

        // Must exist before the picker dialogs below ask it for their option lists.
        dictionaryHelper = new FilterFormHelper(this);

        View statusView = findViewById(R.id.status_bar_view);
        // On Lollipop and later the spacer view takes the status bar height, because the window
        // now draws under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusView.setVisibility(View.VISIBLE);
            // 自动适配状态栏高度
            WindowUtils.INSTANCE.applyStatusBarHeight(this, statusView);
        } else {
            statusView.setVisibility(View.GONE);
        }

        // 顶部布局
        titleText = (TextView) findViewById(R.id.title);
        // Rent listings get a fixed title; other types use the caller's "title" extra, or the sale
        // default when that is empty.
        if (postTypeId.equals("1")) {
            titleText.setText("刊登租盤廣告");
        } else {
            titleText.setText(TextUtils.isEmpty(titleFrom) ? "刊登售盤廣告" : titleFrom);
        }
        ImageView backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });

        // 添加图片、视频
        ImageView imageView = (ImageView) findViewById(R.id.album_banner_add_photo);
        // Both add-media buttons open the picker for the main group (1000) after the storage
        // permission check.
        imageView.setOnClickListener(new AlbumClickListener(1000));
        imageView = (ImageView) findViewById(R.id.album_add);
        imageView.setOnClickListener(new AlbumClickListener(1000));

        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_save2).setOnClickListener(this);

        emptyAlbumHint = (LinearLayout) findViewById(R.id.empty_hint_wrap);
        albumContainerGroup = (LinearLayout) findViewById(R.id.album_container_wrap);
        albumContainer = (LinearLayout) findViewById(R.id.album_container);

        formPanel = (LinearLayout) findViewById(R.id.form_panel);
        // The form has two pages: formPanel first and publishPanel second. btn_save, btn_save2 and
        // confirmExit switch between them, and bottomPanel with the submit button shows only with
        // the second page.
        formPanel.setVisibility(View.VISIBLE);
        publishPanel = (LinearLayout) findViewById(R.id.publish_panel);
        publishPanel.setVisibility(View.GONE);

        // 图片和视频、商铺、写字楼.
        mainImageGrid = (DragGridView) findViewById(R.id.main_image_grid);
        // In the main grid, position 0 opens the media picker; a tapped video plays and a tapped
        // image opens the cover editor.
        mainImageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) { // 添加多媒体.
                    checkStoragePermission(1000);
                    return;
                }
                Album album = mainAlbumAdapter.getAlbum(position);
                if (album != null) {
                    if (album.getType().equals("video")) { // 播放视频.
                        playVideo(album);
                    } else if (album.getType().equals("image")) { // 设置封面.
                        openCoverPhoto(album, 1000);
                    }
                }
            }
        });

        // Only the main adapter is given a request code, and only the main adapter's cover path is
        // read for cover handling elsewhere in this class.
        mainAlbumAdapter = new AlbumAdapter(this);
        mainAlbumAdapter.setRequestCode(1000);
        mainAlbumAdapter.setDragListener(this);
        // 点击删除符号时的处理
        mainAlbumAdapter.setOnDeleteListener(new OnItemSelectListener<Album>() {
            @Override
            public void onItemSelect(View view, Album album, int i) {
                if (album != null && !TextUtils.isEmpty(album.getPath())) {
                    String path = album.getPath();
                    if (mainPaths.contains(path)) {
                        mainPaths.remove(path);
                    }
                    if (mainAlbums.contains(album)) {
                        mainAlbums.remove(album);
                    }
                    if (album.getType().equals("video")) {
                        // resetVideo cancels the running upload and asks the server to delete the
                        // uploaded copy, so deleting the video item also stops its upload.
                        resetVideo();
                        coverAlbum = null;
                    }
                    removeAlbumView(albumContainer, albumViews, album, 1000);
                    mainImageGrid.removeItemAndAnimate(i);
                }
            }
        });
        mainImageGrid.setAdapter(mainAlbumAdapter);

        // 商舖.
        shopImageGrid = (DragGridView) findViewById(R.id.shop_image_grid);
        // Shop images cannot be videos here: a tap on a non-add cell goes straight to
        // openCoverPhoto, which ignores anything that is not an image.
        shopImageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) { // 添加多媒体.
                    checkStoragePermission(1001);
                    return;
                }
                Album album = shopAlbumAdapter.getAlbum(position);
                openCoverPhoto(album, 1001);
            }
        });

        shopAlbumAdapter = new AlbumAdapter(this);
        shopAlbumAdapter.setDragListener(this);
        // Same removal steps as the main grid, applied to the shop lists; the cover label is
        // refreshed only for the main group, so code 1001 skips that step in removeAlbumView.
        shopAlbumAdapter.setOnDeleteListener(new OnItemSelectListener<Album>() {
            @Override
            public void onItemSelect(View view, Album album, int i) {
                if (album != null && !TextUtils.isEmpty(album.getPath())) {
                    String path = album.getPath();
                    if (shopPaths.contains(path)) {
                        shopPaths.remove(path);
                    }
                    if (shopAlbums.contains(album)) {
                        shopAlbums.remove(album);
                    }
                    if (album.getType().equals("video")) {
                        resetVideo();
                        coverAlbum = null;
                    }
                    removeAlbumView(albumContainer, albumViews, album, 1001);
                    shopImageGrid.removeItemAndAnimate(i);
                }
            }
        });
        shopImageGrid.setAdapter(shopAlbumAdapter);

        // 寫字樓.
        officeImageGrid = (DragGridView) findViewById(R.id.office_image_grid);
        // Office grid, handled like the shop grid but under request code 1001's sibling, 1002.
        officeImageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) { // 添加多媒体.
                    checkStoragePermission(1002);
                    return;
                }
                Album album = officeAlbumAdapter.getAlbum(position);
                openCoverPhoto(album, 1002);
            }
        });

        officeAlbumAdapter = new AlbumAdapter(this);
        officeAlbumAdapter.setDragListener(this);
        // Same removal steps as the main grid, applied to the office lists.
        officeAlbumAdapter.setOnDeleteListener(new OnItemSelectListener<Album>() {
            @Override
            public void onItemSelect(View view, Album album, int i) {
                if (album != null && !TextUtils.isEmpty(album.getPath())) {
                    String path = album.getPath();
                    if (officePaths.contains(path)) {
                        officePaths.remove(path);
                    }
                    if (officeAlbums.contains(album)) {
                        officeAlbums.remove(album);
                    }

                    if (album.getType().equals("video")) {
                        resetVideo();
                        coverAlbum = null;
                    }
                    removeAlbumView(albumContainer, albumViews, album, 1002);
                    officeImageGrid.removeItemAndAnimate(i);
                }
            }
        });
        officeImageGrid.setAdapter(officeAlbumAdapter);

        // 房屋类型.
        kindText = (TextView) findViewById(R.id.type);
        RelativeLayout kindLayout = (RelativeLayout) findViewById(R.id.kind_layout);
        kindLayout.setOnClickListener(this);

        // 地址相关.
        findViewById(R.id.input_district).setOnClickListener(this);
        findViewById(R.id.map_location_icon).setOnClickListener(this);
        locateIcon = (ImageView) findViewById(R.id.location_icon);
        locateIcon.setOnClickListener(this);

        areaText = (TextView) findViewById(R.id.input_district_text);
        areaLabelText = (TextView) findViewById(R.id.text_3);

        // Kinds "6" and "7" show the address row as a region and change the kind row hint
        // accordingly.
        if (postKind.equals("6") || postKind.equals("7")) {
            areaLabelText.setText("區域");
            kindText.setHint("請選擇區域");
        }

        addressInput = (EditText) findViewById(R.id.input_address);
        // When the address field loses focus while enabled and its text has changed, the area text
        // and new address are geocoded again. The field is disabled in estate mode, where the
        // estate picker supplies the address and its coordinates.
        addressInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (addressInput.isEnabled()) {
                        final String thisAddress = "" + addressInput.getText().toString();
                        if (!lastAddress.equals(thisAddress)) {
                            lastAddress = thisAddress;
                            // 再次更新经纬度（用户手动输入时）.
                            geocodeAddress(areaText.getText().toString(), thisAddress);
                        }
                    }
                }
            }
        });

        dividerView = findViewById(R.id.dashed_view);
        addressLayout = (LinearLayout) findViewById(R.id.address_layout);
        heNameInput = (EditText) findViewById(R.id.input_he_name);
        areaBlockLayout = (LinearLayout) findViewById(R.id.area_block_layout);
        areaBlockLayout.setOnClickListener(this);
        periodText = (TextView) findViewById(R.id.period_number);

        observationLayout = (RelativeLayout) findViewById(R.id.observation_360_layout);
        propertyNumInput = (EditText) findViewById(R.id.input_property_num);

        // 只有经纪人才能用的观察360.
        UserInfo2 userInfo = BaseApplication.getInstance().getUserInfo();
        if (!TextUtils.isEmpty(userInfo.getRole()) && userInfo.getRole().equals("3")) {
            observationLayout.setVisibility(View.VISIBLE);
        } else {
            observationLayout.setVisibility(View.GONE);
        }

        // Runs after the 360 row's visibility is settled, because the divider depends on it as
        // well as on the unit row.
        updateAddressDividerVisibility();

        dropdownMenu = new DropdownMenu(this);
        findViewById(R.id.dropdown_btn).setOnClickListener(this);

        LinearLayout familyNumberLayout = (LinearLayout) findViewById(R.id.family_number_layout);
        LinearLayout powerNumberLayout = (LinearLayout) findViewById(R.id.power_number_layout);
        roomText = (TextView) findViewById(R.id.text_2);
        roomLayout = (LinearLayout) findViewById(R.id.room_layout);
        roomLayout.setOnClickListener(this);

        // 幾樓.
        floorText = (TextView) findViewById(R.id.text_11);
        TextView floorLabel = (TextView) findViewById(R.id.input_floor_text);

        // 出租楼层、出售楼层.
        if (!TextUtils.isEmpty(postTypeId)) {
            if (postTypeId.equals("1")) {
                floorLabel.setText("出租樓層");
            } else if (postTypeId.equals("2")) {
                floorLabel.setText("出售樓層");
            }
        }
        floorLayout = (RelativeLayout) findViewById(R.id.floor_layout);
        floorLayout.setOnClickListener(this);
        floorDivider = findViewById(R.id.floor_divider);

        // 全樓幾層.
        allFloorText = (TextView) findViewById(R.id.text_12);
        allFloorLayout = (RelativeLayout) findViewById(R.id.input_allfloor);
        allFloorLayout.setOnClickListener(this);

        // 面积是否核实：默认1.
        areaCheckIcon = (ImageView) findViewById(R.id.check_icon);
        areaCheckText = (TextView) findViewById(R.id.check_text);
        areaCheckIcon.setTag("1");// 默认，已核实.
        areaCheckIcon.setImageResource(R.drawable.btn_storefront);
        areaCheckText.setText("已核實");
        areaCheckText.setTextColor(Color.parseColor("#333333"));
        submitParams.put("area_check", "1");
        findViewById(R.id.check_area_btn).setOnClickListener(this);

        areaSelectLayout = (LinearLayout) findViewById(R.id.area_select_layout);
        useAreaInput = (EditText) findViewById(R.id.use_area_input);
        buildAreaInput = (EditText) findViewById(R.id.build_area_input);
        landAreaInput = (EditText) findViewById(R.id.land_area_input);
        landAreaLayout = (LinearLayout) findViewById(R.id.land_area_layout);

        // 屋齡整行.
        ageLayout = (RelativeLayout) findViewById(R.id.age_layout);
        ageInput = (EditText) findViewById(R.id.input_age);
        priceLabelText = (TextView) findViewById(R.id.price_label);
        priceInput = (EditText) findViewById(R.id.input_price);

        // The three toggles store their state in the view tag: "1" is on (orange border), "2" is
        // off (grey border). Sublet starts off, pet and cook start on, and submitHouse sends the
        // tags as they stand.
        toggleRowLayout = (LinearLayout) findViewById(R.id.input_sublet_layout);
        toggleRowLayout.setVisibility(View.VISIBLE);
        subletButton = (TextView) findViewById(R.id.input_sublet);
        subletButton.setOnClickListener(this);
        subletButton.setTextColor(Color.parseColor("#C8C8C8"));
        subletButton.setBackgroundResource(R.drawable.btn_rounddisableborder_icon);
        subletButton.setTag("2");// 默认禁用
        petButton = (TextView) findViewById(R.id.input_pet);
        petButton.setOnClickListener(this);
        petButton.setTextColor(Color.parseColor("#F74C30"));
        petButton.setBackgroundResource(R.drawable.btn_rounddefaultborder_icon);
        petButton.setTag("1");// 默认可用
        cookButton = (TextView) findViewById(R.id.input_cook);
        cookButton.setOnClickListener(this);
        cookButton.setTextColor(Color.parseColor("#F74C30"));
        cookButton.setBackgroundResource(R.drawable.btn_rounddefaultborder_icon);
        cookButton.setTag("1");// 默认可用
        translateButton = (ImageView) findViewById(R.id.translate_btn);
        translateButton.setOnClickListener(this);
        titleInput = (EditText) findViewById(R.id.input_title);
        remarkInput = (EditText) findViewById(R.id.input_remark);
        // Both remark fields share TextCountWatcher, which refreshes both counters on a change to
        // either; ScrollTouchListener lets the text scroll inside the outer scroll view.
        remarkInput.addTextChangedListener(new TextCountWatcher());
        remarkInput.setOnTouchListener(new ScrollTouchListener());
        remarkCountText = (TextView) findViewById(R.id.input_remark_count);
        titleEnInput = (EditText) findViewById(R.id.input_title_en);
        remarkEnInput = (EditText) findViewById(R.id.input_remark_en);
        remarkEnInput.addTextChangedListener(new TextCountWatcher());
        remarkEnInput.setOnTouchListener(new ScrollTouchListener());
        remarkEnCountText = (TextView) findViewById(R.id.input_remark_en_count);
        agent1NameText = (TextView) findViewById(R.id.input_agent_1);
        agent2NameText = (TextView) findViewById(R.id.input_agent_2);
        agent3NameText = (TextView) findViewById(R.id.input_agent_3);
        linksSupportText = (TextView) findViewById(R.id.links_support_count);
        // A links_support preference of "1" shows this hint; openContactPicker reads the same
        // preference to allow multiple contacts.
        if (CacheManager.getPrefs("hk591new").getString("links_support", "0").equals("1")) {
            linksSupportText.setVisibility(View.VISIBLE);
        } else {
            linksSupportText.setVisibility(View.GONE);
        }
        findViewById(R.id.show_contact_btn).setOnClickListener(this);

        // 英文切換.
        englishToggleText = (TextView) findViewById(R.id.toggle_english_text);
        // Tag "0" means the English block is hidden and "1" means shown; the toggle button flips
        // it, and loaded detail with English text sets "1".
        englishToggleText.setTag("0");
        englishToggleText.setText("新增英文");
        englishLayout = (LinearLayout) findViewById(R.id.english_layout);
        englishLayout.setVisibility(View.GONE);
        findViewById(R.id.toggle_english_btn).setOnClickListener(this);
        findViewById(R.id.preset_btn).setOnClickListener(this);

        positionText = (TextView) findViewById(R.id.text_7);
        positionLayout = (LinearLayout) findViewById(R.id.position_layout);
        positionLayout.setOnClickListener(this);

        priceAddText = (TextView) findViewById(R.id.text_8);
        priceAddLayout = (LinearLayout) findViewById(R.id.rent_addition_layout);
        priceAddLayout.setOnClickListener(this);

        depositText = (TextView) findViewById(R.id.text_9);
        depositLayout = (LinearLayout) findViewById(R.id.input_deposit_layout);
        depositLayout.setOnClickListener(this);

        designText = (TextView) findViewById(R.id.text_10);
        designLayout = (RelativeLayout) findViewById(R.id.design_layout);
        designLayout.setOnClickListener(this);

        // 景觀.
        viewText = (TextView) findViewById(R.id.text_13);
        viewLayout = (LinearLayout) findViewById(R.id.view_layout);
        viewLayout.setOnClickListener(this);

        // 物業設施.
        houseEqText = (TextView) findViewById(R.id.text_14);
        houseEqLayout = (LinearLayout) findViewById(R.id.house_eq_layout);
        houseEqLayout.setOnClickListener(this);
        observation360Input = (EditText) findViewById(R.id.input_observation_360);

        linkRoleText = (TextView) findViewById(R.id.text_17);
        linkRoleLayout = (RelativeLayout) findViewById(R.id.link_role_layout);
        linkRoleLayout.setOnClickListener(this);

        companyNameText = (TextView) findViewById(R.id.input_name_value);
        agent2CompanyNameText = (TextView) findViewById(R.id.input_name_value2);
        agent3CompanyNameText = (TextView) findViewById(R.id.input_name_value3);
        companyNumText = (TextView) findViewById(R.id.text_18);
        agent2CompanyNumText = (TextView) findViewById(R.id.text_183);
        agent3CompanyNumText = (TextView) findViewById(R.id.text_184);
        companyAddressText = (TextView) findViewById(R.id.text_19);
        agent2CompanyAddressText = (TextView) findViewById(R.id.text_190);
        agent3CompanyAddressText = (TextView) findViewById(R.id.text_191);

        linkRoleRow1 = (LinearLayout) findViewById(R.id.link_role_row_1);
        linkRoleRow2 = (LinearLayout) findViewById(R.id.link_role_row_2);
        linkRoleRow3 = (LinearLayout) findViewById(R.id.link_role_row_3);
        agent2Row1 = (LinearLayout) findViewById(R.id.agent2_row_1);
        agent2Row2 = (LinearLayout) findViewById(R.id.agent2_row_2);
        agent2Row3 = (LinearLayout) findViewById(R.id.agent2_row_3);
        agent3Row1 = (LinearLayout) findViewById(R.id.agent3_row_1);
        agent3Row2 = (LinearLayout) findViewById(R.id.agent3_row_2);
        agent3Row3 = (LinearLayout) findViewById(R.id.agent3_row_3);
        agent2Divider = findViewById(R.id.divider_3);
        agent3Divider = findViewById(R.id.divider_4);
        agentNum1Text = (TextView) findViewById(R.id.text_20);
        agentNum2Text = (TextView) findViewById(R.id.text_21);
        agentNum3Text = (TextView) findViewById(R.id.text_22);
        agent2Layout = (LinearLayout) findViewById(R.id.agent_2_layout);
        agent3Layout = (LinearLayout) findViewById(R.id.agent_3_layout);

        submitButton = (TextView) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        bottomPanel = (LinearLayout) findViewById(R.id.bottom_panel);
        bottomPanel.setVisibility(View.GONE);

        // 設定類型影響的ui表現
        updateTypeUi();

        // 由物業類型影響內容
        if (postKind.equals("6")) {
            areaSelectLayout.setVisibility(View.GONE);
            landAreaLayout.setVisibility(View.VISIBLE);
        } else {
            areaSelectLayout.setVisibility(View.VISIBLE);
            landAreaLayout.setVisibility(View.GONE);
        }

        // Kinds "2", "3", "6" and "7" have no kind row, so their kind parameter is not picked on
        // this form.
        if (postKind.equals("2") || postKind.equals("3") || postKind.equals("6") || postKind.equals("7")) {
            kindLayout.setVisibility(View.GONE);
        }

        // Kinds "2" to "6" hide the room and position rows and force the three toggles to "2"
        // before hiding their row, so their form sends "2" for sublet, pet and cook.
        if (postKind.equals("2") || postKind.equals("3") || postKind.equals("4") || postKind.equals("5")
                || postKind.equals("6")) {
            roomLayout.setVisibility(View.GONE);
            // 座向.
            positionLayout.setVisibility(View.GONE);
            petButton.setTag("2");
            applyTagStyle(petButton);
            cookButton.setTag("2");
            applyTagStyle(cookButton);
            subletButton.setTag("2");
            applyTagStyle(subletButton);
            toggleRowLayout.setVisibility(View.GONE);
        }

        // Kinds "5" and "6" also drop the area inputs, floor rows, age, rent inclusions and
        // decoration rows.
        if (postKind.equals("5") || postKind.equals("6")) {
            areaSelectLayout.setVisibility(View.GONE);
            // 幾樓.
            floorLayout.setVisibility(View.GONE);
            floorDivider.setVisibility(View.GONE);
            allFloorLayout.setVisibility(View.GONE);
            // 屋齡
            ageLayout.setVisibility(View.GONE);
            priceAddLayout.setVisibility(View.GONE);
            // 裝修狀況
            designLayout.setVisibility(View.GONE);
        }

        // 景觀/物業設施不需要显示.
        if (postKind.equals("4") || postKind.equals("5") || postKind.equals("6")) {
            viewLayout.setVisibility(View.GONE);
            houseEqLayout.setVisibility(View.GONE);
        }

        // Kind "5" hides the family and power number rows.
        if (postKind.equals("5")) {
            familyNumberLayout.setVisibility(View.GONE);
            powerNumberLayout.setVisibility(View.GONE);
        }

        // The kind options depend on postKind: "shop_kind" for "4", "parking_type" for "5", and
        // the purpose list otherwise; the select listener stores the value under the matching key.
        kindDialog = new PickerDialog(this);
        if (postKind != null && postKind.equals("4")) {
            kindDialog.setData(dictionaryHelper.loadPostOptions("shop_kind"));
        } else if (postKind != null && postKind.equals("5")) {
            kindDialog.setData(dictionaryHelper.loadPostOptions("parking_type"));
        } else {
            kindDialog.setData(dictionaryHelper.buildOptions("purpose", "c1"));
        }

        // Picking a kind stores its value, shows its name and resets the whole address state
        // (region, district, street, estate, coordinates), because the kind decides whether the
        // address is entered by region or by estate.
        kindDialog.setOnSelectListener(new OnItemSelectListener<Map<String, String>>() {
            @Override
            public void onItemSelect(View v, Map<String, String> itemData, int index) {
                String kindId = JsonUtils.getString(itemData, "value");
                if (postKind.equals("4")) {
                    submitParams.put("shop_kind", kindId);
                } else if (postKind.equals("5")) {
                    submitParams.put("parking_type", kindId);
                } else {
                    submitParams.put("kind", kindId);
                }

                String kindName = JsonUtils.getString(itemData, "name");
                kindText.setText(kindName);

                // Matched on the displayed name: these two kinds use region entry with an editable
                // address and the locate icon; other kinds switch the label to estate and hide the
                // locate icon, so the district row then opens the estate picker.
                if (kindName.equals("村屋") || kindName.equals("唐樓")) {
                    // 村屋/唐樓選區域
                    submitParams.put("rid", "");
                    submitParams.put("did", "");
                    submitParams.put("streetid", "");
                    estateId = "";
                    submitParams.put("cid", "");
                    submitParams.put("isCid", "");
                    submitParams.put("he_name", "");
                    areaText.setText("");
                    areaLabelText.setText("區域");
                    addressInput.setText("");
                    addressInput.setEnabled(true);
                    // For kinds "6" and "7" the locate icon and address rows stay hidden even in
                    // region mode.
                    if (!postKind.equals("6") && !postKind.equals("7")) {
                        locateIcon.setVisibility(View.VISIBLE);
                        addressLayout.setVisibility(View.VISIBLE);
                    }
                    areaBlockLayout.setVisibility(View.GONE);
                    updateAddressDividerVisibility();
                    longitude = 0;
                    latitude = 0;
                    submitParams.put("latitude", "");
                    submitParams.put("longitude", "");
                } else {
                    submitParams.put("rid", "");
                    submitParams.put("did", "");
                    submitParams.put("streetid", "");
                    estateId = "";
                    submitParams.put("cid", "");
                    submitParams.put("isCid", "");
                    submitParams.put("he_name", "");
                    areaText.setText("");
                    areaLabelText.setText("屋苑");
                    addressInput.setText("");
                    addressInput.setEnabled(true);
                    // Hiding the locate icon is what makes the next tap on the district row open
                    // the estate picker, per the check in onClick.
                    locateIcon.setVisibility(View.GONE);
                    addressLayout.setVisibility(View.GONE);
                    areaBlockLayout.setVisibility(View.GONE);
                    updateAddressDividerVisibility();
                    longitude = 0;
                    latitude = 0;
                    submitParams.put("latitude", "");
                    submitParams.put("longitude", "");
                }
            }
        });

        // Position, deposit and design pickers each store the chosen value under their own key and
        // show the chosen name; loadHouseDetail later restores their selection by name.
        positionDialog = new PickerDialog(this);
        positionDialog.setData(dictionaryHelper.buildOptions("position", "c1"));
        positionDialog.setOnSelectListener(new OnItemSelectListener<Map<String, String>>() {

            @Override
            public void onItemSelect(View v, Map<String, String> itemData, int index) {
                submitParams.put("position", "" + JsonUtils.getString(itemData, "value"));
                positionText.setText(JsonUtils.getString(itemData, "name"));
            }
        });

        depositDialog = new PickerDialog(this);
        depositDialog.setData(dictionaryHelper.buildOptions("deposit", "c1"));
        depositDialog.setOnSelectListener(new OnItemSelectListener<Map<String, String>>() {

            @Override
            public void onItemSelect(View v, Map<String, String> itemData, int index) {
                submitParams.put("deposit_s", "" + JsonUtils.getString(itemData, "value"));
                depositText.setText(JsonUtils.getString(itemData, "name"));
            }
        });

        designDialog = new PickerDialog(this);
        designDialog.setData(dictionaryHelper.buildOptions("design", "c1"));
        designDialog.setOnSelectListener(new OnItemSelectListener<Map<String, String>>() {

            @Override
            public void onItemSelect(View v, Map<String, String> itemData, int index) {
                submitParams.put("design", "" + JsonUtils.getString(itemData, "value"));
                designText.setText(JsonUtils.getString(itemData, "name"));
            }
        });

        // Choosing a publisher role stores it and shows or hides the company rows through
        // updateLinkRoleViews.
        linkRoleDialog = new PickerDialog(this);
        linkRoleDialog.setData(dictionaryHelper.buildOptions("linkrole", "c1"));
        linkRoleDialog.setOnSelectListener(new OnItemSelectListener<Map<String, String>>() {

            @Override
            public void onItemSelect(View v, Map<String, String> itemData, int index) {
                String linkRoleId = JsonUtils.getString(itemData, "value");
                submitParams.put("linkrole", "" + linkRoleId);
                linkRoleText.setText(JsonUtils.getString(itemData, "name"));
                updateLinkRoleViews(linkRoleId);
            }
        });

        // The room dialog receives room and hall lists and no third list; its listener ignores the
        // toilet argument.
        spaceDialog = new SpaceDialog(this);
        spaceDialog.setOpenEnabled(true);
        spaceDialog.setData(dictionaryHelper.buildOptions("sapce", "c1"),
                dictionaryHelper.buildOptions("sapce", "c2"), null);
        spaceDialog.setOnSelectListener(new RoomSelectListener() {
            @Override
            public void onRoomSelected(Map<String, String> room, Map<String, String> hall, Map<String, String> toilet) {
                String roomName = JsonUtils.getString(room, "name");
                String hallName = JsonUtils.getString(hall, "name");
                // The open-plan choice clears room and hall and sets is_open to "1"; any other
                // choice stores both values, sets is_open to "0" and shows the room name followed
                // by the hall name.
                if (roomName.equals("開放式")) {
                    submitParams.put("room", "");
                    submitParams.put("hall", "");
                    submitParams.put("is_open", "1");
                    roomText.setText(roomName);
                } else {
                    submitParams.put("room", "" + JsonUtils.getString(room, "value"));
                    submitParams.put("hall", "" + JsonUtils.getString(hall, "value"));
                    submitParams.put("is_open", "0");
                    roomText.setText(roomName + hallName);
                }
            }
        });

        // 楼层
        floorOptions = dictionaryHelper.buildOptions("floor", "c1");
        allFloorOptions = dictionaryHelper.buildOptions("floor", "c2");

        floorDialog = new PickerDialog(this);
        floorDialog.setData(floorOptions);
        floorDialog.setOnSelectListener(new OnItemSelectListener<Map<String, String>>() {

            @Override
            public void onItemSelect(View v, Map<String, String> itemData, int index) {
                String name = JsonUtils.getString(itemData, "name");
                String value = JsonUtils.getString(itemData, "value");
                // setFloorName also narrows the all-floor dialog to counts not below the chosen
                // floor.
                setFloorName(name, value);
            }
        });

        allFloorDialog = new PickerDialog(this);
        allFloorDialog.setData(allFloorOptions);
        allFloorDialog.setOnSelectListener(new OnItemSelectListener<Map<String, String>>() {
            @Override
            public void onItemSelect(View v, Map<String, String> itemData, int index) {
                String name = JsonUtils.getString(itemData, "name");
                String value = JsonUtils.getString(itemData, "value");
                // setFloorCount also narrows the floor dialog to floors within the chosen count.
                setFloorCount(name, value);
            }
        });

        templateDialog = new TemplateDialog(this);
        // The selected template map carries "template_id", the key parseTemplates writes, and its
        // content is fetched into the remark fields.
        templateDialog.setOnTemplateSelectListener(new OnItemSelectListener<HashMap<String, String>>() {
            @Override
            public void onItemSelect(View v, HashMap<String, String> itemData, int index) {
                String templateId = JsonUtils.getString(itemData, "template_id");
                loadTemplateContent(templateId);
            }
        });

        // Created here, before onCreate calls loadAgents, whose reply saves contacts into it.
        contactRepository = new ContactCache(this);

        // 已登入時帶入身份與公司資料.
        if (BaseApplication.getInstance().isLoggedIn()) {
            String linkRoleId = userInfo.getRole();
            submitParams.put("linkrole", "" + linkRoleId);

            if (linkRoleId.equals("2")) {
                linkRoleDialog.setSelection(0);
                linkRoleText.setText("業主");
            } else if (linkRoleId.equals("3")) {
                linkRoleDialog.setSelection(1);
                linkRoleText.setText("香港代理人");
            } else if (linkRoleId.equals("4")) {
                linkRoleDialog.setSelection(2);
                linkRoleText.setText("海外代理人");
            }

            // Company and licence fields come from saved preferences and go through
            // setTextOrPending, so a missing one reads "待補充"; submitHouse turns that text back
            // into an empty value.
            String companyName = CacheManager.getPrefs("hk591new").getString("company_name", "");
            String companyNum = CacheManager.getPrefs("hk591new").getString("company_num", "");
            String companyAddress = CacheManager.getPrefs("hk591new").getString("company_address", "");
            String agentNum = CacheManager.getPrefs("hk591new").getString("agent_num", "");

            setTextOrPending(agentNum1Text, agentNum);
            setTextOrPending(companyNameText, companyName);
            setTextOrPending(companyNumText, companyNum);
            setTextOrPending(companyAddressText, companyAddress);

            updateLinkRoleViews(linkRoleId);
        }

        videoUploader = new VideoUploader(this);
        videoUploader.setListener(new VideoUploadListener() {
            // An interruption marks the upload as finished and posts the finish handler with
            // success true.
            @Override
            public void onInterrupt() {
                uploadSuccess = true;
                onVideoUploadFinished(true);
            }

            @Override
            public void onProgress(int progress, int max) {
                if (uploadProgress != null) {
                    // When max exceeds 100 the shown progress is offset by max - 100: with max 120
                    // and progress 30, the ring shows 50 of 120. With max 100 the progress is
                    // shown as it arrives.
                    if (max > 100) {
                        uploadProgress.setProgress((max - 100) + progress);
                    } else {
                        uploadProgress.setProgress(progress);
                    }
                    uploadProgress.setMaxProgress(max);
                }
                // The adapter's video cell mirrors the same progress arithmetic as the ring.
                if (max > 100) {
                    mainAlbumAdapter.setVideoProgress((max - 100) + progress, max);
                } else {
                    mainAlbumAdapter.setVideoProgress(progress, max);
                }
            }

            @Override
            public void onFinish() {
                MediaUtils.clearRecord(uploadTag, "video");
                String vimeoMode = postTypeId.equals("1") ? "rent" : "sale";
                uploadVideoInfo(vimeoMode);
            }
        });

        MyNestedScrollView scrollView = (MyNestedScrollView) findViewById(R.id.form_scrollview);
        scrollTopLayout = (LinearLayout) findViewById(R.id.input_scroll_top_layout);
        stickyHeader = (LinearLayout) findViewById(R.id.sticky_header);

        // 滚动顶部头版.
        if (showHeadChange.equals("1")) {
            scrollTopLayout.setVisibility(View.VISIBLE);

            findViewById(R.id.input_scroll_add_info).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openQuicken();
                }
            });
            findViewById(R.id.input_scroll_add_info2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openQuicken();
                }
            });
            // 滚动超过头部时切换标题.
            scrollView.setOnScrollChangeListener(new MyNestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(MyNestedScrollView v, int scrollX, int scrollY, int oldScrollX,
                                     int oldScrollY) {
                    try {
                        int scrollTopLayoutHeight = scrollTopLayout.getHeight();
                        if (scrollTopLayoutHeight > 0) {
                            if (scrollY > scrollTopLayoutHeight) {
                                titleText.setVisibility(View.GONE);
                                stickyHeader.setVisibility(View.VISIBLE);
                            } else {
                                titleText.setVisibility(View.VISIBLE);
                                stickyHeader.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            scrollTopLayout.setVisibility(View.GONE);
        }

        // The second and third agent sections start hidden; the contact picker result and loaded
        // detail reveal them as contacts fill slots.
        setSectionVisible(2, false);
        setSectionVisible(3, false);

        // 修改先自动加载修改数据
        if (actionFlag.equals("mdy")) {
            submitButton.setText(getResources().getString(R.string.hidden_house_post_id));
            loadHouseDetail(house);
        } else {
            submitButton.setText(getResources().getString(R.string.hidden_mly));
        }
    }

    // 接收地区选择结果.
    private class SectionReceiver extends BroadcastReceiver {
        /**
         * Handles ACTION_SECTION_SELECTED broadcasts, the path region picks take since
         * openRegionPicker starts its page without expecting a result. It applies region, district
         * and street ids, clears the estate fields, enables the address field and zeroes the
         * coordinates, so a new geocode or map pick must supply them.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            if (intent.getAction().equals(HousePostSectionActivity.ACTION_SECTION_SELECTED)) {
                Bundle bundle = intent.getExtras();
                String regionId = JsonUtils.getString(bundle, "regionId");
                String streetId = JsonUtils.getString(bundle, "streetId");
                String sectionId = JsonUtils.getString(bundle, "sectionId");
                String sectionName = JsonUtils.getString(bundle, "postKeyName");
                submitParams.put("rid", "" + regionId);
                submitParams.put("did", "" + sectionId);
                submitParams.put("streetid", "" + streetId);
                estateId = "";
                submitParams.put("cid", "");
                submitParams.put("isCid", "");
                submitParams.put("he_name", "");
                areaText.setText("" + sectionName);
                areaLabelText.setText("區域");
                addressInput.setText("");
                addressInput.setEnabled(true);
                // For kinds "6" and "7" the locate icon and address rows stay hidden.
                if (!postKind.equals("6") && !postKind.equals("7")) {
                    locateIcon.setVisibility(View.VISIBLE);
                    addressLayout.setVisibility(View.VISIBLE);
                }
                areaBlockLayout.setVisibility(View.GONE);
                updateAddressDividerVisibility();
                longitude = 0;
                latitude = 0;
                submitParams.put("latitude", "");
                submitParams.put("longitude", "");
            }
        }
    }

    /**
     * Logs under a rent or sale category by postTypeId; other types log nothing.
     */
    private void trackEvent(String event) {
        if ("1".equals(postTypeId)) {
            EventTracker.trackEvent(this, "租屋", "rent", event);
        } else if ("2".equals(postTypeId)) {
            EventTracker.trackEvent(this, "售屋", "sale", event);
        }
    }

    /**
     * Reports entry to the stats endpoint with type=3 for rent and type=4 for sale, plus the user
     * id and the client time in milliseconds; other types report nothing.
     */
    private void trackEntry() {
        if ("1".equals(postTypeId)) {
            HttpRequestManager.getInstance().report(ApiUrls.STATS_URL + "&type=3&user_id="
                    + BaseApplication.getInstance().getUserInfo().getUserId() + "&client_time=" + System.currentTimeMillis());
        } else if ("2".equals(postTypeId)) {
            HttpRequestManager.getInstance().report(ApiUrls.STATS_URL + "&type=4&user_id="
                    + BaseApplication.getInstance().getUserInfo().getUserId() + "&client_time=" + System.currentTimeMillis());
        }
    }

    /**
     * Handles both the back arrow and the hardware back key. On the second page it returns to the
     * form page; on the form page it asks before leaving. Exceptions are ignored.
     */
    private void confirmExit() {
        // 返回键.
        try {
            // 在第二页时返回第一页
            if (publishPanel.getVisibility() == View.VISIBLE) {
                formPanel.setVisibility(View.VISIBLE);
                publishPanel.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.GONE);
            } else {
                final AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.hidden_order_leave))
                        .setMessage(getString(R.string.hidden_order_leave_tip))
                        .setPositiveButton(getString(R.string.hidden_order_leave_will), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Leaving with the revised header reopens the kind page with
                                // CLEAR_TOP, passing the listing type and ad id back, before this
                                // page finishes.
                                if (showHeadChange.equals("1")) {
                                    Intent intent = new Intent(context, HousePostKindActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("postTypeId", postTypeId);// 租售
                                    bundle.putString("agentAdId", agentAdId);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                                finish();
                                TransitionHelper.INSTANCE.finishTransition(context);
                            }
                        })
                        .setNegativeButton(getString(R.string.hidden_order_leave_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                        .create();
                dialog.show();
                // The dialog's buttons exist only after show(), which is why their colours are set
                // afterwards.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows the picked names and stores the picked ids; "price_add_2" is stored under "price_add",
     * so both rent-inclusion lists share one submit key.
     */
    private void setPostKeyResult(Bundle bundle, TextView resultText) {
        String key = JsonUtils.getString(bundle, "postKey");
        String id = JsonUtils.getString(bundle, "postKeyId");
        resultText.setText(JsonUtils.getString(bundle, "postKeyName"));
        if (key.equals("price_add_2")) {
            submitParams.put("price_add", "" + id);
        } else {
            submitParams.put("" + key, "" + id);
        }
    }

    /**
     * Type "2" switches the price wording to sale, hides rent-only rows and forces the toggles to
     * "2"; type "1" keeps the rent defaults and any other type changes nothing.
     */
    private void updateTypeUi() {
        if (postTypeId.equals("1")) {
            priceLabelText.setText("租金(元/月)");
            priceInput.setHint("請輸入租金");
        } else if (postTypeId.equals("2")) {
            priceLabelText.setText("售價(萬元)");
            priceInput.setHint("請輸入售價");
            priceAddLayout.setVisibility(View.GONE);
            depositLayout.setVisibility(View.GONE);
            petButton.setTag("2");
            applyTagStyle(petButton);
            cookButton.setTag("2");
            applyTagStyle(cookButton);
            subletButton.setTag("2");
            applyTagStyle(subletButton);
            toggleRowLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing unless the path has an item view. It walks every item view in albumViews,
     * labels the one keyed by the path "封面" and clears and hides the label on the other images.
     */
    private void updateCoverTag(String path) {
        if (!TextUtils.isEmpty(path) && albumViews.containsKey(path)) {

            Set<Map.Entry<String, View>> entrys = albumViews.entrySet();
            for (Iterator<Map.Entry<String, View>> it = entrys.iterator(); it.hasNext(); ) {
                Map.Entry<String, View> entry = it.next();
                if (entry != null) {
                    String key = entry.getKey();
                    View itemView = entry.getValue();
                    if (itemView != null) {
                        TextView tag = (TextView) itemView.findViewById(R.id.item_tag);
                        // Items labelled "影片" are skipped, so the video keeps its label whatever
                        // the cover is.
                        if (tag != null && !tag.getText().toString().equals("影片")) {
                            if (key.equals(path)) {
                                tag.setText("封面");
                                tag.setVisibility(View.VISIBLE);
                            } else {
                                tag.setText("");
                                tag.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Flips the tag between "1" and "2" and restyles the button; a tag other than "1" is treated
     * as off and becomes "1".
     */
    private void toggleTagButton(TextView button) {
        if (button.getTag().equals("1")) {
            button.setTag("2");
            button.setTextColor(Color.parseColor("#C8C8C8"));
            button.setBackgroundResource(R.drawable.btn_rounddisableborder_icon);
        } else {
            button.setTag("1");
            button.setTextColor(Color.parseColor("#F74C30"));
            button.setBackgroundResource(R.drawable.btn_rounddefaultborder_icon);
        }
    }

    /**
     * Renders the current tag without changing it; tag "1" looks on, and every other value, such
     * as an empty value loaded from the server, looks off.
     */
    private void applyTagStyle(TextView button) {
        if (button.getTag().equals("1")) {
            button.setTextColor(Color.parseColor("#F74C30"));
            button.setBackgroundResource(R.drawable.btn_rounddefaultborder_icon);
        } else {
            button.setTextColor(Color.parseColor("#C8C8C8"));
            button.setBackgroundResource(R.drawable.btn_rounddisableborder_icon);
        }
    }

    /**
     * The divider hides only when both the unit row and the 360 row are hidden.
     */
    private void updateAddressDividerVisibility() {
        if (areaBlockLayout.getVisibility() == View.GONE && observationLayout.getVisibility() == View.GONE) {
            dividerView.setVisibility(View.GONE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The three company rows show only for role "3"; an empty or other role hides them.
     */
    private void updateLinkRoleViews(String linkRoleId) {
        if (!TextUtils.isEmpty(linkRoleId) && linkRoleId.equals("3")) {
            linkRoleRow1.setVisibility(View.VISIBLE);
            linkRoleRow2.setVisibility(View.VISIBLE);
            linkRoleRow3.setVisibility(View.VISIBLE);
        } else {
            linkRoleRow1.setVisibility(View.GONE);
            linkRoleRow2.setVisibility(View.GONE);
            linkRoleRow3.setVisibility(View.GONE);
        }
    }

    /**
     * Started without a request code: the pick comes back as a broadcast handled by
     * SectionReceiver, not through onActivityResult.
     */
    private void openRegionPicker() {
        Intent intent = new Intent();
        intent.setClass(this, HousePostRegionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("postKey", "address");
        bundle.putString("type", postTypeId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * The estate pick returns under request code 1003 with the estate id, name, address and region
     * ids.
     */
    private void openCommunityPicker() {
        Intent intent = new Intent();
        intent.setClass(this, HousePostCommunityActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("postKey", "address");
        bundle.putString("type", postTypeId);
        bundle.putString("postKindId", postKind);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1003);
    }

    /**
     * Passes the selected contacts as "contact0" up to "contactN-1" plus "contact_count"; the
     * picker returns the same shape under request 1004.
     */
    private void openContactPicker() {
        Intent intent = new Intent(this, ContactChooseActivity.class);

        Bundle bundle = new Bundle();
        ContactItem contactItem = null;
        for (int i = 0; i < selectedContacts.size(); i++) {
            contactItem = selectedContacts.get(i);
            bundle.putSerializable("contact" + i, contactItem);
        }
        bundle.putInt("contact_count", selectedContacts.size());

        // Multiple selection is allowed when the links_support preference is "1" or the loaded
        // listing already had more than one checked contact.
        String linksSupport = CacheManager.getPrefs("hk591new").getString("links_support", "0");
        if (linksSupport.equals("1")) {
            bundle.putBoolean("multiple_selection", true);
        } else {
            if (multipleLinks) {
                bundle.putBoolean("multiple_selection", true);
            } else {
                bundle.putBoolean("multiple_selection", false);
            }
        }
        // The current publisher role is passed so the picker can show contacts for it.
        bundle.putString("role", JsonUtils.getString(submitParams, "linkrole"));
        intent.putExtras(bundle);
        startActivityForResult(intent, 1004);
    }

    /**
     * Passes the ids already chosen for the key so the picker opens with them checked. The two
     * house_eq variants read from "house_eq" and "price_add_2" reads from "price_add", the keys
     * their results are stored under.
     */
    private void openMultiPicker(String key, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, HousePostMultiActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("postKey", key);

        if (key.equals("house_eq_sale") || key.equals("house_eq_2")) {
            bundle.putString("postIds", JsonUtils.getString(submitParams, "house_eq"));
        } else if (key.equals("price_add_2")) {
            bundle.putString("postIds", JsonUtils.getString(submitParams, "price_add"));
        } else {
            bundle.putString("postIds", JsonUtils.getString(submitParams, key));
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the map with the current coordinates (0 and 0 when none are set) and, when an address
     * is typed, an address prefixed by its area: an area containing "海外" loses that word, any
     * other area becomes "香港". The pick returns under request 1005.
     */
    private void openMapLocation() {
        Intent intent = new Intent();
        intent.setClass(this, MapLocationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putDouble("longitude", longitude);
        bundle.putDouble("latitude", latitude);
        bundle.putString("post_type_id", postTypeId);
        bundle.putString("house_post_id", housePostId);
        String address = "" + addressInput.getText().toString();
        if (!TextUtils.isEmpty(address)) {
            String areaName = "" + areaText.getText().toString();
            if (areaName.contains("海外")) {
                areaName = areaName.replace("海外", "");
            } else {
                areaName = "香港";
            }
            bundle.putString("address", areaName + " " + address);
        }

        intent.putExtras(bundle);
        startActivityForResult(intent, 1005);
    }

    /**
     * Opens the media picker for one group with the current video path and the image paths of all
     * three groups, so the picker shows the full selection; its result replaces the selection
     * under the same request code.
     */
    private void openAlbum(int requestCode) {
        String selectVideoPath = "";
        if (coverAlbum != null) {
            selectVideoPath = coverAlbum.getPath();
        }

        List<Album> albumList = collectAlbums();
        ArrayList<String> selectPhotoPathList = new ArrayList<>();
        if (albumList != null && albumList.size() > 0) {
            for (int i = 0; i < albumList.size(); i++) {
                Album item = albumList.get(i);
                // Only image paths go into the photo list; the video travels separately as
                // select_video_path.
                if (item != null && !TextUtils.isEmpty(item.getPath()) && item.getType().equals("image")) {
                    selectPhotoPathList.add(item.getPath());
                }
            }
        }

        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        intent.setClass(this, PhotoAlbumActivity.class);
        bundle.putInt("request_code", requestCode);
        bundle.putString("select_video_path", selectVideoPath);
        bundle.putSerializable("select_photo_path_list", selectPhotoPathList);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the quick form in add mode with the same type, kind and ad id; REORDER_TO_FRONT brings
     * an existing instance forward instead of stacking a new one.
     */
    private void openQuicken() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(context, HousePublishQuickenActivity.class);
        bundle.putString("postTypeId", postTypeId);
        bundle.putString("agentAdId", agentAdId);
        bundle.putString("postKindId", postKind);
        bundle.putString("actionFlag", "add");
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Opens the unit picker with the estate and first block ids, the last chosen positions and the
     * lists it returned before; its result comes back under request 1006.
     */
    private void openUnitNumber() {
        Intent intent = new Intent();
        intent.setClass(this, UnitNumberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("block_id", "" + blockId);
        bundle.putString("community_id", "" + estateId);
        bundle.putInt("period_position", periodPosition);
        bundle.putInt("seat_number_position", seatNumberPosition);
        bundle.putInt("floor_position", floorPosition);
        bundle.putInt("seat_unit_position", seatUnitPosition);
        if (periodList != null) {
            bundle.putSerializable("period_list", (Serializable) periodList);
        }
        if (seatNumberList != null) {
            bundle.putSerializable("seat_number_list", (Serializable) seatNumberList);
        }
        if (seatNumberList != null) {
            bundle.putSerializable("floor_list", (Serializable) floorList);
        }
        if (seatUnitList != null) {
            bundle.putSerializable("seat_unit_list", (Serializable) seatUnitList);
        }

        intent.putExtras(bundle);
        startActivityForResult(intent, 1006);
    }

    /**
     * Opens the cover editor for images only; is_cover is set only for the main group, by
     * comparing the image path with the main adapter's cover path. The result returns under 1010
     * with the originating request code.
     */
    private void openCoverPhoto(Album album, int requestCode) {
        if (album != null && album.getType().equals("image")) {
            Intent intent = new Intent();
            intent.setClass(context, CoverPhotoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("album", album);
            bundle.putInt("request_code", requestCode);
            if (requestCode == 1000) {
                if (mainAlbumAdapter.getCoverPath().equals(album.getPath())) {
                    bundle.putBoolean("is_cover", true);
                } else {
                    bundle.putBoolean("is_cover", false);
                }
            }
            intent.putExtras(bundle);
            startActivityForResult(intent, 1010);
        }
    }

    /** The form on screen, whose photos the older album pickers count and list. */
    private static HousePublishActivity current;

    /** The paths of the photos the form on screen holds (none when no form is open). */
    public static List<String> getSelectedPaths() {
        List<String> paths = new ArrayList<>();
        if (current != null) {
            for (Album album : current.collectAlbums()) {
                if ("image".equals(album.getType())) {
                    paths.add(album.getPath());
                }
            }
        }
        return paths;
    }

    /**
     * Number of image paths in the form on screen; 0 when no form is open.
     */
    public static int getSelectedCount() {
        return getSelectedPaths().size();
    }

    /** The form on screen (null when none is open); the address-field listeners open their pickers from it. */
    public static HousePublishActivity getCurrent() {
        return current;
    }

    /** The kind of property the form on screen posts (null when no form is open). */
    public static String getCurrentPostKind() {
        return current != null ? current.postKind : null;
    }

    /**
     * Concatenates the adapters' albums in main, shop, office order; buildImagePaths and
     * getSelectedPaths rely on that order, and a null adapter adds nothing.
     */
    private List<Album> collectAlbums() {
        List<Album> albums = new ArrayList<>();
        if (mainAlbumAdapter != null) {
            albums.addAll(mainAlbumAdapter.getAlbums());
        }
        if (shopAlbumAdapter != null) {
            albums.addAll(shopAlbumAdapter.getAlbums());
        }
        if (officeAlbumAdapter != null) {
            albums.addAll(officeAlbumAdapter.getAlbums());
        }
        return albums;
    }

    /**
     * Tapping a thumbnail in albumContainer plays the video or opens the cover editor for an
     * image, with the group's request code.
     */
    private void onAlbumClick(Album album, int requestCode, View view) {
        if (album != null) {
            if (album.getType().equals("video")) { // 播放视频.
                playVideo(album);
            } else if (album.getType().equals("image")) { // 设置封面.
                openCoverPhoto(album, requestCode);
            }
        }
    }

    /**
     * Delete button of an item view in albumContainer. It removes the view, resets the video state
     * when the item is the video, shows the empty hint when no item view is left, then removes the
     * path from whichever group holds it and refreshes that adapter.
     */
    private void removeAlbumItem(LinearLayout container, View root, Album album, int requestCode, View button) {
        container.removeView(root);
        if (album.getType().equals("video")) {
            resetVideo();
            coverAlbum = null;
        }

        if (container.getChildCount() <= 0) {
            emptyAlbumHint.setVisibility(View.VISIBLE);
            albumContainerGroup.setVisibility(View.GONE);
        }

        String path = album.getPath();

        // The same path is checked against all three groups, and the album list is only pushed to
        // the adapter when the album itself was found.
        if (mainPaths.contains(path)) {
            mainPaths.remove(path);
            if (mainAlbums.contains(album)) {
                mainAlbums.remove(album);
                mainAlbumAdapter.setAlbums(mainAlbums);
            }
        }
        if (shopPaths.contains(path)) {
            shopPaths.remove(path);
            if (shopAlbums.contains(album)) {
                shopAlbums.remove(album);
                shopAlbumAdapter.setAlbums(shopAlbums);
            }
        }
        if (officePaths.contains(path)) {
            officePaths.remove(path);
            if (officeAlbums.contains(album)) {
                officeAlbums.remove(album);
                officeAlbumAdapter.setAlbums(officeAlbums);
            }
        }

        // Only the main group carries a cover, so the cover label is refreshed only for code 1000.
        if (requestCode == 1000) {
            updateCoverTag(mainAlbumAdapter.getCoverPath());
        }
    }

    /**
     * Dispatches taps from the form rows and buttons that registered `this`.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.input_district:
                // In region mode (locate icon shown) and for kinds "6" and "7" the district row
                // opens the region picker; otherwise it opens the estate picker.
                if (locateIcon.getVisibility() == View.VISIBLE || postKind.equals("6") || postKind.equals("7")) {
                    openRegionPicker();
                } else {
                    openCommunityPicker();
                }
                break;
            // The locate icon, shown only in region mode, switches to choosing an estate.
            case R.id.location_icon:
                openCommunityPicker();
                break;
            case R.id.map_location_icon:
                openMapLocation();
                break;
            case R.id.kind_layout:
                kindDialog.show();
                break;
            case R.id.floor_layout:// 幾樓
                floorDialog.show();
                break;
            case R.id.area_block_layout:
                openUnitNumber();
                break;
            case R.id.check_area_btn:
                // The area check flips between "1" and "0", and the icon, text and submitParams
                // follow.
                String checkTag = "" + areaCheckIcon.getTag();
                if (checkTag.equals("1")) {
                    areaCheckIcon.setTag("0");
                    areaCheckIcon.setImageResource(R.drawable.btn_storefrontunchecked);
                    areaCheckText.setText("未核實");
                    areaCheckText.setTextColor(Color.parseColor("#C8C8C8"));
                    submitParams.put("area_check", "0");
                } else {
                    areaCheckIcon.setTag("1");
                    areaCheckIcon.setImageResource(R.drawable.btn_storefront);
                    areaCheckText.setText("已核實");
                    areaCheckText.setTextColor(Color.parseColor("#333333"));
                    submitParams.put("area_check", "1");
                }
                break;
            case R.id.input_allfloor:// 全樓層數
                allFloorDialog.show();
                break;
            case R.id.position_layout:
                positionDialog.show();
                break;
            case R.id.rent_addition_layout:
                // Kind "1" uses the "price_add" list and other kinds "price_add_2";
                // setPostKeyResult stores both under "price_add".
                if (postKind.equals("1")) {
                    openMultiPicker("price_add", 1007);
                } else {
                    openMultiPicker("price_add_2", 1007);
                }
                break;
            case R.id.input_deposit_layout:
                depositDialog.show();
                break;
            case R.id.design_layout:
                designDialog.show();
                break;
            case R.id.view_layout:
                openMultiPicker("view", 1008);
                break;
            case R.id.house_eq_layout:
                // Kinds "2" and "3" use the "house_eq_2" list for rent and sale alike; other kinds
                // use "house_eq" for rent and "house_eq_sale" otherwise. All results land under
                // "house_eq" in the 1009 branch.
                if (postTypeId.equals("1")) {
                    if (postKind.equals("2") || postKind.equals("3")) {
                        openMultiPicker("house_eq_2", 1009);
                    } else {
                        openMultiPicker("house_eq", 1009);
                    }
                } else {
                    if (postKind.equals("2") || postKind.equals("3")) {
                        openMultiPicker("house_eq_2", 1009);
                    } else {
                        openMultiPicker("house_eq_sale", 1009);
                    }
                }
                break;
            // btn_save moves to the second page with the submit panel; btn_save2 moves back.
            case R.id.btn_save:
                formPanel.setVisibility(View.GONE);
                publishPanel.setVisibility(View.VISIBLE);
                bottomPanel.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_save2:
                formPanel.setVisibility(View.VISIBLE);
                publishPanel.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.GONE);
                break;
            case R.id.input_sublet:
                toggleTagButton(subletButton);
                break;
            case R.id.input_pet:
                toggleTagButton(petButton);
                break;
            case R.id.input_cook:
                toggleTagButton(cookButton);
                break;
            case R.id.translate_btn:
                fetchTranslatedTitle();
                break;
            case R.id.dropdown_btn:
                dropdownMenu.show(v);
                break;
            case R.id.toggle_english_btn:
                if (englishToggleText.getTag().equals("1")) {
                    englishToggleText.setTag("0");
                    englishToggleText.setText("新增英文");
                    englishLayout.setVisibility(View.GONE);
                } else {
                    englishToggleText.setTag("1");
                    englishToggleText.setText("取消英文");
                    englishLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.link_role_layout: // 刊登者身分
                linkRoleDialog.show();
                break;
            case R.id.show_contact_btn:
                openContactPicker();
                break;
            case R.id.room_layout:
                spaceDialog.show();
                break;
            // When logged out, an automatic login runs first and the form is submitted only if its
            // reply has status "1". The modify-mode tracking call runs at once, before that reply.
            case R.id.btn_submit:
                if (!BaseApplication.getInstance().isLoggedIn()) {
                    LoginManager.getInstance(context).autoLogin(new LoginManager.LoginCallback() {
                        @Override
                        public void onResult(String content) {
                            JSONObject json = JsonUtils.parseObject(content);
                            if (JsonUtils.optString(json, "status").equals("1")) {
                                submitHouse();
                                KeyboardUtils.hideFromView(context, v);
                            }
                        }
                    });
                } else {
                    submitHouse();
                    KeyboardUtils.hideFromView(this, v);
                }
                if (actionFlag.equals("mdy")) {
                    TrackerUtil.track("3");
                }
                break;// 提交事件
            case R.id.preset_btn:
                templateDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Only RESULT_OK results are handled; data is read without a null check. Each branch is keyed
     * by the request code the opener used.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            // Media picker results for the main (1000), shop (1001) and office (1002) groups
            // rebuild the item views from the returned video and images, videos first, then
            // redistribute the albums among the three groups.
            if (requestCode == 1000 || requestCode == 1001 || requestCode == 1002) {
                albumContainer.removeAllViews();
                albumViews.clear();
                List<Album> selectAlbums = new ArrayList<>();
                // When the picker returns no video, the video state is reset, which cancels a
                // running upload and deletes the uploaded copy on the server.
                if (bundle.containsKey("video_list")) {
                    List<Album> newData = (List<Album>) bundle.getSerializable("video_list");
                    if (newData != null && newData.size() > 0) {
                        emptyAlbumHint.setVisibility(View.GONE);
                        albumContainerGroup.setVisibility(View.VISIBLE);
                        Album album = newData.get(0);
                        // addAlbumView runs before coverAlbum is updated, so a video whose path
                        // differs from the previous one starts a fresh upload, while the same path
                        // only reattaches its progress ring.
                        addAlbumView(albumContainer, albumViews, album, requestCode);
                        coverAlbum = album;
                        selectAlbums.add(album);
                    } else {
                        resetVideo();
                        coverAlbum = null;
                    }
                } else {
                    resetVideo();
                    coverAlbum = null;
                }
                if (bundle.containsKey("image_list")) {
                    List<Album> newData = (List<Album>) bundle.getSerializable("image_list");
                    if (newData != null && newData.size() > 0) {
                        emptyAlbumHint.setVisibility(View.GONE);
                        albumContainerGroup.setVisibility(View.VISIBLE);
                        for (int i = 0; i < newData.size(); i++) {
                            Album album = newData.get(i);
                            addAlbumView(albumContainer, albumViews, album, requestCode);
                        }
                        selectAlbums.addAll(newData);
                    }
                }

                // 分類圖片.
                mainAlbums.clear();
                shopAlbums.clear();
                officeAlbums.clear();
                List<String> albumPaths1 = new ArrayList<>();
                List<String> albumPaths2 = new ArrayList<>();
                List<String> albumPaths3 = new ArrayList<>();
                if (requestCode == 1000) {
                    for (int i = 0; i < selectAlbums.size(); i++) {
                        Album album = selectAlbums.get(i);
                        String path = album.getPath();
                        if (shopPaths.contains(path)) {
                            albumPaths2.add(path);
                            shopAlbums.add(album);
                        } else if (officePaths.contains(path)) {
                            albumPaths3.add(path);
                            officeAlbums.add(album);
                        } else {
                            albumPaths1.add(path);
                            mainAlbums.add(album);
                        }
                    }
                } else if (requestCode == 1001) {
                    for (int i = 0; i < selectAlbums.size(); i++) {
                        Album album = selectAlbums.get(i);
                        String path = album.getPath();
                        if (mainPaths.contains(path)) {
                            albumPaths1.add(path);
                            mainAlbums.add(album);
                        } else if (officePaths.contains(path)) {
                            albumPaths3.add(path);
                            officeAlbums.add(album);
                        } else {
                            albumPaths2.add(path);
                            shopAlbums.add(album);
                        }
                    }
                } else if (requestCode == 1002) {
                    for (int i = 0; i < selectAlbums.size(); i++) {
                        Album album = selectAlbums.get(i);
                        String path = album.getPath();
                        if (mainPaths.contains(path)) {
                            albumPaths1.add(path);
                            mainAlbums.add(album);
                        } else if (shopPaths.contains(path)) {
                            albumPaths2.add(path);
                            shopAlbums.add(album);
                        } else {
                            albumPaths3.add(path);
                            officeAlbums.add(album);
                        }
                    }
                }

                // The path lists are rebuilt from the redistribution, so a path the picker did not
                // return leaves its group.
                mainPaths.clear();
                mainPaths.addAll(albumPaths1);
                shopPaths.clear();
                shopPaths.addAll(albumPaths2);
                officePaths.clear();
                officePaths.addAll(albumPaths3);

                mainAlbumAdapter.setAlbums(mainAlbums);
                // The main adapter recomputes its cover after the new albums are set, and the
                // cover label follows.
                mainAlbumAdapter.refreshCover();
                updateCoverTag(mainAlbumAdapter.getCoverPath());
                shopAlbumAdapter.setAlbums(shopAlbums);
                officeAlbumAdapter.setAlbums(officeAlbums);
            } else if (requestCode == 1003) {
                JsonUtils.getString(bundle, "postKey");
                String estateId = JsonUtils.getString(bundle, "postKeyId");
                this.estateId = estateId;
                String estateName = JsonUtils.getString(bundle, "postKeyName");
                String regionId = JsonUtils.getString(bundle, "regionId");
                String sectionId = JsonUtils.getString(bundle, "sectionId");
                String streetId = JsonUtils.getString(bundle, "streetId");
                String address = JsonUtils.getString(bundle, "postKeyAddress");
                submitParams.put("rid", "" + regionId);
                submitParams.put("did", "" + sectionId);
                submitParams.put("streetid", "" + streetId);
                submitParams.put("cid", "" + estateId);
                submitParams.put("isCid", "1");
                submitParams.put("he_name", "" + estateName);
                areaText.setText("" + estateName);
                areaLabelText.setText("屋苑");
                addressInput.setText(address);
                // The locked address field is skipped by the focus listener, so only the estate's
                // address is geocoded.
                addressInput.setEnabled(false);
                locateIcon.setVisibility(View.GONE);
                addressLayout.setVisibility(View.GONE);
                areaBlockLayout.setVisibility(View.VISIBLE);
                updateAddressDividerVisibility();

                // 載入期座層單的選項
                loadEstateInfo(estateId);

                // geocodeAddress turns an estate name without "海外" into "香港", so the estate
                // address is geocoded within that area.
                geocodeAddress(estateName, address);
            } else if (requestCode == 1004) {
                try {
                    int contactCount = JsonUtils.getIntOrDefault(bundle, "contact_count", 0);
                    if (contactCount > 0) {
                        selectedContacts.clear();
                        agent1NameText.setText("");
                        agent2NameText.setText("");
                        agent3NameText.setText("");
                        setSectionVisible(2, false);
                        setSectionVisible(3, false);
                        // Builds linkmanData as a JSON array string with the same fields as the
                        // server's agentList, check set to "1" for each picked contact.
                        StringBuffer linkmanBuffer = new StringBuffer();
                        linkmanBuffer.append("[");
                        ContactItem contactItem = null;
                        for (int i = 0; i < contactCount; i++) {
                            if (bundle.containsKey("contact" + i)) {
                                contactItem = (ContactItem) bundle.getSerializable("contact" + i);
                            } else {
                                contactItem = null;
                            }
                            if (contactItem != null) {
                                contactItem.setChecked(true);
                                selectedContacts.add(contactItem);

                                // 隐藏电话时显示邮箱.
                                String agentNameAndMobile = contactItem.getAgentName() + "  /  " + contactItem.getMobile();
                                // A contact with hide_mobile "1" shows the email after the name
                                // instead of the mobile.
                                if (!TextUtils.isEmpty(contactItem.getHideMobile()) && contactItem.getHideMobile().equals("1")) {
                                    agentNameAndMobile = contactItem.getAgentName() + "  /  " + contactItem.getEmail();
                                }

                                // A comma precedes a contact's object whenever its index is above
                                // 0.
                                if (i > 0) {
                                    linkmanBuffer.append(",");
                                }
                                // The index picks the slot: 0 fills the main agent and company
                                // rows, 1 and 2 fill and show sections two and three. Contacts
                                // beyond the third go into linkmanData but into no row.
                                switch (i) {
                                    case 0:
                                        agent1NameText.setText(agentNameAndMobile);
                                        setTextOrPending(agentNum1Text, contactItem.getAgentNum());
                                        setTextOrPending(companyNameText, contactItem.getCompanyName());
                                        setTextOrPending(companyNumText, contactItem.getCompanyNum());
                                        setTextOrPending(companyAddressText, contactItem.getCompanyAddress());
                                        break;
                                    case 1:
                                        agent2NameText.setText(agentNameAndMobile);
                                        setTextOrPending(agentNum2Text, contactItem.getAgentNum());
                                        setTextOrPending(agent2CompanyNameText, contactItem.getCompanyName());
                                        setTextOrPending(agent2CompanyNumText, contactItem.getCompanyNum());
                                        setTextOrPending(agent2CompanyAddressText, contactItem.getCompanyAddress());
                                        setSectionVisible(2, true);
                                        break;
                                    case 2:
                                        agent3NameText.setText(agentNameAndMobile);
                                        setTextOrPending(agentNum3Text, contactItem.getAgentNum());
                                        setTextOrPending(agent3CompanyNameText, contactItem.getCompanyName());
                                        setTextOrPending(agent3CompanyNumText, contactItem.getCompanyNum());
                                        setTextOrPending(agent3CompanyAddressText, contactItem.getCompanyAddress());
                                        setSectionVisible(3, true);
                                        break;
                                    default:
                                        break;
                                }
                                linkmanBuffer.append("{" + "\"id\":\"" + contactItem.getId() + "\","
                                        + "\"agent_name\":\"" + contactItem.getAgentName() + "\"," + "\"sex\":\""
                                        + contactItem.getSex() + "\"," + "\"mobile\":\"" + contactItem.getMobile() + "\","
                                        + "\"email\":\"" + contactItem.getEmail() + "\"," + "\"whatsapp\":\""
                                        + contactItem.getWhatsapp() + "\"," + "\"check\":\"" + "1" + "\"," +
                                        "\"agent_num\":\"" + contactItem.getAgentNum() + "\"," +
                                        "\"company_name\":\"" + contactItem.getCompanyName() + "\"," +
                                        "\"company_num\":\"" + contactItem.getCompanyNum() + "\"," +
                                        "\"company_address\":\"" + contactItem.getCompanyAddress() + "\"," +
                                        "\"hide_mobile\":\"" + contactItem.getHideMobile() + "\"" + "}");
                            }
                        }
                        linkmanBuffer.append("]");
                        submitParams.put("linkmanData", linkmanBuffer.toString());
                    }
                } catch (Exception e) {
                }
            } else if (requestCode == 1005) {
                longitude = JsonUtils.getDouble(bundle, "longitude");
                latitude = JsonUtils.getDouble(bundle, "latitude");
                submitParams.put("longitude", "" + longitude);
                submitParams.put("latitude", "" + latitude);
            } else if (requestCode == 1006) {
                String addressUnit = JsonUtils.getString(bundle, "name");
                periodText.setText(addressUnit);

                String buildingAge = JsonUtils.getString(bundle, "building_age");
                String allFloor = JsonUtils.getString(bundle, "all_floor");

                String useArea = JsonUtils.getString(bundle, "use_area");
                String buildArea = JsonUtils.getString(bundle, "build_area");
                if (!TextUtils.isEmpty(buildingAge)) {
                    ageInput.setText(buildingAge);
                }
                // An all_floor of "30" becomes "共30層", and setFloorCount narrows the floor dialog
                // to match before the all-floor dialog is set to that value.
                if (!TextUtils.isEmpty(allFloor)) {
                    String allFloorName = "共" + allFloor + "層";
                    setFloorCount(allFloorName, allFloor);
                    allFloorDialog.setSelected(allFloor);
                }
                if (!TextUtils.isEmpty(useArea)) {
                    useAreaInput.setText(useArea);
                }
                if (!TextUtils.isEmpty(buildArea)) {
                    buildAreaInput.setText(buildArea);
                }

                // The positions and lists are kept for the next openUnitNumber; a missing list
                // becomes an empty list.
                periodPosition = JsonUtils.getInt(bundle, "period_position");
                seatNumberPosition = JsonUtils.getInt(bundle, "seat_number_position");
                floorPosition = JsonUtils.getInt(bundle, "floor_position");
                seatUnitPosition = JsonUtils.getInt(bundle, "seat_unit_position");

                if (bundle.containsKey("period_list")) {
                    periodList = (List<Map<String, String>>) bundle.getSerializable("period_list");
                } else {
                    periodList = new ArrayList<Map<String, String>>();
                }

                if (bundle.containsKey("seat_number_list")) {
                    seatNumberList = (List<Map<String, String>>) bundle.getSerializable("seat_number_list");
                } else {
                    seatNumberList = new ArrayList<Map<String, String>>();
                }

                if (bundle.containsKey("floor_list")) {
                    floorList = (List<Map<String, String>>) bundle.getSerializable("floor_list");
                } else {
                    floorList = new ArrayList<Map<String, String>>();
                }

                if (bundle.containsKey("seat_unit_list")) {
                    seatUnitList = (List<Map<String, String>>) bundle.getSerializable("seat_unit_list");
                } else {
                    seatUnitList = new ArrayList<Map<String, String>>();
                }
            } else if (requestCode == 1007) {
                setPostKeyResult(bundle, priceAddText);
            } else if (requestCode == 1008) {
                setPostKeyResult(bundle, viewText);
            } else if (requestCode == 1009) {
                String id = JsonUtils.getString(bundle, "postKeyId");
                String name = JsonUtils.getString(bundle, "postKeyName");
                houseEqText.setText(name);
                submitParams.put("house_eq", "" + id);
            } else if (requestCode == 1010) {
                int request = JsonUtils.getInt(bundle, "request_code");
                String path = JsonUtils.getString(bundle, "path");
                boolean isCover = JsonUtils.getBoolean(bundle, "is_cover");
                if (request == 1000) {
                    if (isCover) {
                        mainAlbumAdapter.setCoverPath(path);
                        updateCoverTag(mainAlbumAdapter.getCoverPath());
                    }
                }
            }
        }
    }

    /**
     * setIntent keeps getIntent current, but init does not run again, so the new extras do not
     * rebuild the form.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        KeyboardUtils.hide(this);
    }

    /**
     * Each resume hides the keyboard, tries a silent login when logged out, and fetches a trace
     * code when tracing is on and a refresh is due.
     */
    @Override
    protected void onResume() {
        super.onResume();
        KeyboardUtils.hide(this);
        if (!BaseApplication.getInstance().isLoggedIn()) {
            LoginManager.getInstance(context).autoLogin(null);
        }
        if (traceEnabled && shouldRefreshTrace) {
            shouldRefreshTrace = false;
            fetchTraceCode();
        }
    }

    /**
     * Clears the static current field only while it still points here, so a newer form that has
     * replaced it keeps it. Unregisters the receiver, dismisses dialogs, cancels the video upload
     * and clears the upload record.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (current == this) {
            current = null;
        }
        if (sectionReceiver != null) {
            unregisterReceiver(sectionReceiver);
            sectionReceiver = null;
        }
        dismissProgress();
        if (dropdownMenu != null) {
            dropdownMenu.dismiss();
        }
        if (videoUploader != null) {
            videoUploader.cancel();
        }
        MediaUtils.clearRecord(uploadTag, "video");
        uploadTag = "";
    }

    /**
     * The back key is consumed on both press and release, and confirmExit runs only on the first
     * press, so holding the key asks once.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                this.confirmExit();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Any touch down closes the dropdown menu before the event reaches the views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && dropdownMenu != null) {// 点击任意点隐藏下拉菜单
            dropdownMenu.dismiss();
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * The permission callback and the section receiver are set up here; the receiver is
     * unregistered in onDestroy.
     */
    private void initReceivers() {
        setPermissionCallback(new PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                // A grant may arrive under the request code or under the settings code, which
                // checkStoragePermission sets to the request code plus 100. Example: 1101 - 100 =
                // 1001 opens the shop picker.
                if (requestCode == 1000 || requestCode - 100 == 1000) {
                    openAlbum(1000);
                } else if (requestCode == 1001 || requestCode - 100 == 1001) {
                    openAlbum(1001);
                } else if (requestCode == 1002 || requestCode - 100 == 1002) {
                    openAlbum(1002);
                }
            }

            @Override
            public void onNeverAskAgain(int requestCode, String... permission) {
                showPermissionDialog();
            }

            @Override
            public void onDenied(int requestCode, String... permission) {
            }
        });

        sectionReceiver = new SectionReceiver();
        IntentFilter intentFilter = new IntentFilter(HousePostSectionActivity.ACTION_SECTION_SELECTED);
        registerReceiver(sectionReceiver, intentFilter);
    }

    /**
     * Offers to open the app's system settings page; failures to start it are ignored.
     */
    private void showPermissionDialog() {
        new AlertDialog.Builder(this).setMessage("上傳相片功能需要“存儲裝置”的權限，您可以在設置中啟用該權限，是否前往應用程式設定頁面？")
                .setPositiveButton("前往設置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                }).setNegativeButton("取消", null).create().show();
    }

    /**
     * Below Marshmallow permissions are granted at install, so the picker opens directly.
     * Otherwise a missing grant is requested with the request code and the request code plus 100
     * for the settings path, and initReceivers' callback opens the picker on grant.
     */
    private void checkStoragePermission(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                setRequestCode(requestCode);
                setSettingRequestCode(requestCode + 100);
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                openAlbum(requestCode);
            }
        } else {
            openAlbum(requestCode);
        }
    }

    /**
     * Inflates one item view, loads its thumbnail, wires tap and delete, appends it to the
     * container and records it under the album's path. A null album adds nothing.
     */
    private void addAlbumView(LinearLayout container, HashMap<String, View> itemViews, final Album album, final int requestCode) {
        if (album != null) {
            final View root = LayoutInflater.from(this).inflate(R.layout.house_publish_album_item, null);

            ImageView thumbIcon = (ImageView) root.findViewById(R.id.image_view);
            final ImageView button = (ImageView) root.findViewById(R.id.delete_btn);

            RoundProgress progressBar = (RoundProgress) root.findViewById(R.id.item_progress);
            progressBar.setVisibility(View.GONE);

            TextView videoTag = (TextView) root.findViewById(R.id.item_tag);
            // Video items get a styled progress ring and a "影片" label, which updateCoverTag uses
            // to leave them alone.
            if (album.getType().equals("video")) {
                progressBar.setShowText(true);
                progressBar.setTextSize(getResources().getDimension(R.dimen.dp19));
                progressBar.setTextColor(Color.parseColor("#ff8000"));
                progressBar.setArcColor(Color.parseColor("#ff8000"));
                progressBar.setInsideColor(Color.parseColor("#ffffff"));
                progressBar.setOuterColor(Color.parseColor("#ffffff"));
                progressBar.setDistance(getResources().getDimension(R.dimen.dp23));

                videoTag.setText("影片");
                videoTag.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(album.getPath())) {
                    // A video is new when no cover album is set or its path differs from the cover
                    // album's path.
                    boolean isChangeCover = false;
                    if (coverAlbum != null) {
                        if (!("" + coverAlbum.getPath()).equals(album.getPath())) {
                            isChangeCover = true;
                        }
                    } else {
                        isChangeCover = true;
                    }

                    if (isChangeCover) {
                        // 新選的本地視頻開始上傳
                        if (!TextUtils.isEmpty(album.getPath()) && !album.getPath().startsWith("http")) {
                            progressBar.setVisibility(View.VISIBLE);
                            uploadProgress = progressBar;
                            checkVideo(album);
                        }
                    } else {
                        // For the same video, the new ring becomes the upload ring and is visible
                        // only while the upload runs, so rebuilding the views keeps the progress
                        // on screen.
                        if (!TextUtils.isEmpty(album.getPath()) && !album.getPath().startsWith("http")) {
                            progressBar.setVisibility(videoUploading ? View.VISIBLE : View.GONE);
                            uploadProgress = progressBar;
                        }
                    }
                }
            } else if (album.getType().equals("image")) {
                videoTag.setText("");
                videoTag.setVisibility(View.GONE);
            }

            if (album.getType().equals("video")) {
                ImageLoader.getInstance().load(
                        album.getUri(),
                        album.getPath(),
                        "video",
                        thumbIcon,
                        (int) BaseApplication.getInstance().getResources().getDimension(R.dimen.dv163), R.drawable.image_broken_variant);
            } else if (album.getType().equals("image")) {
                ImageLoader.getInstance().load(
                        album.getUri(),
                        album.getPath(),
                        "image",
                        thumbIcon,
                        (int) BaseApplication.getInstance().getResources().getDimension(R.dimen.dv163), R.drawable.image_broken_variant);
            }

            // The listeners capture album and request code, so a rebuilt view acts on the same
            // album and group.
            thumbIcon.setOnClickListener(view -> onAlbumClick(album, requestCode, view));
            button.setOnClickListener(view -> removeAlbumItem(container, root, album, requestCode, view));

            container.addView(root);
            itemViews.put(album.getPath(), root);
        }
    }

    /**
     * Removes the item view recorded for the album's path, shows the empty hint when no item view
     * is left and refreshes the cover label for the main group. Exceptions are ignored.
     */
    private void removeAlbumView(LinearLayout container, HashMap<String, View> itemViews, final Album album, int requestCode) {
        try {
            if (itemViews != null && album != null && container != null) {
                if (itemViews.containsKey(album.getPath())) {
                    View itemView = itemViews.get(album.getPath());
                    if (itemView != null) {
                        container.removeView(itemView);
                    }
                }
                if (container.getChildCount() <= 0) {
                    emptyAlbumHint.setVisibility(View.VISIBLE);
                    albumContainerGroup.setVisibility(View.GONE);
                }
            }
            if (requestCode == 1000) {
                updateCoverTag(mainAlbumAdapter.getCoverPath());
            }
        } catch (Exception e) {
        }
    }

    /**
     * 获取上传地址后开始上传视频.
     */
    final void uploadVideo(final Uri uri, long videoLen) {
        // Stores the uri and size, then asks the server for an upload link sized to the video. A
        // status "1" reply with a link marks uploadSuccess false and starts VideoUploader; any
        // other reply reports failure through onVideoUploadFinished(false).
        this.videoUri = uri;
        this.videoSize = videoLen;
        String url = ApiUrls.VIDEO_UPLOAD_LINK_URL + "&video_size=" + videoSize + "&is_qrcode_upload=0";
        HttpRequestManager.getInstance().get(url, new ResponseCallback() {
            @Override
            public void onResponse(String content) {
                if (!TextUtils.isEmpty(content)) {
                    JSONObject json = JsonUtils.parseObject(content);
                    String status = JsonUtils.optString(json, "status");
                    if (status.equals("1")) {
                        JSONObject data = JsonUtils.optObject(json, "data");
                        JSONObject videoInfo = JsonUtils.optObject(data, "video_info");
                        // Kept so resetVideo can ask for the remote copy's deletion and
                        // uploadVideoInfo can query it after the upload.
                        vimeoVideoId = JsonUtils.optString(videoInfo, "vimeo_video_id");
                        String uploadUrl = JsonUtils.optString(videoInfo, "upload_link");
                        if (!TextUtils.isEmpty(uploadUrl)) {
                            uploadSuccess = false;
                            videoUploader.upload(uri, uploadUrl);
                        } else {
                            onVideoUploadFinished(false);
                        }
                    } else {
                        onVideoUploadFinished(false);
                    }
                } else {
                    onVideoUploadFinished(false);
                }
            }
        });
    }

    /**
     * 修改时读取房屋信息.
     */
    private void loadHouseDetail(House item) {
        // Modify mode only. Without a network connection it shows an error and the form keeps its
        // defaults. The reply's "files" object holds most fields as objects with "value" and
        // "name", read through getJsonValue and getJsonName, and each field is written to both the
        // view and submitParams.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showMessage(getResources().getString(R.string.hidden_network_error));
            return;
        }

        if (item != null) {
            String url = ApiUrls.HOUSE_DETAIL_URL + "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken()
                    + "&houseId=" + item.getHouseId() + "&type=" + item.getType() + "&post_id=" + item.getPostId();
            HttpRequestManager.getInstance().get(url, new ResponseCallback() {
                @Override
                public void onResponse(String content) {
                    if (!TextUtils.isEmpty(content)) {
                        JSONObject json = JsonUtils.parseObject(content);
                        String status = JsonUtils.optString(json, "status");
                        if (status.equals("1")) {
                            JSONObject data = JsonUtils.optObject(json, "data");
                            JSONObject files = JsonUtils.optObject(data, "files");

                            JSONObject videoInfo = JsonUtils.optObject(files, "video_info");

                            // 清除所有图片内容.
                            albumContainer.removeAllViews();
                            mainPaths.clear();
                            mainAlbums.clear();
                            shopPaths.clear();
                            shopAlbums.clear();
                            officePaths.clear();
                            officeAlbums.clear();
                            // A server video is shown by its thumbnail URL; since that path starts
                            // with http, addAlbumView starts no upload, and coverAlbum is set
                            // afterwards.
                            if (videoInfo != null) {
                                videoId = JsonUtils.optString(videoInfo, "video_id");
                                videoIframeUrl = JsonUtils.optString(videoInfo, "iframe_url");
                                videoThumbnail = JsonUtils.optString(videoInfo, "thumbnail");

                                emptyAlbumHint.setVisibility(View.GONE);
                                albumContainerGroup.setVisibility(View.VISIBLE);

                                Album album = new Album();
                                album.setPath(videoThumbnail);
                                album.setType("video");
                                addAlbumView(albumContainer, albumViews, album, 1000);
                                coverAlbum = album;

                                mainAlbums.add(album);
                                mainPaths.add(videoThumbnail);
                            }

                            // Photo arrays "1", "2" and "3" fill the main, shop and office groups
                            // under codes 1000, 1001 and 1002.
                            JSONObject thumbPhotos = JsonUtils.optObject(JsonUtils.optObject(files, "photos"), "thumbphoto");
                            if (thumbPhotos != null) {
                                boolean hasAlbum = false;

                                JSONArray typeArray1 = JsonUtils.optArray(thumbPhotos, "1");
                                if (typeArray1 != null && typeArray1.length() > 0) {
                                    for (int i = 0; i < typeArray1.length(); i++) {
                                        String path = JsonUtils.getArrayString(typeArray1, i);
                                        Album album = new Album();
                                        album.setType("image");
                                        album.setPath(path);
                                        mainPaths.add(path);
                                        mainAlbums.add(album);
                                        addAlbumView(albumContainer, albumViews, album, 1000);
                                    }
                                    hasAlbum = true;
                                }

                                JSONArray typeArray2 = JsonUtils.optArray(thumbPhotos, "2");
                                if (typeArray2 != null && typeArray2.length() > 0) {
                                    for (int i = 0; i < typeArray2.length(); i++) {
                                        String path = JsonUtils.getArrayString(typeArray2, i);
                                        Album album = new Album();
                                        album.setType("image");
                                        album.setPath(path);
                                        shopPaths.add(path);
                                        shopAlbums.add(album);
                                        addAlbumView(albumContainer, albumViews, album, 1001);
                                    }
                                    hasAlbum = true;
                                }

                                JSONArray typeArray3 = JsonUtils.optArray(thumbPhotos, "3");
                                if (typeArray3 != null && typeArray3.length() > 0) {
                                    for (int i = 0; i < typeArray3.length(); i++) {
                                        String path = JsonUtils.getArrayString(typeArray3, i);
                                        Album album = new Album();
                                        album.setType("image");
                                        album.setPath(path);
                                        officePaths.add(path);
                                        officeAlbums.add(album);
                                        addAlbumView(albumContainer, albumViews, album, 1002);
                                    }
                                    hasAlbum = true;
                                }

                                if (hasAlbum) {
                                    emptyAlbumHint.setVisibility(View.GONE);
                                    albumContainerGroup.setVisibility(View.VISIBLE);
                                }
                            }

                            mainAlbumAdapter.setAlbums(mainAlbums);
                            shopAlbumAdapter.setAlbums(shopAlbums);
                            officeAlbumAdapter.setAlbums(officeAlbums);

                            // The cover is set after the adapters hold their albums, so the label
                            // can find its item view.
                            String coverPath = getJsonValue(files, "coverpath");
                            mainAlbumAdapter.setCoverPath(coverPath);
                            updateCoverTag(coverPath);

                            kindText.setText(getJsonName(files, "kind"));

                            // The kind value is stored under the key used by the kind picker for
                            // this postKind.
                            String kind = getJsonValue(files, "kind");
                            if (postKind.equals("4")) {
                                submitParams.put("shop_kind", kind);
                            } else if (postKind.equals("5")) {
                                submitParams.put("parking_type", kind);
                            } else {
                                submitParams.put("kind", kind);
                            }

                            // The kind, position, deposit, design and role pickers are restored by
                            // displayed name; the floor pickers below are restored by value.
                            kindDialog.setSelected(kindText.getText().toString());

                            // 地址.
                            String areaId = getJsonValue(files, "area_id");
                            String districtId = getJsonValue(files, "district_id");
                            // Without area and district ids the listing is estate-based: the
                            // estate id and name are stored with isCid "1" and the address is
                            // locked. Otherwise the region ids and names are used and the address
                            // stays editable.
                            if (TextUtils.isEmpty(areaId) && TextUtils.isEmpty(districtId)) {
                                String estateId = getJsonValue(files, "cid");
                                String estateName = getJsonName(files, "cid");
                                submitParams.put("rid", "");
                                submitParams.put("did", "");
                                submitParams.put("streetid", "");
                                HousePublishActivity.this.estateId = estateId;
                                submitParams.put("cid", estateId);
                                submitParams.put("isCid", "1");
                                submitParams.put("he_name", "" + estateName);
                                areaText.setText("" + estateName);
                                areaLabelText.setText("屋苑");
                                addressInput.setEnabled(false);
                                locateIcon.setVisibility(View.GONE);
                                addressLayout.setVisibility(View.GONE);
                                areaBlockLayout.setVisibility(View.GONE);
                                updateAddressDividerVisibility();
                                // The estate's unit options are loaded, and the reply may fill an
                                // empty floor count or age.
                                loadEstateInfo(estateId);
                            } else {
                                submitParams.put("rid", areaId);
                                submitParams.put("did", districtId);
                                submitParams.put("streetid", "");
                                estateId = "";
                                String estateName = getJsonName(files, "cid");
                                submitParams.put("cid", "");
                                submitParams.put("isCid", "");
                                submitParams.put("he_name", "" + estateName);
                                heNameInput.setText("" + estateName);
                                String name = getJsonName(files, "area_id");
                                name += getJsonName(files, "district_id");
                                areaText.setText(name);
                                areaLabelText.setText("區域");
                                addressInput.setEnabled(true);
                                if (!postKind.equals("6") && !postKind.equals("7")) {
                                    locateIcon.setVisibility(View.VISIBLE);
                                    addressLayout.setVisibility(View.VISIBLE);
                                }
                                areaBlockLayout.setVisibility(View.GONE);
                                updateAddressDividerVisibility();
                            }

                            addressInput.setText(getJsonValue(files, "address"));
                            propertyNumInput.setText(getJsonValue(files, "property_num"));
                            String latitudeValue = getJsonValue(files, "latitude");
                            String longitudeValue = getJsonValue(files, "longitude");
                            if (!TextUtils.isEmpty(latitudeValue) && !TextUtils.isEmpty(longitudeValue)) {
                                try {
                                    // A value with a minus sign is parsed without it and negated:
                                    // "-22.3" gives 22.3 - 44.6 = -22.3. Parse errors leave the
                                    // coordinates unchanged.
                                    if (latitudeValue.contains("-")) {
                                        latitudeValue = latitudeValue.replace("-", "");
                                        double value = Double.parseDouble(latitudeValue);
                                        latitude = value - (value * 2);
                                    } else {
                                        latitude = Double.parseDouble(latitudeValue);
                                    }

                                    if (longitudeValue.contains("-")) {
                                        longitudeValue = longitudeValue.replace("-", "");
                                        double value = Double.parseDouble(longitudeValue);
                                        longitude = value - (value * 2);
                                    } else {
                                        longitude = Double.parseDouble(longitudeValue);
                                    }

                                    submitParams.put("latitude", "" + latitude);
                                    submitParams.put("longitude", "" + longitude);
                                } catch (Exception e) {
                                }
                            }

                            String roomReValue = getJsonValue(files, "room");
                            String roomReName = getJsonName(files, "room");
                            String hallReValue = getJsonValue(files, "hall");
                            String hallReName = getJsonName(files, "hall");
                            String isOpenValue = getJsonValue(files, "is_open");
                            String isOpenName = getJsonName(files, "is_open");
                            // is_open "1" shows the open-plan name and selects it in the dialog;
                            // otherwise the text is room value, room name, hall value and hall
                            // name in that order.
                            if (!TextUtils.isEmpty(isOpenValue) && isOpenValue.equals("1")) {
                                roomText.setText(isOpenName);
                                spaceDialog.selectOpen();
                            } else {
                                roomText.setText(roomReValue + roomReName + hallReValue + hallReName);
                                spaceDialog.setSelected(roomReValue, hallReValue, "");
                            }
                            submitParams.put("room", roomReValue);
                            submitParams.put("hall", hallReValue);
                            submitParams.put("is_open", isOpenValue);

                            useAreaInput.setText(getJsonValue(files, "use_area"));
                            buildAreaInput.setText(getJsonValue(files, "build_area"));
                            if (postKind.equals("6")) {
                                landAreaInput.setText(getJsonValue(files, "land_area"));
                            }

                            // A value of "0" shows the area as unverified; any other value shows
                            // it as verified.
                            String areaCheckValue = getJsonValue(files, "area_check");
                            if (areaCheckValue.equals("0")) {
                                areaCheckIcon.setTag("0");
                                areaCheckIcon.setImageResource(R.drawable.btn_storefrontunchecked);
                                areaCheckText.setText("未核實");
                                areaCheckText.setTextColor(Color.parseColor("#C8C8C8"));
                            } else {
                                areaCheckIcon.setTag("1");
                                areaCheckIcon.setImageResource(R.drawable.btn_storefront);
                                areaCheckText.setText("已核實");
                                areaCheckText.setTextColor(Color.parseColor("#333333"));
                            }

                            // The floor name is looked up by value in the full floor list; an
                            // unmatched value leaves it empty.
                            String floorValue = getJsonValue(files, "floor");
                            String allFloorValue = getJsonValue(files, "allfloor");
                            String floorName = "";
                            if (floorOptions != null && floorOptions.size() > 0) {
                                for (int i = 0; i < floorOptions.size(); i++) {
                                    Map<String, String> option = floorOptions.get(i);
                                    String itemValue = JsonUtils.getString(option, "value");
                                    if (!TextUtils.isEmpty(itemValue) && itemValue.equals(floorValue)) {
                                        floorName = JsonUtils.getString(option, "name");
                                        break;
                                    }
                                }
                            }
                            // The floor is applied first, narrowing the all-floor dialog, then the
                            // floor count, narrowing the floor dialog.
                            setFloorName(floorName, floorValue);

                            if (!TextUtils.isEmpty(allFloorValue)) {
                                String allFloorName = "共" + allFloorValue + "層";
                                allFloorText.setText(allFloorName);
                                setFloorCount(allFloorName, allFloorValue);
                            }

                            floorText.setText(floorName);

                            submitParams.put("floor", floorValue);
                            submitParams.put("allfloor", allFloorValue);

                            floorDialog.setSelected(floorValue);
                            allFloorDialog.setSelected(allFloorValue);

                            submitParams.put("position", getJsonValue(files, "position"));
                            positionText.setText(getJsonName(files, "position"));
                            positionDialog.setSelected(positionText.getText().toString());

                            ageInput.setText(getJsonValue(files, "age"));
                            priceInput.setText(getJsonValue(files, "price"));

                            priceAddText.setText(getJsonName(files, "price_add"));
                            submitParams.put("price_add", getJsonValue(files, "price_add"));

                            submitParams.put("deposit_s", getJsonValue(files, "deposit_s"));
                            depositText.setText(getJsonName(files, "deposit_s"));
                            depositDialog.setSelected(depositText.getText().toString());

                            submitParams.put("design", getJsonValue(files, "design"));
                            designText.setText(getJsonName(files, "design"));
                            designDialog.setSelected(designText.getText().toString());

                            submitParams.put("view", getJsonValue(files, "view"));
                            viewText.setText(getJsonName(files, "view"));

                            // Kinds "2" and "3" read facilities from "mansion_facility"; both are
                            // kept under "house_eq" locally.
                            if (postKind.equals("2") || postKind.equals("3")) {
                                submitParams.put("house_eq", getJsonValue(files, "mansion_facility"));
                                houseEqText.setText(getJsonName(files, "mansion_facility"));
                            } else {
                                submitParams.put("house_eq", getJsonValue(files, "house_eq"));
                                houseEqText.setText(getJsonName(files, "house_eq"));
                            }

                            // The server's sublet, pet and cook values become the toggle tags;
                            // applyTagStyle shows values other than "1" as off.
                            subletButton.setTag(getJsonValue(files, "sublet"));
                            applyTagStyle(subletButton);
                            petButton.setTag(getJsonValue(files, "pet"));
                            applyTagStyle(petButton);
                            cookButton.setTag(getJsonValue(files, "cook"));
                            applyTagStyle(cookButton);

                            titleInput.setText(getJsonValue(files, "title"));
                            remarkInput.setText(getJsonValue(files, "remark"));
                            String titleEnValue = getJsonValue(files, "title_en");
                            titleEnInput.setText(titleEnValue);

                            String remarkEnValue = getJsonValue(files, "remark_en");
                            remarkEnInput.setText(remarkEnValue);

                            // The English block opens when either English field has text.
                            if (!TextUtils.isEmpty(titleEnValue) || !TextUtils.isEmpty(remarkEnValue)) {
                                englishToggleText.setTag("1");
                                englishToggleText.setText("取消英文");
                                englishLayout.setVisibility(View.VISIBLE);
                            }

                            // 360觀察.
                            String observationValue = getJsonValue(files, "observation_360");
                            observation360Input.setText(observationValue);
                            submitParams.put("observation_360", "" + observationValue);

                            linkRoleText.setText(getJsonName(files, "linkrole"));
                            String linkrole = getJsonValue(files, "linkrole");
                            submitParams.put("linkrole", linkrole);
                            updateLinkRoleViews(linkrole);

                            linkRoleDialog.setSelected(linkRoleText.getText().toString());

                            // The company rows take the listing's saved values first; a checked
                            // contact at index 0 below overwrites them.
                            setTextOrPending(agentNum1Text, getJsonValue(files, "agent_num"));
                            setTextOrPending(companyNameText, getJsonValue(files, "company_name"));
                            setTextOrPending(companyNumText, getJsonValue(files, "company_num"));
                            setTextOrPending(companyAddressText, getJsonValue(files, "company_address"));

                            selectedContacts.clear();

                            StringBuffer linkmanBuffer = new StringBuffer();
                            // The server's agent list is rebuilt into selectedContacts and
                            // linkmanData; only entries with check "1" are selected.
                            JSONArray linksArray = JsonUtils.optArray(files, "agentList");
                            if (linksArray != null && linksArray.length() > 0) {
                                linkmanBuffer.append("[");
                                boolean needAppendDivider = false;
                                JSONObject itemObject;
                                ContactItem contact;
                                int checkCount = 0;
                                for (int i = 0; i < linksArray.length(); i++) {
                                    itemObject = JsonUtils.getObject(linksArray, i);
                                    contact = new ContactItem();
                                    contact.setId(JsonUtils.optString(itemObject, "id"));
                                    contact.setAgentName(JsonUtils.optString(itemObject, "agent_name"));
                                    contact.setSex(JsonUtils.optString(itemObject, "sex"));
                                    contact.setMobile(JsonUtils.optString(itemObject, "mobile"));
                                    contact.setEmail(JsonUtils.optString(itemObject, "email"));
                                    contact.setWhatsapp(JsonUtils.optString(itemObject, "whatsapp"));
                                    contact.setHideMobile(JsonUtils.optString(itemObject, "hide_mobile"));

                                    contact.setAgentNum(JsonUtils.optString(itemObject, "agent_num"));
                                    contact.setCompanyName(JsonUtils.optString(itemObject, "company_name"));
                                    contact.setCompanyNum(JsonUtils.optString(itemObject, "company_num"));
                                    contact.setCompanyAddress(JsonUtils.optString(itemObject, "company_address"));

                                    String checkValue = JsonUtils.optString(itemObject, "check");
                                    if (checkValue.equals("1")) {
                                        checkCount++;
                                        contact.setChecked(true);
                                        selectedContacts.add(contact);

                                        // 隐藏电话时显示邮箱.
                                        String agentNameAndMobile = contact.getAgentName() + "  /  "
                                                + contact.getMobile();
                                        if (!TextUtils.isEmpty(contact.getHideMobile())
                                                && contact.getHideMobile().equals("1")) {
                                            agentNameAndMobile = contact.getAgentName() + "  /  " + contact.getEmail();
                                        }

                                        // The slot follows the array index, not the count of
                                        // checked contacts, so only checked entries at indexes 0
                                        // to 2 fill rows.
                                        switch (i) {
                                            case 0:
                                                agent1NameText.setText(agentNameAndMobile);
                                                setTextOrPending(agentNum1Text, contact.getAgentNum());
                                                setTextOrPending(companyNameText, contact.getCompanyName());
                                                setTextOrPending(companyNumText, contact.getCompanyNum());
                                                setTextOrPending(companyAddressText, contact.getCompanyAddress());
                                                break;
                                            case 1:
                                                agent2NameText.setText(agentNameAndMobile);
                                                setTextOrPending(agentNum2Text, contact.getAgentNum());
                                                setTextOrPending(agent2CompanyNameText, contact.getCompanyName());
                                                setTextOrPending(agent2CompanyNumText, contact.getCompanyNum());
                                                setTextOrPending(agent2CompanyAddressText, contact.getCompanyAddress());
                                                setSectionVisible(2, true);
                                                break;
                                            case 2:
                                                agent3NameText.setText(agentNameAndMobile);
                                                setTextOrPending(agentNum3Text, contact.getAgentNum());
                                                setTextOrPending(agent3CompanyNameText, contact.getCompanyName());
                                                setTextOrPending(agent3CompanyNumText, contact.getCompanyNum());
                                                setTextOrPending(agent3CompanyAddressText, contact.getCompanyAddress());
                                                setSectionVisible(3, true);
                                                break;
                                            default:
                                                break;
                                        }

                                        // needAppendDivider places a comma before each checked
                                        // contact after the first one written.
                                        if (needAppendDivider) {
                                            linkmanBuffer.append(",");
                                        } else {
                                            needAppendDivider = true;
                                        }
                                        linkmanBuffer.append("{" + "\"id\":\"" + contact.getId() + "\","
                                                + "\"agent_name\":\"" + contact.getAgentName() + "\"," + "\"sex\":\""
                                                + contact.getSex() + "\"," + "\"mobile\":\"" + contact.getMobile() + "\","
                                                + "\"email\":\"" + contact.getEmail() + "\"," + "\"whatsapp\":\""
                                                + contact.getWhatsapp() + "\"," + "\"check\":\"" + "1" + "\"," +
                                                "\"agent_num\":\"" + contact.getAgentNum() + "\"," +
                                                "\"company_name\":\"" + contact.getCompanyName() + "\"," +
                                                "\"company_num\":\"" + contact.getCompanyNum() + "\"," +
                                                "\"company_address\":\"" + contact.getCompanyAddress() + "\"," +
                                                "\"hide_mobile\":\"" + contact.getHideMobile() + "\"" + "}");
                                    } else {
                                        contact.setChecked(false);
                                    }
                                }

                                // More than one checked contact allows multiple selection in the
                                // contact picker.
                                if (checkCount > 1) {
                                    multipleLinks = true;
                                } else {
                                    multipleLinks = false;
                                }
                                linkmanBuffer.append("]");
                                submitParams.put("linkmanData", linkmanBuffer.toString());
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Requires a network connection. A status "1" reply replaces the cached contacts with the
     * server's list.
     */
    private void loadAgents() {
        if (NetworkUtils.isConnected()) {
            String url = ApiUrls.agentListUrl + "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken();
            HttpRequestManager.getInstance().get(url, new ResponseCallback() {
                @Override
                public void onResponse(String content) {
                    if (!TextUtils.isEmpty(content)) {
                        JSONObject json = JsonUtils.parseObject(content);
                        if (JsonUtils.optString(json, "status").equals("1")) {
                            if (contactRepository != null) {
                                contactRepository.clear();
                            }

                            JSONObject item = null;
                            JSONArray data = JsonUtils.optArray(json, "data");
                            if (data != null) {
                                for (int i = 0; i < data.length(); i++) {
                                    item = JsonUtils.getObject(data, i);
                                    String id = JsonUtils.optString(item, "id");
                                    String agentName = JsonUtils.optString(item, "agent_name");
                                    String sex = JsonUtils.optString(item, "sex");
                                    String mobile = JsonUtils.optString(item, "mobile");
                                    String email = JsonUtils.optString(item, "email");
                                    String whatsApp = JsonUtils.optString(item, "whatsapp");
                                    String hideMobile = JsonUtils.optString(item, "hide_mobile");
                                    String agentNum = JsonUtils.optString(item, "agent_num");
                                    String companyName = JsonUtils.optString(item, "company_name");
                                    String companyNum = JsonUtils.optString(item, "company_num");
                                    String companyAddress = JsonUtils.optString(item, "company_address");
                                    if (contactRepository != null) {
                                        contactRepository.save(mobile, agentName, sex, email, whatsApp, hideMobile, id, agentNum, companyName, companyNum, companyAddress);
                                    }
                                }
                            }
                        }
                    }

                    // In add mode the contact whose mobile equals the user's mobile is
                    // preselected, shown as the first agent and written as a one-element
                    // linkmanData. This runs on whatever the cache holds, even when the reply
                    // failed.
                    if (!actionFlag.equals("mdy")) {
                        // 默认选中当前用户信息.
                        if (contactRepository != null) {
                            List<ContactItem> contacts = contactRepository.getAll();
                            if (contacts != null && contacts.size() > 0) {
                                selectedContacts.clear();
                                ContactItem item;
                                for (int i = 0; i < contacts.size(); i++) {
                                    item = contacts.get(i);
                                    if (item != null && !TextUtils.isEmpty(item.getMobile())) {
                                        // The first matching contact wins; the loop stops there.
                                        if (item.getMobile().equals(BaseApplication.getInstance().getUserInfo().getMobile())) {
                                            item.setChecked(true);

                                            selectedContacts.add(item);
                                            String agentNameAndMobile = item.getAgentName() + "  /  " + item.getMobile();
                                            if (!TextUtils.isEmpty(item.getHideMobile()) && item.getHideMobile().equals("1")) {
                                                agentNameAndMobile = item.getAgentName() + "  /  " + item.getEmail();
                                            }
                                            agent1NameText.setText(agentNameAndMobile);

                                            String linkman = "[" + "{" + "\"id\":\""
                                                    + item.getId()
                                                    + "\","
                                                    + "\"agent_name\":\""
                                                    + item.getAgentName()
                                                    + "\","
                                                    + "\"sex\":\""
                                                    + item.getSex()
                                                    + "\","
                                                    + "\"mobile\":\""
                                                    + item.getMobile()
                                                    + "\","
                                                    + "\"email\":\""
                                                    + item.getEmail()
                                                    + "\","
                                                    + "\"whatsapp\":\""
                                                    + item.getWhatsapp()
                                                    + "\","
                                                    + "\"check\":\""
                                                    + "1"
                                                    + "\","
                                                    + "\"agent_num\":\""
                                                    + item.getAgentNum()
                                                    + "\","
                                                    + "\"company_name\":\""
                                                    + item.getCompanyName()
                                                    + "\","
                                                    + "\"company_num\":\""
                                                    + item.getCompanyNum()
                                                    + "\","
                                                    + "\"company_address\":\""
                                                    + item.getCompanyAddress()
                                                    + "\","
                                                    + "\"hide_mobile\":\""
                                                    + item.getHideMobile()
                                                    + "\"" + "}" + "]";
                                            submitParams.put("linkmanData", linkman);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Loads the estate's unit options and first block. When none of the four unit options is "1",
     * the unit row is hidden.
     */
    private void loadEstateInfo(String estateId) {
        String url = ApiUrls.URL_ESTATE_SELECT + "&estate_id=" + estateId;
        HttpRequestManager.getInstance().get(url, new ResponseCallback() {
            @Override
            public void onResponse(String content) {
                if (!TextUtils.isEmpty(content)) {
                    JSONObject json = JsonUtils.parseObject(content);
                    if (JsonUtils.optString(json, "status").equals("1")) {
                        JSONObject data = JsonUtils.optObject(json, "data");
                        String phaseSelect = JsonUtils.optString(data, "phase_select");
                        String blockSelect = JsonUtils.optString(data, "block_select");
                        String floorSelect = JsonUtils.optString(data, "floor_select");
                        String unitSelect = JsonUtils.optString(data, "unit_select");

                        // 没有期座层单的话不显示.
                        if (!phaseSelect.equals("1") && !blockSelect.equals("1")
                                && !floorSelect.equals("1") && !unitSelect.equals("1")) {
                            areaBlockLayout.setVisibility(View.GONE);
                            updateAddressDividerVisibility();
                        }

                        JSONArray blockArray = JsonUtils.optArray(data, "block_list");
                        if (blockArray != null && blockArray.length() > 0) {
                            // Only the first block is used: its id goes to the unit picker, and
                            // its floor count and building age fill the form only where those are
                            // still empty.
                            JSONObject item = JsonUtils.getObject(blockArray, 0);// 取第一栋楼信息

                            blockId = JsonUtils.optString(item, "id");

                            String floorNumber = JsonUtils.optString(item, "floor_number");
                            if (!TextUtils.isEmpty(floorNumber)
                                    && TextUtils.isEmpty(allFloorText.getText().toString())) {
                                setFloorCount("共" + floorNumber + "層", floorNumber);
                            }

                            String buildingAge = JsonUtils.optString(item, "building_age");
                            if (!TextUtils.isEmpty(buildingAge)
                                    && TextUtils.isEmpty(ageInput.getText().toString())) {
                                ageInput.setText(buildingAge);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Asks the server for a suggested Chinese and English title built from the values chosen so
     * far; requires a network connection.
     */
    private void fetchTranslatedTitle() {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showMessage(getResources().getString(R.string.hidden_network_error));
            return;
        }

        // The button spins until the reply arrives, which clears the animation.
        translateButton.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate);
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
        translateButton.startAnimation(animation);

        HashMap<String, String> params = new HashMap<>();
        params.put("type", "" + postTypeId);
        params.put("purpose", "" + postKind);
        params.put("estate_id", "" + estateId);
        params.put("area_id", "" + JsonUtils.getString(submitParams, "rid"));
        params.put("district_id", "" + JsonUtils.getString(submitParams, "did"));
        params.put("room", "" + JsonUtils.getString(submitParams, "room"));
        params.put("hall", "" + JsonUtils.getString(submitParams, "hall"));
        params.put("is_open", "" + JsonUtils.getString(submitParams, "is_open"));
        params.put("floor", "" + JsonUtils.getString(submitParams, "floor"));
        params.put("design", "" + JsonUtils.getString(submitParams, "design"));
        params.put("longitude", "" + JsonUtils.getString(submitParams, "longitude"));
        params.put("latitude", "" + JsonUtils.getString(submitParams, "latitude"));
        params.put("view", "" + JsonUtils.getString(submitParams, "view"));
        // Kinds "2" and "3" send facilities as "mansion_facility", as submission does.
        if (postKind.equals("2") || postKind.equals("3")) {
            params.put("mansion_facility", "" + JsonUtils.getString(submitParams, "house_eq"));
        } else {
            params.put("house_eq", "" + JsonUtils.getString(submitParams, "house_eq"));
        }
        // The pet flag is sent only for rent and the sale price only for sale.
        if (postTypeId.equals("1")) {
            params.put("pet", "" + petButton.getTag());
        }
        params.put("position", "" + JsonUtils.getString(submitParams, "position"));
        params.put("sublet", "" + subletButton.getTag());
        params.put("price_add", "" + JsonUtils.getString(submitParams, "price_add"));
        if (postTypeId.equals("2")) {
            params.put("sale_price", "" + priceInput.getText().toString());
        }

        HttpRequestManager.getInstance().post(ApiUrls.TITLE_SUGGEST_URL, params, new ResponseCallback() {
            @Override
            public void onResponse(String content) {
                translateButton.clearAnimation();
                if (!TextUtils.isEmpty(content)) {
                    JSONObject json = JsonUtils.parseObject(content);
                    if (JsonUtils.optString(json, "status").equals("1")) {
                        JSONObject data = JsonUtils.optObject(json, "data");
                        String titleValue = JsonUtils.optString(data, "title_zh");
                        String enTitleValue = JsonUtils.optString(data, "title_en");
                        // An empty suggestion leaves the current title as it is.
                        if (!TextUtils.isEmpty(titleValue)) {
                            titleInput.setText(titleValue);
                        }
                        if (!TextUtils.isEmpty(enTitleValue)) {
                            titleEnInput.setText(enTitleValue);
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches a template's Chinese and English content into the remark fields; an empty id or no
     * network does nothing, and empty content keeps the current text.
     */
    private void loadTemplateContent(String id) {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showMessage(getResources().getString(R.string.hidden_network_error));
            return;
        }

        if (!TextUtils.isEmpty(id)) {
            HttpRequestManager.getInstance().get(ApiUrls.TEMPLATE_DETAIL_URL + "&template_id=" + id, new ResponseCallback() {
                @Override
                public void onResponse(String content) {
                    if (!TextUtils.isEmpty(content)) {
                        JSONObject json = JsonUtils.parseObject(content);
                        if (JsonUtils.optString(json, "status").equals("1")) {
                            JSONObject data = JsonUtils.optObject(json, "data");
                            JSONObject templateDetail = JsonUtils.optObject(data, "template_detail");

                            String remarkValue = JsonUtils.optString(templateDetail, "content_zh");
                            String remarkEnValue = JsonUtils.optString(templateDetail, "content_en");

                            if (!TextUtils.isEmpty(remarkValue)) {
                                remarkInput.setText(remarkValue);
                            }

                            if (!TextUtils.isEmpty(remarkEnValue)) {
                                remarkEnInput.setText(remarkEnValue);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows cached templates at once, then fetches the list; a status "1" reply is cached and
     * parsed only when it differs from the cached copy.
     */
    private void loadTemplates() {
        // 离线缓存
        String cacheTemplates = CacheManager.getPrefs("PublishTemplate").getValue("template_list");
        if (!TextUtils.isEmpty(cacheTemplates)) {
            parseTemplates(cacheTemplates);
        }

        HttpRequestManager.getInstance().get(ApiUrls.TEMPLATE_LIST_URL, new ResponseCallback() {
            @Override
            public void onResponse(String content) {
                if (!TextUtils.isEmpty(content)) {
                    JSONObject json = JsonUtils.parseObject(content);
                    if (JsonUtils.optString(json, "status").equals("1")) {
                        // 保存一份缓存
                        CacheManager.getPrefs("PublishTemplate").putValue("template_list", content);
                        // 内容有变化时更新
                        if (!content.equals(cacheTemplates)) {
                            parseTemplates(content);
                        }
                    }
                }
            }
        });
    }

    /**
     * Turns the template list reply into maps with template_id, name and remark for
     * templateDialog; an empty or failed list leaves the dialog as it was.
     */
    private void parseTemplates(String data) {
        if (!TextUtils.isEmpty(data)) {
            JSONObject json = JsonUtils.parseObject(data);
            if (JsonUtils.optString(json, "status").equals("1")) {
                JSONObject resultObject = JsonUtils.optObject(json, "data");
                JSONArray templateArray = JsonUtils.optArray(resultObject, "template_list");
                if (templateArray != null && templateArray.length() > 0) {
                    List<HashMap<String, String>> templateList = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < templateArray.length(); i++) {
                        JSONObject item = JsonUtils.getObject(templateArray, i);
                        String id = JsonUtils.optString(item, "id");
                        String name = JsonUtils.optString(item, "name");
                        String remark = JsonUtils.optString(item, "remark");

                        HashMap<String, String> template = new HashMap<>();
                        template.put("template_id", id);
                        template.put("name", name);
                        template.put("remark", remark);
                        templateList.add(template);
                    }

                    if (templateDialog != null) {
                        templateDialog.setTemplates(templateList);
                    }
                }
            }
        }
    }

    /**
     * Runs on a new thread because it makes blocking requests. A config request decides between
     * the geocoding web service and the platform Geocoder; both write latitude, longitude and
     * submitParams.
     */
    private void geocodeAddress(final String area, final String address) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An area containing "海外" keeps the rest of its text, any other area becomes "香港":
                // "海外X" gives "X", while an estate name gives "香港".
                String areaParam = area;
                if (areaParam.contains("海外")) {
                    areaParam = areaParam.replace("海外", "");
                } else {
                    areaParam = "香港";
                }
                final String areaPlain = areaParam;
                try {
                    if (!TextUtils.isEmpty(areaParam)) {
                        areaParam = URLEncoder.encode(areaParam, "UTF-8");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String addressParam = address;
                try {
                    if (!TextUtils.isEmpty(addressParam)) {
                        addressParam = URLEncoder.encode(addressParam, "UTF-8");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 由接口决定使用哪种方式解析地址.
                String configUrl = ApiUrls.GEOCODE_CONFIG_URL + "&type=" + postTypeId + "&post_id=" + housePostId;
                String configResult = HttpRequestManager.getInstance().get(configUrl);
                JSONObject configJson = JsonUtils.parseObject(configResult);
                if (JsonUtils.optString(configJson, "status").equals("1")) {
                    // The first result's geometry location supplies the coordinates.
                    String request = "https://maps.googleapis.com/maps/api/geocode/json?address=" + areaParam + " " + addressParam + "&key=YOUR_GOOGLE_MAPS_API_KEY";
                    String result = HttpRequestManager.getInstance().get(request);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject json = JsonUtils.parseObject(result);
                        JSONArray data = JsonUtils.optArray(json, "results");
                        if (data != null && data.length() > 0) {
                            JSONObject item = JsonUtils.getObject(data, 0);
                            JSONObject geometryObject = JsonUtils.optObject(item, "geometry");
                            JSONObject locationItemObject = JsonUtils.optObject(geometryObject, "location");
                            String latitudeValue = JsonUtils.optString(locationItemObject, "lat");
                            String longitudeValue = JsonUtils.optString(locationItemObject, "lng");
                            if (!TextUtils.isEmpty(latitudeValue) && !TextUtils.isEmpty(longitudeValue)) {
                                try {
                                    // Negative values are parsed without the sign and negated:
                                    // "-33.9" gives 33.9 - 67.8 = -33.9. Parse errors leave the
                                    // coordinates unchanged.
                                    if (latitudeValue.contains("-")) {
                                        latitudeValue = latitudeValue.replace("-", "");
                                        double value = Double.parseDouble(latitudeValue);
                                        latitude = value - (value * 2);
                                    } else {
                                        latitude = Double.parseDouble(latitudeValue);
                                    }

                                    if (longitudeValue.contains("-")) {
                                        longitudeValue = longitudeValue.replace("-", "");
                                        double value = Double.parseDouble(longitudeValue);
                                        longitude = value - (value * 2);
                                    } else {
                                        longitude = Double.parseDouble(longitudeValue);
                                    }

                                    submitParams.put("latitude", "" + latitude);
                                    submitParams.put("longitude", "" + longitude);
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                } else {
                    try {
                        Geocoder coder = new Geocoder(context);
                        // Asks for at most one match on the area and address; failures are
                        // ignored.
                        List<Address> googleAddress = coder.getFromLocationName(areaPlain + " " + address, 1);
                        if (googleAddress.size() > 0) {
                            Address currAddress = googleAddress.get(0);
                            if (currAddress != null) {
                                double latitudeValue = currAddress.getLatitude();
                                double longitudeValue = currAddress.getLongitude();

                                // Platform results go through CoordinateConverter.toWgs84, which takes
                                // (longitude, latitude) and returns them in that same order.
                                double[] value = CoordinateConverter.toWgs84(longitudeValue, latitudeValue);
                                longitude = value[0];
                                latitude = value[1];
                                submitParams.put("latitude", "" + latitude);
                                submitParams.put("longitude", "" + longitude);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }).start();
    }

    /**
     * Guards run in order: a submit already running, no network, logged out, role "1", or a video
     * still uploading each stop the submit with a message. Otherwise the text fields join
     * submitParams and a new PublishTask starts.
     */
    private void submitHouse() {
        if (!submitting) {
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showMessage(getResources().getString(R.string.hidden_network_error));
                return;
            }

            if (!BaseApplication.getInstance().isLoggedIn()) {
                ToastUtils.showMessage(getResources().getString(R.string.hidden_token_expired));
                return;
            }

            if (BaseApplication.getInstance().getUserInfo().getRole().equals("1")) {
                ToastUtils.showMessage(getResources().getString(R.string.hidden_user_promise_contact));
                return;
            }

            if (videoUploading) {
                ToastUtils.showLongMessage("正在上傳視頻，請上傳完成後再提交資訊");
                return;
            }

            submitParams.put("device", "android");
            // Every submit sends the device, version, token, type, ids, video id and kind along
            // with the form values.
            submitParams.put("showCaseID", "" + agentAdId);
            submitParams.put("version", "" + AppInfo.getInstance().getVersionName());
            submitParams.put("access_token", "" + BaseApplication.getInstance().getUserInfo().getAccessToken());
            submitParams.put("type", "" + postTypeId);
            submitParams.put("post_id", "" + house.getPostId());
            submitParams.put("houseId", "" + house.getHouseId());
            submitParams.put("video_id", "" + videoId);
            submitParams.put("purpose", "" + postKind);

            // 視圖上的數值
            submitParams.put("property_num", "" + propertyNumInput.getText().toString());
            submitParams.put("address", "" + addressInput.getText().toString());
            // The address field is sent under both "address" and "address2".
            submitParams.put("address2", "" + addressInput.getText().toString());
            submitParams.put("price", "" + priceInput.getText().toString());
            submitParams.put("sublet", "" + subletButton.getTag());
            submitParams.put("pet", "" + petButton.getTag());
            submitParams.put("cook", "" + cookButton.getTag());

            String useArea = useAreaInput.getText().toString();
            String buildArea = buildAreaInput.getText().toString();
            submitParams.put("use_area", "" + useArea);
            submitParams.put("build_area", "" + buildArea);

            if (postKind.equals("6")) {
                submitParams.put("land_area", "" + landAreaInput.getText().toString());
            }

            String age = ageInput.getText().toString();
            submitParams.put("age", "" + age);

            submitParams.put("title", "" + titleInput.getText().toString());
            submitParams.put("remark", "" + remarkInput.getText().toString());
            submitParams.put("title_en", "" + titleEnInput.getText().toString());
            submitParams.put("remark_en", "" + remarkEnInput.getText().toString());
            submitParams.put("observation_360", "" + observation360Input.getText().toString());

            // 待補充時提交空值.
            if (TextUtils.isEmpty(companyNameText.getText()) || companyNameText.getText().toString().equals("待補充")) {
                submitParams.put("company_name", "");
            } else {
                submitParams.put("company_name", "" + companyNameText.getText().toString());
            }
            if (TextUtils.isEmpty(companyNumText.getText()) || companyNumText.getText().toString().equals("待補充")) {
                submitParams.put("company_num", "");
            } else {
                submitParams.put("company_num", "" + companyNumText.getText().toString());
            }
            if (TextUtils.isEmpty(companyAddressText.getText()) || companyAddressText.getText().toString().equals("待補充")) {
                submitParams.put("company_address", "");
            } else {
                submitParams.put("company_address", "" + companyAddressText.getText().toString());
            }
            // The typed estate name is sent only in region mode; in estate mode he_name keeps the
            // estate picker's name.
            if (addressLayout.getVisibility() == View.VISIBLE) {
                submitParams.put("he_name", "" + heNameInput.getText().toString());
            }

            if (!TextUtils.isEmpty(traceCode)) {
                submitParams.put("trace_code", traceCode);
            }

            // submitting is set before the task starts, so taps during the submit are ignored.
            submitting = true;
            cancelSubmitTask();
            publishTask = new PublishTask(submitParams);
            // The thread pool executor lets the task run beside other AsyncTasks instead of
            // queuing behind them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                publishTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                publishTask.execute();
            }
        }
    }

    /**
     * cancel(false) does not interrupt doInBackground; when it finishes, onCancelled runs instead
     * of onPostExecute.
     */
    private void cancelSubmitTask() {
        if (publishTask != null) {
            if (publishTask.getStatus() == AsyncTask.Status.RUNNING) {
                publishTask.cancel(false);
            }
        }
    }

    /**
     * Posts the form on a background thread, then uploads image files under the house id from the
     * reply, reporting upload progress to a progress dialog and routing to the next screen when
     * done.
     */
    private class PublishTask extends AsyncTask<String, String, String> {
        private House houseItem = new House();
        private HashMap<String, String> params = new HashMap<String, String>();

        /**
         * Runs on the calling thread. It copies the params so later changes to submitParams do not
         * reach this submit, renames house_eq to mansion_facility for kinds "2" and "3", and shows
         * the progress dialog unless the activity is finishing.
         */
        public PublishTask(HashMap<String, String> params) {
            if (params != null && params.size() > 0) {
                this.params.putAll(params);
                if (postKind.equals("2") || postKind.equals("3")) {
                    if (this.params.containsKey("house_eq")) {
                        String houseEq = JsonUtils.getString(this.params, "house_eq");
                        this.params.put("mansion_facility", "" + houseEq);
                        this.params.remove("house_eq");
                    }
                }
            }

            if (isFinishing()) {
                return;
            }

            progressDialog = new ProgressDialog(context);
            progressDialog.show();
            progressDialog.setContentView(R.layout.loading_with_progress);
            progressDialog.setCancelable(true);
            // The title view stays hidden until upload progress fills it; the description shows
            // meanwhile.
            progressDialog.findViewById(R.id.title).setVisibility(View.GONE);
            progressDialog.findViewById(R.id.progress_description).setVisibility(View.VISIBLE);
        }

        /**
         * Collects the files the adapters still need to upload, builds the comma-joined media
         * paths and posts the form synchronously.
         */
        @Override
        protected String doInBackground(String... paramArrays) {
            HashMap<String, File> mainAlbumAdapterFiles, shopAlbumAdapterFiles, officeAlbumAdapterFiles;
            mainAlbumAdapterFiles = mainAlbumAdapter.getUploadFiles();
            shopAlbumAdapterFiles = shopAlbumAdapter.getUploadFiles();
            officeAlbumAdapterFiles = officeAlbumAdapter.getUploadFiles();

            // The main cover's path in the list is replaced with the cover's upload path, so the
            // server receives the name the cover will have once uploaded.
            String completePaths = buildImagePaths().replace(mainAlbumAdapter.getCoverPath(), mainAlbumAdapter.getCoverUploadPath());
            params.put("paths", completePaths);

            String result = HttpRequestManager.getInstance().post(ApiUrls.doPostDataUrl, params);
            if (!TextUtils.isEmpty(result)) {
                JSONObject json = JsonUtils.parseObject(result);
                String status = JsonUtils.optString(json, "status");
                JSONObject data = JsonUtils.optObject(json, "data");
                if (status.equals("1")) {
                    JSONObject houseInfo = JsonUtils.optObject(data, "houseInfo");
                    houseItem.setHouseId(JsonUtils.optString(houseInfo, "houseid"));
                    houseItem.setPrice(JsonUtils.optString(houseInfo, "price"));
                    houseItem.setTitle(JsonUtils.optString(houseInfo, "title"));
                    houseItem.setArea(JsonUtils.optString(houseInfo, "area"));
                    houseItem.setCoverSrc(JsonUtils.optString(houseInfo, "cover_src"));
                    houseItem.setType(JsonUtils.optString(houseInfo, "type"));
                    houseItem.setAddress(JsonUtils.optString(houseInfo, "address"));

                    // The multipart upload runs when a group has files to send, and in modify mode
                    // even without new files, so the paths and cover are sent for an edited
                    // listing.
                    if (mainAlbumAdapterFiles.size() > 0 || shopAlbumAdapterFiles.size() > 0 || officeAlbumAdapterFiles.size() > 0 || actionFlag.equals("mdy")) {

                        String uploadUrl = ApiUrls.uploadPhotoUrl;
                        HashMap<String, String> requiredParams = ParamsSigner.sign(uploadUrl, uploadUrl);
                        requiredParams.put("access_token", "" + BaseApplication.getInstance().getUserInfo().getAccessToken());
                        requiredParams.put("type", "" + postTypeId);
                        // The listing the post's reply names: a new listing has no id before it.
                        requiredParams.put("houseId", "" + houseItem.getHouseId());
                        requiredParams.put("paths", "" + completePaths);
                        requiredParams.put("coverpath", "" + mainAlbumAdapter.getCoverUploadPath());

                        MultipartUploader.getInstance().upload(uploadUrl, mainAlbumAdapterFiles, shopAlbumAdapterFiles, officeAlbumAdapterFiles, requiredParams, new UploadCallback() {
                            @Override
                            public void onSuccess(String content) {
                                // 上传图片完毕清除压缩图片.
                                FileUtils.clearCompressed();
                            }

                            @Override
                            public void onProgress(long currentSize, long totalSize, boolean completed) {
                                // Upload progress goes through publishProgress so onProgressUpdate
                                // can touch the dialog on the UI thread.
                                PublishTask.this.publishProgress("uploading", "" + totalSize, "" + currentSize);
                            }
                        });
                    }
                }
            }
            // The returned result is the form post reply; the upload's outcome does not change it.
            return result;
        }

        /**
         * Clears submitting, closes the dialog and shows the reply's message, then routes by mode:
         * modify returns a result or opens the success page, add opens the success, payment or
         * result page. Failures are tracked, and a "nologin" error retries once after an automatic
         * login.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            submitting = false;
            if (!isFinishing()) {
                dismissProgress();
            }

            if (!TextUtils.isEmpty(result)) {
                JSONObject json = JsonUtils.parseObject(result);
                String status = JsonUtils.optString(json, "status");
                JSONObject data = JsonUtils.optObject(json, "data");
                String msg = JsonUtils.optString(data, "msg");
                ToastUtils.showMessage(msg);
                if (status.equals("1")) {
                    String payType = JsonUtils.optString(data, "pay_type");
                    String pending = JsonUtils.optString(data, "pending");

                    if (actionFlag.equals("mdy")) {
                        // When the caller asked for a result, pending "1" returns the pending flag
                        // and staff value, and otherwise the house type and post id.
                        if (isOptBeOpen) {
                            if (pending.equals("1")) {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                String mlStaff = CacheManager.getPrefs("hk591new").getString("ml_staff", "");
                                bundle.putString("pending", "" + pending);
                                bundle.putString("staff", mlStaff);
                                bundle.putBoolean("isOptBeOpen", isOptBeOpen);
                                intent.putExtras(bundle);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            } else {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("houseType", house.getType());
                                bundle.putString("housePostId", house.getPostId());
                                bundle.putBoolean("isOptBeOpen", isOptBeOpen);
                                intent.putExtras(bundle);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }

                        } else {
                            if (pending.equals("1")) {
                                Intent intent = new Intent();
                                intent.setClass(context, PostSuccessfulActivity.class);
                                Bundle bundle = new Bundle();
                                String mlStaff = CacheManager.getPrefs("hk591new").getString("ml_staff", "");
                                bundle.putString("staff", "" + mlStaff);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent();
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        }

                        trackEvent("修改刊登成功");
                    } else {
                        if (pending.equals("1")) {
                            Intent intent = new Intent();
                            intent.setClass(context, PostSuccessfulActivity.class);
                            Bundle bundle = new Bundle();
                            String mlStaff = CacheManager.getPrefs("hk591new").getString("ml_staff", "");
                            bundle.putString("staff", "" + mlStaff);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                        } else {
                            // A "money" pay type opens the payment page in the in-app browser with
                            // the trace code, and arms shouldRefreshTrace so the next resume
                            // fetches a fresh code.
                            if (payType.equals("money")) {
                                // 去付款.
                                Intent intent = new Intent();
                                intent.setClass(context, BrowserActivity.class);
                                Bundle bundle = new Bundle();
                                String url = "https://www.house-portal.example/home/house/postselect/type/" + houseItem.getType() + "/houseid/"
                                        + houseItem.getPostId() + "/user_id/" + BaseApplication.getInstance().getUserInfo().getUserId()
                                        + "/ispost/1/isopen/1?device=android&version=" + AppInfo.getInstance().getVersionName()
                                        + "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken()
                                        + "&trace_code=" + traceCode;
                                bundle.putString("url", url);
                                bundle.putString("title", "儲值購買");
                                bundle.putString("trace_code", traceCode);
                                bundle.putString("type", postTypeId);
                                bundle.putString("browse_from", "1");
                                intent.putExtras(bundle);
                                startActivity(intent);

                                shouldRefreshTrace = true;
                            } else {
                                // 显示结果.
                                Intent intent = new Intent();
                                intent.setClass(context, HousePostResultActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("house", houseItem);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }

                        trackEvent("新增刊登成功");
                    }
                } else {
                    if (actionFlag.equals("mdy")) {
                        trackEvent("修改刊登失败");
                    } else {
                        trackEvent("新增刊登失败");
                    }

                    String errorCode = JsonUtils.optString(data, "error_code");
                    // nologinRetry is cleared on the first retry, so a second "nologin" reply
                    // shows the message instead of logging in again.
                    if (errorCode.equals("nologin") && nologinRetry) {
                        nologinRetry = false;
                        LoginManager.getInstance(context).autoLogin(new LoginManager.LoginCallback() {
                            @Override
                            public void onResult(String content) {
                                JSONObject json = JsonUtils.parseObject(content);
                                if (JsonUtils.optString(json, "status").equals("1")) {
                                    submitHouse();
                                } else {
                                    ToastUtils.showMessageRes(R.string.hidden_token_expired);
                                }
                            }
                        });
                    } else {
                        ToastUtils.showMessage(msg);
                    }
                }
            }
        }

        /**
         * Handles "uploading" updates carrying total and current byte counts; other or short
         * updates only hide the description. Parse errors leave the counts at 0.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            if (isFinishing()) {
                return;
            }

            if (progressDialog == null) {
                return;
            }

            if (values == null || values.length <= 0 || !values[0].equalsIgnoreCase("uploading")) {
                return;
            }

            if (values.length > 2) {
                String total = values[1];
                String current = values[2];
                long mcurrent = 0;
                long mtotal = 0;

                try {
                    if (!TextUtils.isEmpty(total)) {
                        mtotal = Long.parseLong(total);
                    }

                    if (!TextUtils.isEmpty(current)) {
                        mcurrent = Long.parseLong(current);
                    }
                } catch (Exception e) {
                }

                TextView progressDescription = (TextView) progressDialog.findViewById(R.id.title);
                if (progressDescription != null) {
                    // The percentage is current * 100 / total: 512 of 2048 bytes shows 25%.
                    progressDescription.setText("正在上傳圖片" + ((mcurrent * 100) / mtotal) + "%");
                    progressDescription.setVisibility(View.VISIBLE);
                }
            }

            TextView description = (TextView) progressDialog.findViewById(R.id.progress_description);
            if (description != null) {
                description.setVisibility(View.GONE);
            }
        }

        /**
         * Runs instead of onPostExecute after cancelSubmitTask, releasing the submit lock and the
         * dialog.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            submitting = false;
            if (!isFinishing()) {
                dismissProgress();
            }
        }
    }

    /**
     * 打开视频.
     */
    private void playVideo(Album album) {
        // Ignores non-video albums. While uploading it asks the user to wait; with an iframe URL
        // it plays the server video; with no local upload but a thumbnail it reports transcoding.
        if (album != null && album.getType().equals("video")) {
            if (videoUploading) {
                new AlertDialog.Builder(this).setMessage("影片上傳中，請稍後")
                        .setCancelable(false).setNegativeButton("確定", null).show();
            } else if (!TextUtils.isEmpty(videoIframeUrl)) {
                Intent intent = new Intent();
                intent.setClass(context, NewHouseVideoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", videoIframeUrl);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (videoUri == null && !TextUtils.isEmpty(videoThumbnail)) {
                new AlertDialog.Builder(this).setMessage("影片轉碼中，請稍後")
                        .setCancelable(false).setNegativeButton("確定", null).show();
            }
        }
    }

    /**
     * 检查视频并开始上传.
     */
    private void checkVideo(final Album album) {
        // Checks the picked video and starts its upload. A duration of 0 or less falls back to
        // size checks: 0 bytes is rejected and anything over 600 MB (629,145,600 bytes) is
        // rejected. A known duration over 5 minutes (300,000 ms) is rejected. Any exception shows
        // a retry message.
        try {
            final String videoPath = album.getPath();
            final Uri uri = MediaUtils.getUri(videoPath);
            final int v = album.getDuration();
            final long videoLen = new File(videoPath).length();

            if (v <= 0) {
                if (videoLen <= 0) {
                    ToastUtils.showLongMessage("視頻大小有誤，請重新選擇視頻");
                    return;
                }
                if (videoLen > (1024 * 1024 * 600)) {
                    // 600M
                    ToastUtils.showLongMessage("視頻大小不能超過600MB，請重新選擇視頻");
                    return;
                }
            } else if (v > (1000 * 60 * 5)) {
                // 5分钟
                ToastUtils.showLongMessage("視頻時長不能超過5分鐘，請重新選擇視頻");
                return;
            }

            if (TextUtils.isEmpty(videoPath)) {
                ToastUtils.showLongMessage("視頻參數錯誤，請重新選擇視頻");
                return;
            }

            // Upload state is set before the upload starts, so submitHouse refuses to submit until
            // uploadVideoInfo clears videoUploading.
            uploadSuccess = true;
            uploadTag = "";
            videoUploading = true;
            thumbUri = uri;
            videoLength = videoLen;
            // Files over 100 MB (104,857,600 bytes) resolve their path on the io scheduler and
            // hand it to VideoPrepareObserver on the main thread with the uri and length.
            if (videoLength > (1024 * 1024 * 100)) {
                // 大于100M时在后台线程取得文件路径.
                Observable<String> observable = Observable.defer(new Supplier<ObservableSource<? extends String>>() {
                    @Override
                    public ObservableSource<? extends String> get() {
                        String ph = videoPath;
                        // From Android 10, a path outside the app's files directory is resolved
                        // through the uri; an empty result falls back to the original path.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                                && !ph.contains(BaseApplication.getInstance().getFilesDir().getAbsolutePath())) {
                            ph = FileUtils.getPath(uri);
                        }
                        return Observable.just(TextUtils.isEmpty(ph) ? videoPath : ph);
                    }
                });

                VideoPrepareObserver observer = new VideoPrepareObserver(this, uri, videoLen);
                observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);

            } else {
                // Smaller files reset the ring to 0 of 100 and upload at once.
                if (uploadProgress != null) {
                    uploadProgress.setProgress(0);
                    uploadProgress.setMaxProgress(100);
                }
                videoUploader.setProgressMax(100);
                uploadVideo(uri, videoLen);
            }
        } catch (Exception e) {
            ToastUtils.showLongMessage("視頻上傳錯誤，請稍後重試");
        }
    }

    /**
     * Clears the local video id, uri and size, cancels a running compression task and the
     * uploader, and asks the server to delete the uploaded copy when its id is known. Deleting or
     * replacing the video item calls this.
     */
    final void resetVideo() {
        videoId = "";
        videoUri = null;
        videoSize = 0;
        if (videoTask != null) {
            if (videoTask.getStatus() == AsyncTask.Status.RUNNING) {
                videoTask.cancel(false);
            }
        }

        videoUploader.cancel();
        if (!TextUtils.isEmpty(vimeoVideoId)) {
            String url = ApiUrls.VIDEO_DELETE_URL + "&vimeo_video_id=" + vimeoVideoId + "&is_qrcode_upload=0";
            HttpRequestManager.getInstance().request(url);
        }

        MediaUtils.clearRecord(uploadTag, "video");
        uploadTag = "";
    }

    /**
     * Posts an UploadInterruptDialog built with this activity and the success flag to the UI
     * thread, since upload callbacks may arrive on other threads.
     */
    final void onVideoUploadFinished(boolean success) {
        runOnUiThread(new UploadInterruptDialog(this, success));
    }

    /**
     * 上传完成后获取视频信息.
     */
    private void uploadVideoInfo(final String vimeoMode) {
        // Asks for the uploaded video's info. Status "1" hides the ring, clears the adapter's
        // progress with -1, stores the video id for submission and ends videoUploading; any other
        // reply offers a retry.
        String videoUrl = ApiUrls.VIDEO_INFO_URL + "&vimeo_video_id=" + vimeoVideoId + "&is_qrcode_upload=0&name="
                + vimeoMode + "&post_id=" + postId;
        HttpRequestManager.getInstance().get(videoUrl, new ResponseCallback() {
            @Override
            public void onResponse(String content) {
                if (!TextUtils.isEmpty(content)) {
                    JSONObject json = JsonUtils.parseObject(content);
                    if (JsonUtils.optString(json, "status").equals("1")) {
                        if (uploadProgress != null) {
                            uploadProgress.setVisibility(View.GONE);
                        }
                        mainAlbumAdapter.setVideoProgress(-1, -1);

                        JSONObject data = JsonUtils.optObject(json, "data");
                        JSONObject videoInfo = JsonUtils.optObject(data, "video_info");
                        videoId = JsonUtils.optString(videoInfo, "video_id");// 记录视频id，刊登时提交.
                        videoUploading = false;
                    } else {
                        showVideoRetryDialog(vimeoMode);
                    }
                } else {
                    showVideoRetryDialog(vimeoMode);
                }
            }
        });
    }

    /**
     * The retry repeats the info request with the same mode; cancelling leaves videoUploading set,
     * so submitHouse keeps refusing to submit.
     */
    private void showVideoRetryDialog(final String vimeoMode) {
        new AlertDialog.Builder(this).setMessage("影片上傳失敗，是否繼續上傳？").setTitle("影片上傳")
                .setCancelable(false).setNegativeButton("取消上傳", null)
                .setPositiveButton("繼續上傳", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        uploadVideoInfo(vimeoMode);
                    }
                }).show();
    }

    /**
     * Safe to call when no dialog was created; only a showing dialog is dismissed.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Called through DragListener by the grid adapters; rebuilds the item views from the adapters'
     * current albums in main, shop, office order and refreshes the cover.
     */
    @Override
    public void reloadAlbums() {
        if (albumContainer != null) {
            albumContainer.removeAllViews();
            albumViews.clear();
            // 固定顺序.
            addAlbumViews(mainAlbumAdapter.getAlbums(), 1000);
            addAlbumViews(shopAlbumAdapter.getAlbums(), 1001);
            addAlbumViews(officeAlbumAdapter.getAlbums(), 1002);
            mainAlbumAdapter.refreshCover();
            updateCoverTag(mainAlbumAdapter.getCoverPath());
        }
    }

    /**
     * Adds item views for albums with a path and a "video" or "image" type, skipping the rest.
     */
    private void addAlbumViews(List<Album> albums, int requestCode) {
        if (albums != null && albums.size() > 0) {
            for (int i = 0; i < albums.size(); i++) {
                Album album = albums.get(i);
                if (album != null && !TextUtils.isEmpty(album.getPath())) {
                    if (album.getType().equals("video") || album.getType().equals("image")) {
                        addAlbumView(albumContainer, albumViews, album, requestCode);
                    }
                }
            }
        }
    }

    /**
     * 读取trace码.
     */
    private void fetchTraceCode() {
        // Modify mode fetches no trace code. A status "1" reply replaces traceCode; an empty reply
        // keeps the previous one.
        if (actionFlag.equals("mdy")) {
            return;
        }
        String url = ApiUrls.TRACE_CODE_URL + "&type=" + postTypeId + "&referrer=1&trace_code=&user_id=" + BaseApplication.getInstance().getUserInfo().getUserId();
        HttpRequestManager.getInstance().get(url, new ResponseCallback() {
            @Override
            public void onResponse(String content) {
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                JSONObject json = JsonUtils.parseObject(content);
                if (JsonUtils.optString(json, "status").equals("1")) {
                    JSONObject data = JsonUtils.optObject(json, "data");
                    traceCode = JsonUtils.optString(data, "trace_code");
                }
            }
        });
    }

    /**
     * Reads "value" from the object under key; getJsonName reads "name" from the same object.
     */
    private String getJsonValue(JSONObject json, String key) {
        JSONObject jsonObject = JsonUtils.optObject(json, key);
        return JsonUtils.optString(jsonObject, "value");
    }

    private String getJsonName(JSONObject json, String key) {
        JSONObject jsonObject = JsonUtils.optObject(json, key);
        return JsonUtils.optString(jsonObject, "name");
    }

    /**
     * Joins the album paths with commas in collectAlbums order, skipping albums without a path or
     * with another type: main [v.jpg, a.jpg] and shop [b.jpg] give "v.jpg,a.jpg,b.jpg". No albums
     * give an empty string.
     */
    private String buildImagePaths() {
        List<Album> albums = collectAlbums();
        StringBuffer buffer = new StringBuffer();
        if (albums != null && albums.size() > 0) {
            boolean needAppend = false;
            Album album;
            for (int i = 0; i < albums.size(); i++) {
                album = albums.get(i);
                if (album != null && !TextUtils.isEmpty(album.getPath())) {
                    if (album.getType().equals("video") || album.getType().equals("image")) {
                        if (needAppend) {
                            buffer.append(",");
                        } else {
                            needAppend = true;
                        }
                        buffer.append("" + album.getPath());
                    }
                }
            }
        }
        return buffer.toString();
    }

    /**
     * An empty value shows "待補充" in orange, which submitHouse treats as empty; a present value
     * shows in dark grey. A null view is ignored.
     */
    private void setTextOrPending(TextView text, String value) {
        if (text != null) {
            if (!TextUtils.isEmpty(value)) {
                text.setText(value);
                text.setTextColor(Color.parseColor("#333333"));
            } else {
                text.setText("待補充");
                text.setTextColor(Color.parseColor("#FF8000"));
            }
        }
    }

    /**
     * Stores and shows the floor, then narrows the all-floor dialog. For a name with "第" and "層"
     * and a positive value v, the list is "暫時不填" followed by allFloorOptions from index v on: v =
     * 5 drops the first five counts. Other names restore the full list, and errors are ignored.
     */
    private void setFloorName(String name, String value) {
        submitParams.put("floor", "" + value);
        floorText.setText(name);

        try {
            if (!TextUtils.isEmpty(value)) {
                if (name.contains("第") && name.contains("層")) {
                    int v = Integer.parseInt(value);
                    if (v > 0) {
                        // 全樓層數只能選不低於所選樓層的值.
                        ArrayList<Map<String, String>> afterList = new ArrayList<Map<String, String>>();
                        Map<String, String> item = new HashMap<>();
                        item.put("value", "");
                        item.put("name", "暫時不填");
                        afterList.add(item);
                        for (int i = v; i < allFloorOptions.size(); i++) {
                            afterList.add(allFloorOptions.get(i));
                        }
                        allFloorDialog.setData(afterList);
                    }
                } else {
                    allFloorDialog.setData(allFloorOptions);
                }
            } else {
                // 恢复默认.
                if (name.equals("暫時不填")) {
                    allFloorDialog.setData(allFloorOptions);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stores and shows the floor count, then narrows the floor dialog to the first v + 7 floor
     * options: a count of 10 keeps options 0 to 16. "暫時不填" with an empty value restores the full
     * list. Errors, including a count that runs past the list, are ignored and leave the dialog as
     * it was.
     */
    private void setFloorCount(String name, String value) {
        submitParams.put("allfloor", "" + value);
        allFloorText.setText(name);

        try {
            if (!TextUtils.isEmpty(value)) {
                int v = Integer.parseInt(value);
                if (v > 0) {
                    // 樓層選項限制在全樓層數以內.
                    ArrayList<Map<String, String>> beforeList = new ArrayList<Map<String, String>>();
                    for (int i = 0; i < v + 7; i++) {
                        beforeList.add(floorOptions.get(i));
                    }
                    floorDialog.setData(beforeList);
                }
            } else {
                // 设定默认.
                if (name.equals("暫時不填")) {
                    floorDialog.setData(floorOptions);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows or hides the name, rows, divider and layout of agent section 2 or 3; other positions
     * are ignored.
     */
    private void setSectionVisible(int position, boolean visible) {
        if (position == 2) {
            if (visible) {
                agent2NameText.setVisibility(View.VISIBLE);
                agent2Row1.setVisibility(View.VISIBLE);
                agent2Row2.setVisibility(View.VISIBLE);
                agent2Row3.setVisibility(View.VISIBLE);
                agent2Divider.setVisibility(View.VISIBLE);
                agent2Layout.setVisibility(View.VISIBLE);
            } else {
                agent2NameText.setVisibility(View.GONE);
                agent2Row1.setVisibility(View.GONE);
                agent2Row2.setVisibility(View.GONE);
                agent2Row3.setVisibility(View.GONE);
                agent2Divider.setVisibility(View.GONE);
                agent2Layout.setVisibility(View.GONE);
            }
        } else if (position == 3) {
            if (visible) {
                agent3NameText.setVisibility(View.VISIBLE);
                agent3Row1.setVisibility(View.VISIBLE);
                agent3Row2.setVisibility(View.VISIBLE);
                agent3Row3.setVisibility(View.VISIBLE);
                agent3Divider.setVisibility(View.VISIBLE);
                agent3Layout.setVisibility(View.VISIBLE);
            } else {
                agent3NameText.setVisibility(View.GONE);
                agent3Row1.setVisibility(View.GONE);
                agent3Row2.setVisibility(View.GONE);
                agent3Row3.setVisibility(View.GONE);
                agent3Divider.setVisibility(View.GONE);
                agent3Layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Add-media button listener: records a tracking event, then runs the permission check that
     * opens the picker for its group.
     */
    private class AlbumClickListener implements View.OnClickListener {

        private int requestCode;

        public AlbumClickListener(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public void onClick(View v) {
            TrackerUtil.track("4");
            checkStoragePermission(requestCode);
        }
    }

    /**
     * 让EditText在滚动布局中可以竖直滑动.
     */
    private class ScrollTouchListener implements View.OnTouchListener {
        /**
         * Any touch tells the parent not to intercept, so the text field scrolls instead of the
         * page; releasing the finger returns scrolling to the parent. Returning false lets the
         * field handle the touch as usual.
         */
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (view != null) {
                // 按下的时候阻止父布局滑动
                ViewParent p = view.getParent();
                if (p != null) {
                    p.requestDisallowInterceptTouchEvent(true);
                    // 离开的时候交还滑动权
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        p.requestDisallowInterceptTouchEvent(false);
                    }
                }
            }
            return false;
        }
    }

    /**
     * 對房屋描述輸入的監聽
     */
    private class TextCountWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Refreshes both remark counters against 1000 on a change to either field; this only shows
         * the counts and limits nothing.
         */
        @Override
        public void afterTextChanged(Editable s) {
            remarkCountText.setText("" + remarkInput.getText().length() + "/1000");
            remarkEnCountText.setText("" + remarkEnInput.getText().length() + "/1000");
        }
    }

}
