/*
 * Holds fixed integer resource identifiers and attribute tables as compile-time constants in
 * nested classes, grouped by kind: view ids, layouts, a style, drawables and custom view
 * attributes. The dialogs use IdRes, LayoutRes and StyleRes directly in place of generated
 * resource references. Each value must equal the id the packaged app assigns to that resource, or
 * lookups made with it fail. In Styleable, each int[] lists attribute ids, and the int constants
 * sharing its name as a prefix are positions in that array.
 */
package com.lanvavio.customview;

public final class ResourceIds {

    /**
     * 资源id
     */
    public static final class IdRes {
        /**
         * MessageDialog and PromptDialog pass these to findViewById. A value that matches no view
         * in the inflated layout makes that lookup return null, and the dialog field stays null.
         */
        public static final int btn_left = 2131296433;
        public static final int btn_right = 2131296452;
        public static final int dialog_bottom_button = 2131296584;
        public static final int dialog_image = 2131296589;
        public static final int dialog_layout = 2131296590;
        public static final int dialog_text = 2131296592;
        public static final int et_message = 2131296640;
        public static final int tv_message = 2131298069;
        public static final int tv_title = 2131298206;
        public static final int v_button_gap = 2131298272;
    }

    /**
     * 布局文件
     */
    public static final class LayoutRes {

        /**
         * dialog_prompt is inflated by PromptDialog.onCreate and dialog_round by
         * MessageDialog.onCreate, both through setContentView.
         */
        public static final int dialog_prompt = 2131493057;
        public static final int dialog_round = 2131493058;
    }

    /**
     * 资源风格
     */
    public static final class StyleRes {

        /**
         * Both dialog constructors pass this to the Dialog constructor as the theme.
         */
        public static final int wyq_dialog_style = 2131821245;
    }

    /**
     * Drawable 的 resId 2
     */
    public static final class DrawableRes2 {

        /**
         * Nothing in these dialogs reads these drawable ids; they stay grouped here with the other
         * constants.
         */
        public static final int bottom_btn = 2131230903;

        public static final int bottom_button_select = 2131230904;

        public static final int check_bottom_btn = 2131230934;

        public static final int check_left_btn = 2131230935;

        public static final int check_right_btn = 2131230936;

        public static final int cpb_background = 2131231026;

        public static final int custom_dialog_bg = 2131231029;

        public static final int edit_background = 2131231076;

        public static final int ic_clear = 2131231124;

        public static final int ic_search = 2131231302;

        public static final int ic_text_more = 2131231326;

        public static final int left_btn = 2131231434;

        public static final int left_btn_select = 2131231435;

        public static final int right_btn = 2131231821;

        public static final int right_btn_select = 2131231822;

        public static final int round_layout_bg = 2131231827;
    }

    /**
     * 自定义属性
     */
    public static final class Styleable {

        /**
         * Positions in the CircleImageView array below. For example, border_width = 2 names its
         * third entry.
         */
        public static final int CircleImageView_border_color = 0;
        public static final int CircleImageView_border_overlay = 1;
        public static final int CircleImageView_border_width = 2;

        /**
         * Three attribute ids, so the valid positions are 0 through 2, matching the three
         * constants above.
         */
        public static final int[] CircleImageView = new int[]{2130968660, 2130968661, 2130968662};

        /**
         * 圆周上的文字
         */
        public static final int CirclePoint_circle_text = 3;

        /**
         * 圆周上文字 颜色
         */
        public static final int CirclePoint_circle_text_color = 4;

        /**
         * 圆周上文字大小
         */
        public static final int CirclePoint_circle_text_size = 5;

        /**
         * 圆的宽度
         */
        public static final int CirclePoint_circle_width = 6;

        /**
         * 圆的颜色
         */
        public static final int CirclePoint_circle_outer_color = 2;

        /**
         * 文字与圆周的距离
         */
        public static final int CirclePoint_circle_distance = 0;

        /**
         * 圆内的颜色
         */
        public static final int CirclePoint_circle_inside_color = 1;

        /**
         * Seven entries, positions 0 through 6. The constants above are listed out of order:
         * circle_distance is 0, inside_color is 1 and outer_color is 2, while text, text_color,
         * text_size and width take 3 to 6.
         */
        public static final int[] CirclePoint = {2130968737, 2130968738, 2130968739, 2130968740, 2130968741, 2130968742, 2130968743};

        /**
         * 进度条颜色
         *
         */
        public static final int CircularProgressButton_cpb_colorProgress = 2;

        /**
         * 移动光标颜色
         *
         */
        public static final int CircularProgressButton_cpb_colorIndicator = 0;

        /**
         * 移动光标背景颜色
         *
         */
        public static final int CircularProgressButton_cpb_colorIndicatorBackground = 1;

        /**
         * 点击 布局 选择器
         *
         */
        public static final int CircularProgressButton_cpb_selectorIdle = 9;

        /**
         * 点击 布局 选择器
         *
         */
        public static final int CircularProgressButton_cpb_selectorComplete = 7;

        /**
         * 点击 布局 选择器
         *
         */
        public static final int CircularProgressButton_cpb_selectorError = 8;

        /**
         * 点击 文字 初始化
         *
         */
        public static final int CircularProgressButton_cpb_textIdle = 12;

        /**
         * 点击 文字
         *
         */
        public static final int CircularProgressButton_cpb_textComplete = 10;

        /**
         * 点击 文字
         *
         */
        public static final int CircularProgressButton_cpb_textError = 11;

        /**
         * 点击 文字 progress
         *
         */
        public static final int CircularProgressButton_cpb_textProgress = 13;

        /**
         * 点击 图片
         *
         */
        public static final int CircularProgressButton_cpb_iconComplete = 4;

        /**
         * 点击 图片
         *
         */
        public static final int CircularProgressButton_cpb_iconError = 5;

        /**
         * 点击时 进度条距内边距
         *
         */
        public static final int CircularProgressButton_cpb_paddingProgress = 6;

        /**
         * 设置圆角
         *
         */
        public static final int CircularProgressButton_cpb_cornerRadius = 3;

        /**
         * Fourteen entries, positions 0 through 13. The cpb_ constants above cover each position
         * exactly once. For example, textIdle = 12 is the thirteenth entry and textProgress = 13
         * is the last.
         */
        public static final int[] CircularProgressButton = {2130968808, 2130968809, 2130968810, 2130968811, 2130968812, 2130968813,
                2130968814, 2130968815, 2130968816, 2130968817, 2130968818, 2130968819, 2130968820, 2130968821};

        /**
         * Dragged symbol color
         */
        public static final int DraggableFlagView_draggable_flag_color = 0;

        /**
         * A single entry, so draggable_flag_color at 0 is its only valid position.
         */
        public static final int[] DraggableFlagView = {2130968835};

        /**
         * 展开/收起 图标
         *
         */
        public static final int ExpandTextView_expand_icon = 0;

        /**
         * 收起时 文字行数
         *
         */
        public static final int ExpandTextView_expand_lines = 1;

        /**
         * 展开/收起 文字
         */
        public static final int ExpandTextView_expand_text = 2;

        /**
         * 文字颜色
         */
        public static final int ExpandTextView_expand_text_color = 3;

        /**
         * 文字大小
         */
        public static final int ExpandTextView_expand_text_size = 4;

        /**
         * Five entries, positions 0 through 4, one for each ExpandTextView constant above.
         */
        public static final int[] ExpandTextView = {2130968856, 2130968857, 2130968858, 2130968859, 2130968860};

        /**
         * 小球颜色
         */
        public static final int JumpBallLoading_ball_color = 0;

        /**
         * Position 1 in JumpBallLoading, between ball_color at 0 and ball_shader_color at 2.
         */
        public static final int JumpBallLoading_ball_radius = 1;

        /**
         * 阴影颜色
         */
        public static final int JumpBallLoading_ball_shader_color = 2;

        /**
         * Three entries matching positions 0 to 2 above. Adding an attribute means appending its
         * id here and adding a constant with the next position.
         */
        public static final int[] JumpBallLoading = {2130968646, 2130968647, 2130968648};

        /**
         * The alpha of the background color.
         */
        public static final int MaterialLayout_material_alpha = 0;
        /**
         * The step of the alpha of the background color.
         */
        public static final int MaterialLayout_material_alpha_step = 1;
        /**
         * The background color.
         */
        public static final int MaterialLayout_material_color = 2;
        /**
         * The duration of the animation.
         */
        public static final int MaterialLayout_material_duration = 3;
        /**
         * The frame rate for the animation to determine how smooth it is.
         */
        public static final int MaterialLayout_material_frame_rate = 4;
        /**
         * The final scale of the child when the click animation finishes.
         */
        public static final int MaterialLayout_material_scale = 5;

        /**
         * Six entries, positions 0 through 5, matching the six MaterialLayout constants from alpha
         * to scale.
         */
        public static final int[] MaterialLayout = {2130969065, 2130969066, 2130969067, 2130969068, 2130969069, 2130969070};

    }
}
