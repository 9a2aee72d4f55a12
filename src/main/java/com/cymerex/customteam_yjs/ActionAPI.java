/*
 * Gathers the app's shared constants and Glide image settings in one place. It holds relative
 * server endpoint paths, string keys for stored user, version and playback values, activity
 * request codes, HTTP Content-Type values, and storage folder paths. The image helpers work in two
 * ways: myOptions and circleOptions are single static instances built when the class loads, while
 * roundedOptions and cornerOptions build a new RequestOptions on each call. cornerOptions relies
 * on dip2px to turn its radius from dp into pixels. The storage paths are also fixed once, when
 * the class first loads.
 */
package com.cymerex.customteam_yjs;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.cymerex.customteam_yjs.utils.CornerTransform;
import com.cymerex.customteam_yjs.utils.GlideRoundTransform;

import java.io.File;

/**
 * Every member is static, so callers use it as ActionAPI.NAME without creating an instance.
 */
public class ActionAPI {
    /**
     * Endpoint paths are relative and have no leading slash, which fits the trailing slash on
     * MAIN_API.
     */
    public static final String API_LIVE_DURATION = "Api/Live/duration";//学习时长
    /**
     * 域名
     */
    public static final String MAIN_API = "https://api.example/";// 域名

    /************************** 微信相关 ****************************/
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    // 第一首圣经
    public static final String FIRST_BIBLE_ONE = "first_bible_one";

    // 第二首圣经
    public static final String FIRST_BIBLE_TWO = "first_bible_two";

    // 第三首圣经
    public static final String FIRST_BIBLE_THREE = "first_bible_three";

    // 第四首圣经
    public static final String FIRST_BIBLE_FOUR = "first_bible_four";

    // 第五首圣经
    public static final String FIRST_BIBLE_FIVE = "first_bible_five";

    // 第六首圣经
    public static final String FIRST_BIBLE_SIX = "first_bible_six";

    //融云AppKey
    public static final String RONG_APP_KEY = "YOUR_RONG_APP_KEY";

    /**
     * The two request codes are 4097 and 4098, so they stay distinct from each other; the 4096
     * base is used as it stands.
     */
    public static final int PHOTO = 4096 + 1;// 相机拍照
    public static final int PHOTO_CROP = 4096 + 2;// 裁剪
    /**
     * Page size for paged list requests; each page asks for 10 items.
     */
    public static final int count = 10;// 每页加载条数

    // 登陆成功回到商城
    public static final String CHENGGONG_FANHUI_SHANGCHENG = "chenggong_fanhui_shangcheng";
    // 登陆失败回到商城
    public static final String SHIBAI_FANHUI_SHANGCHENG = "shibai_fanhui_shangcheng";

    /**
     * 公共参数
     */
    public static final String TEAM_TEAM_EDIT_SESSION = "team/team/editSession";// 开班
    /**
     * Groups the team session and live endpoints with TEAM_TEAM_EDIT_SESSION, which sits above
     * them and shares their team/team prefix.
     */
    public static final String TEAM_TEAM_SESSION = "team/team/session";
    public static final String TEAM_TEAM_LIVE = "team/team/live";







    /**
     * The keys from here to IS_GROUP_ANCHOR name stored values, not endpoints, so they contain no
     * slashes.
     */
    public static final String APP_SPLASH_SCREEN_ONE = "app_splash_screen_one";//闪屏页广告为第一次进入
    public static final String DOMAIN = "domain";//公共连接
    public static final String IS_ANCHOR = "is_anchor";//是否主播身份
    public static final String GROUP_NAME = "group_name";//圈子名称
    public static final String ACTIVITY_DOMAIN = "activity_domain";//活动链接
    public static final String IS_GROUP_ANCHOR = "is_group_anchor";//是否为圈主

    public static final String COURSE = "course";// 课程表
    public static final String COURSE_AUTH = "course/auth";// 视频验证
    public static final String COURSE_SEARCH = "course/search";// 视频搜索

    public static final String DATA_EVENT = "data/event";

    /**
     * Each tracked media kind (excellent course, bible, playback, live, mp3, app, article) gets
     * its own key set with the same START_UUID, STOP_POSITION, STOP_TIME and ID endings, so the
     * values saved for one kind never overwrite another's.
     */
    public static final String EXCELLENT_COURSE_START_UUID = "excellent_course_start_uuid";
    public static final String EXCELLENT_COURSE_STOP_POSITION = "excellent_course_stop_position";
    public static final String EXCELLENT_COURSE_STOP_TIME = "excellent_course_stop_time";
    public static final String EXCELLENT_COURSE_ID = "excellent_course_id";

    public static final String BIBLE_START_UUID = "bible_start_uuid";
    public static final String BIBLE_STOP_POSITION = "bible_stop_position";
    public static final String BIBLE_STOP_TIME = "bible_stop_time";
    public static final String BIBLE_ID = "bible_id";

    /**
     * The playback set has no ID key; PLAY_BACK_ID is declared further down under the shared keys.
     */
    public static final String PLAY_BACK_START_UUID = "play_back_start_uuid";
    public static final String PLAY_BACK_STOP_POSITION = "play_back_stop_position";
    public static final String PLAY_BACK_STOP_TIME = "play_back_stop_time";

    public static final String LIVE_START_UUID = "live_start_uuid";
    public static final String LIVE_STOP_POSITION = "live_stop_position";
    public static final String LIVE_STOP_TIME = "live_stop_time";
    public static final String LIVE_ID = "live_id";

    /* 户籍城国教开始 */
    public static final String HQC_COURSES = "hqc/courses";// 内容
    public static final String HQC_HISTORY = "hqc/history";// 记录
    public static final String HQC_VIDEO = "hqc/video";// 视频
    public static final String HQC_COMMENTS = "hqc/comments";// 评论
    public static final String HQC_DETAIL = "hqc/detail";// 详情
    /* 户籍城国教结束 */

    /* 课程开始 */
    public static final String VIDEO_CATES = "course/cate/lst";// 分类
    public static final String VIDEO_LST = "course/lst";// 列表
    public static final String VIDEO_DETAIL = "video/detail";// 详情
    public static final String VIDEO_PLAY = "video/play";// 播放
    public static final String VIDEO_STOP = "video/stop";// 停止播放
    public static final String VIDEO_RAND = "video/rand";// 推荐
    public static final String VIDEO_SEARCH = "video/search";// 搜索
    public static final String VIDEO_LEARNS = "video/learns";// 学习中
    public static final String VIDEO_COLLECTS = "video/collects";// 收藏
    public static final String VIDEO_HISTORY = "video/history";// 点播历史
    public static final String VIDEO_BUY = "video/buy";// 购买点播课程
    /* 课程结束 */

    /* 直播开始 */
    public static final String LIVE_GET_ROOM = "live";// 进入直播
    /**
     * Holds the same string as LIVE_GET_ROOM, so the path alone does not tell entering a room from
     * leaving it.
     */
    public static final String LIVE_LEAVE = "live";
    public static final String LIVE_ROOM = "live/room";// 直播间
    public static final String LIVE_SEND_GIFT = "live/gift";// 发送礼物

    public static final String LIVE_LEVELS = "live/levels";// 等级
    public static final String LIVE_AUTH = "live/auth";// 验证课程
    public static final String DRAW_LST = "draw/lst";// 抽奖列表
    public static final String LIVE_MY_LST = "live/my/lst";// 观看记录

    public static final String LIVE_BEGIN = "live/begin";
    public static final String LIVE_END = "live/end";
    public static final String API_LIVE_GET_TRAILER = "live/trailer";
    public static final String API_LIVE_CANCEL = "live/cancel";// 直播间取消（关闭直播间，删除直播视频，踢人）预告主播端取消直播使用
    /**
     * Unlike its neighbours, this path has no live/ prefix.
     */
    public static final String API_LIVE_PLAYBACK = "playback";// 添加回放列表

    public static final String API_LIVE_LIVING_LIST = "live/lst";// 直播列表

    public static final String LIVE_RANK = "live/rank";// 排名
    public static final String API_LIVE_MEMBERS = "live/members";// 直播间成员 查看成员列表 预告直播使用
    public static final String LIVE_ENTER = "live/enter";// 用户进入直播间

    /* 直播结束 */

    /* 通用 */
    public static final String PLAY_BACK_ID = "play_back_id";//回放Id
    public static final String LEVEL_NAME = "level_name";// 等级名称
    public static final String MP3_ID = "mp3_id";// 课程id
    public static final String BIBLE_NUMBER = "bible_number";// 第几首歌

    /* 个人中心开始 */
    public static final String API_MY_TRANSACTION = "my/transaction";//我的交易记录
    public static final String API_MY_DO_RECHARGE = "my/recharge";// 充值
    /**
     * These three account paths share the my/ prefix but carry no comment on what they do.
     */
    public static final String MY_INDEX = "my/index";
    public static final String MY_SET_FIELD = "my/modify";// 设置用户相关接口
    public static final String MY_BANKS = "my/banks";
    public static final String MY_WITHDRAW_LAST = "my/withdraw/last";
    public static final String MY_REQ_WITHDRAW = "my/reqWithdraw";
    /* 个人中心结束 */

    /* 用户开始 */
    public static final String INDEX_INDEX = "index";// 首页
    public static final String LOGIN_VERIFY = "login/verify";// 登录获取验证码
    public static final String LOGIN_LOGIN = "login/login";// 登录注册
    public static final String LOGIN_LOG_OUT = "login/logout";// 退出登录
    public static final String MEMBER_INDEX = "member/index";// VIP首页
    public static final String MEMBER_ACTIVE = "member/active";// 购买VIP
    public static final String MEMBER_PURCHASE = "member/purchase";// 购买VIP（新）
    public static final String MESSAGE_INDEX = "message/index";// 通知数量
    public static final String MESSAGE_LST = "message/lst";// 获取消息列表
    /* 用户结束 */

    /* 分组开始 */
    public static final String GROUP_LST = "group/lst";
    public static final String SIGN_LST = "sign/lst";// 签到
    public static final String SIGN_LUCKY = "sign/lucky";// 抽奖
    public static final String SIGN_SIGNUP = "sign/signup";// 签到

    /* 分组结束 */

    /* 留言板开始 */
    public static final String QA_LST = "Qa/lst";// 列表
    public static final String QA_ADD = "Qa/add";// 添加
    public static final String QA_DETAIL = "Qa/detail";// 详情
    /* 留言板结束 */

    /* 文件上传开始 */
    public static final String FILE_GET_TOKEN = "file/token";// 七牛token
    /**
     * Sits in the upload group but uses the init/ prefix, not file/.
     */
    public static final String FILE_CFG = "init/cfg";
    /* 文件上传结束 */

    /* 社区圈（夜想） */
    public static final String FEELING_LST = "feeling/lst";// 列表
    public static final String FEELING_ADD = "feeling/add";// 发帖
    public static final String FEELING_CATE_LST = "feeling/cate/lst";// 分类
    public static final String FEELING_SHARE = "feeling/share";// 分享
    public static final String FEELING_DEL = "feeling/del";// 删除
    /* 社区圈（夜想） */

    // 留言板横幅名称
    public static final String GIFT_NAME = "gift_name";
    public static final String GIFT_NAME_ONE = "gift_name_one";
    public static final String GIFT_USER_NAME = "gift_user_name";

    // 版本号
    public static final String VERSION_NUMBER = "version_number";
    // 是否更新
    public static final String VERSION_SERVER_OR = "version_server_or";
    // 更新URL
    public static final String VERSION_SERVER_URL = "version_server_url";
    // 更新title
    public static final String VERSION_SERVER_TITLE = "version_server_title";
    // 更新内容
    public static final String VERSION_SERVER_CONTENT = "version_server_content";
    // 是否强制更新
    public static final String VERSION_SERVER = "version_server";

    /**
     * Header name paired with one of the two values below, chosen by the request body format.
     */
    public static final String HttpHeader = "Content-Type";
    /**
     * Value for form-encoded bodies, with the charset written in lowercase after a space.
     */
    public static final String HttpValue = "application/x-www-form-urlencoded; charset=utf-8";
    /**
     * Value for JSON bodies; the charset is written in uppercase with no space.
     */
    public static final String HttpValueJson = "application/json;charset=UTF-8";


    public static final String APP_SPLASH_SCREEN = "app_splash_screen";//闪屏页广告

    /**
     * Key for the stored login token, kept apart from RONG_TOKEN, which holds the chat token.
     */
    public static final String USER_TOKEN = "user_token";

    /** 移动电话生产商 */
    public static final String HANDSET_MAKERS = "handset_makers";
    /** 手机型号 */
    public static final String MOBILE_PHONE_MODELS = "mobile_phone_models";
    /** 身份ID */
    public static final String USER_UID = "user_uid";
    /** 手机号 */
    public static final String USER_MOBILE = "user_mobile";
    /** 用户名字 */
    public static final String USER_NAME = "user_name";
    /** 用户头像 */
    public static final String USER_IMAGE = "user_image";
    /** 融云token */
    public static final String RONG_TOKEN = "rong_token";
    /** 会员状态 */
    public static final String MEMBER_STATUS = "member_status";
    /** 到期时间 */
    public static final String MEMBER_TIME = "member_time";
    /** 会员天数 */
    public static final String MEMBER_EXP = "member_exp";
    /** 系统版本号 */
    public static final String SYSTEM_VERSION_NUMBER = "system_version_number";

    public static final String USER_PHONE = "user_phone";// 用户电话
    /**
     * The mp3 set shares its endings with the media key sets above; MP3_ID is declared with the
     * shared keys.
     */
    public static final String MP3_START_UUID = "mp3_start_uuid";
    public static final String MP3_STOP_POSITION = "mp3_stop_position";
    public static final String MP3_STOP_TIME = "mp3_stop_time";

    /**
     * App-level usage timing stores only a start id and a stop time, with no position.
     */
    public static final String APP_STOP_TIME = "app_stop_time";
    public static final String APP_START_UUID = "app_start_uuid";

    public static final String ARTICLE_START_UUID = "article_start_uuid";
    public static final String ARTICLE_STOP_TIME = "article_stop_time";
    public static final String ARTICLE_ID = "article_id";

    public static final String ARTICLE_CATES = "article/cates";// 文章分类
    public static final String ARTICLE_LST = "article/lst";// 文章列表
    public static final String ARTICLE_HOTEST = "article/hotest";// 文章收藏率高的
    public static final String ARTICLE_NEWEST = "article/newest";// 最新
    public static final String ARTICLE_SEARCH = "article/search";// 搜索
    public static final String ARTICLE_CONTENT = "article/content";// 文章详情
    /**
     * Has the same comment as ARTICLE_CONTENT but a different path, so the two are separate
     * endpoints.
     */
    public static final String ARTICLE_DETAIL = "article/detail";// 文章详情
    public static final String COLLECTION_CANCEL = "collection/cancel";// 取消收藏
    public static final String COLLECTION_COLLECT = "collection/collect";// 收藏

    public static final String LIKE_LIKE = "like/like";// 点赞
    public static final String LIKE_UNLIKE = "like/unlike";// 取消点赞

    public static final String LEADER_INDEX = "leader/index";// 领袖首页
    public static final String LEADER_LST = "leader/lst";// 领袖列表
    public static final String LEADER_DETAIL = "leader/detail";// 领袖详情
    public static final String LEADER_ARTICLES = "leader/articles";// 领袖文章

    public static final String BIBLE_LEVEL = "bible/level";// 取试卷
    public static final String BIBLE_DO_EXAM = "bible/doExam";// 提交测试结果
    public static final String BIBLE_COURSE = "bible/course";// 试听课程列表
    public static final String BIBLE_IS_ACTIVE = "bible/isActive";// 试听课程
    public static final String BIBLE_ACTIVE = "bible/active";// 激活测试
    public static final String BIBLE_HISTORY = "bible/history";// 测试记录
    public static final String BIBLE_EXAM = "bible/exam";// 测试试卷
    public static final String BIBLE_RESULT = "bible/result";// 测试结果
    public static final String BIBLE_REPORT = "bible/report";// 测试报告
    public static final String BIBLE_LEVELS = "bible/levels";// 试卷分级

    public static final String WX_SHARE_CFG = "wx/share/cfg";// 获取分享信息
    public static final String WX_SHARE_LOG = "wx/share/log";// 日志分享

    public static final String CIRCLE_FRIEND_ADMIN = "circle_friend_admin";//圈管理员
    public static final String CIRCLE_FRIEND_ADD_OK = "circle_friend_add_ok";//添加好友成功

    // 图片名称
    public static final String QN_IMAGE = "qn_image";
    /**
     * QN_IMAGE and QN_TOKEN are keys, not endpoints; FILE_GET_TOKEN is the endpoint that fetches
     * the token.
     */
    public static final String QN_TOKEN = "qn_token";
    public static final String PRODUCT_CATE_LST = "product/cate/lst";// 产品分类
    public static final String PRODUCT_LST = "product/lst";// 产品列表
    public static final String PRODUCT_DETAIL = "product/detail";// 产品详情
    public static final String PRODUCT_SEARCH = "product/search";// 集市搜索

    public static final String MALL_ADDRESS_MODIFY = "mall/address/modify";// 编辑地址

    public static final String MALL_GOODS = "mall/goods";// 产品分类
    public static final String MALL_GOODS_LST = "mall/goods/lst";// 产品列表
    public static final String MALL_CART_ADD = "mall/cart/add";// 加入购物车
    public static final String MALL_CART_LST = "mall/cart/lst";// 购物车列表
    public static final String COMMENT_DO_COMMENT = "comment/doComment";// 订单评论
    public static final String MALL_ORDER_PAY = "mall/order/pay";// 商城支付
    public static final String COMMENT_LST = "comment/lst";// 评论列表
    public static final String MALL_ORDER_GOODS = "mall/order/goods";// 购物车直接下单

    public static final String MALL_ADDRESS_ADD = "mall/address/add";// 添加地址
    public static final String MALL_EXPRESS = "mall/express";// 物流信息
    public static final String MALL_ORDER_LST = "mall/order/lst";// 订单列表
    public static final String MALL_ORDER = "mall/order";// 订单详情
    public static final String MALL_ORDER_CREATE = "mall/order/create";// 创建订单

    // 地址Id
    public static final String ADDRESS_ID = "address_id";
    /**
     * HEART_SEND and HEART_RECV pair up for the live-room heartbeat, one for sending and one for
     * receiving.
     */
    public static final String HEART_SEND = "heart/send";// 调用直播心跳接口
    public static final String HEART_RECV = "heart/recv";// 接受直播心跳接口

    public static final String QA_COLLECT_LST = "qa/collect/lst";//获取收藏点赞列表

    /**
     * The shop/ order paths are separate from the mall/order paths above.
     */
    public static final String SHOP_ORDER_PAY = "shop/order/pay";// 支付
    public static final String SHOP_ORDER = "shop/order";

    public static final String BANK_ID = "bank_id";
    public static final String BANK_NAME = "bank_name";


    /**
     * One shared static instance, public and not final, built when the class loads; callers that
     * change it change it for every other user of it.
     */
    public static RequestOptions myOptions = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL);

    static {
        new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.default_avatar_icon)
                .error(R.mipmap.default_avatar_icon);
    }

    /**
     * Builds a fresh instance on each call, so the rounding added here never reaches other
     * callers. The radius 5 is handed over as is, whereas cornerOptions converts its 5 from dp to
     * px first.
     */
    public static RequestOptions roundedOptions(Context context) {
        // A new instance on every call, so the transform added below stays with this caller only.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        options.transform(new GlideRoundTransform(context, 5));
        return options;

    }

    /**
     * Builds a new options object each call; it skips the memory cache while still caching on
     * disk, so rounded results are not taken from the in-memory cache.
     */
    public static RequestOptions cornerOptions(Context context) {
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // The radius goes through dip2px, so it scales with screen density: at density 3.0, 5 dp
        // gives 5 * 3.0 + 0.5 = 15.5, cast to 15 px.
        CornerTransform transformation = new CornerTransform(context, ActionAPI.dip2px(context, 5));
        // Four flags go to CornerTransform, the first two false and the last two true; which
        // corner each flag maps to depends on CornerTransform.
        transformation.setExceptCorner(false, false, true, true);
        options.transform(transformation);
        return options;

    }

    /**
     * Built once when the class loads and shared by all callers, like myOptions; it is public and
     * not final, so reassigning it affects every later load.
     */
    public static  RequestOptions circleOptions = RequestOptions.bitmapTransform(new CircleCrop());

    /**
     * Default cache path
     */
    public static final String DEFAULT_CACHE_PATH = Environment.getExternalStorageDirectory() + File.separator + "dzw" + File.separator;
    /**
     * Upload file path
     */
    public static final String UPLOAD_IMAGE_PATH = DEFAULT_CACHE_PATH + "upload" + File.separator;

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // Context must be non-null, since the scale comes from its display metrics.
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest whole pixel: 5 dp
        // at density 1.5 gives 7.5 + 0.5 = 8.0, so 8 px, while at density 2.0 it gives 10.5, cast
        // down to 10.
        return (int) (dpValue * scale + 0.5f);
    }
}
