/*
 * Static helpers used across screens. They read and store the logged-in user, load images, start
 * share and restart intents, and build option lists and text for QR sharing and self-registration.
 * getLoginUser and saveLoginInfo both work through the in-memory helper held by App, which sits in
 * front of UserLoginDao. saveLoginInfo fills the database and the helper together. getLoginUser
 * consults the database only when the helper holds no user, looking it up by a Base64-decoded
 * login number kept in preferences.
 */
package com.norvizo.watchfield.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.widget.ImageView;

import com.norvizo.drarivik.client.enums.EnumStatus;
import com.norvizo.drarivik.client.enums.StatusType;
import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.ResidentLiveVo;
import com.norvizo.drarivik.client.vo.hjapp.confirm.ResidentSelfRegistrationVo;
import com.norvizo.drarivik.client.vo.hjapp.model.HouseInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentLoginVo;
import com.norvizo.watchfield.activity.login.LoaddingActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.common.UserLoginEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import app.cache.CommunityDao;
import app.cache.UserLoginDao;

public class ListUtils {

    public static boolean isEmpty(Collection<?> list) {
        // Null and an empty collection both count as empty, so callers need no separate null check
        // before asking.
        return list == null || list.isEmpty();
    }

    /**
     * 当前登录用户，内存中没有时从数据库读取
     */
    public static UserLoginEntity getLoginUser(Context context) {
        AppConstants helper = App.getInstance().getHelper();
        // The database is read only while the helper holds no user; after a save every later call
        // returns the held entity directly. The lookup result is stored whatever it is, so the
        // returned value is simply what the helper holds after that save.
        if (helper.getLoginUser() == null) {
            String loginNum = new String(Base64.decode(PreferenceUtil.getString2(context, "kUa", ""), Base64.DEFAULT));
            helper.saveUserLogin(new UserLoginDao(App.getInstance()).getUserLogin(loginNum));
        }
        return helper.getLoginUser();
    }

    /**
     * 保存登录返回的用户和小区信息（数据库和内存），并标记为已登录
     */
    public static void saveLoginInfo(ResidentLoginVo loginVo) {
        // A null response returns early and leaves the database, the helper and the loggedIn flag
        // unchanged.
        if (loginVo == null) {
            return;
        }
        UserLoginDao userLoginDao = new UserLoginDao(App.getInstance());
        // The user row is inserted before it is read back. The helper caches the entity read back
        // by login number, not the response object itself, so that order matters.
        userLoginDao.insert(loginVo);
        new CommunityDao(App.getInstance()).insert(loginVo);
        AppConstants helper = App.getInstance().getHelper();
        helper.saveUserLogin(userLoginDao.getUserLogin(loginVo.getLoginNumber()));
        // A response without a block list stores an empty list, never null, so later code can
        // iterate the helper's block list without a null check.
        helper.setBlockList(loginVo.getBlockList() != null ? loginVo.getBlockList() : new ArrayList<BlockInfoVo>());
        // Set last, after both inserts and the helper updates, so the flag turns true only once
        // the stored user is in place.
        App.getInstance().loggedIn = true;
    }

    /**
     * 加载网络图片，placeholder 同时作为失败时的图片；cache 为 false 时不使用内存缓存
     */
    public static void loadImage(boolean cache, int placeholder, String url, ImageView imageView) {
        // Only the cache branch hands placeholder on, passing it both as the loading image and as
        // the failure image. The other branch never passes it.
        if (cache) {
            App.getInstance().loadImageWithPlaceholder(imageView.getContext(), url, imageView, placeholder, placeholder);
        } else {
            App.getInstance().loadImage(imageView.getContext(), url, imageView);
        }
    }

    /**
     * 第三方统计初始化（未接入统计 SDK）
     */
    public static void init(Context context) {
    }

    /**
     * 同意协议后初始化第三方统计（未接入统计 SDK）
     */
    public static void initSdk(Context context) {
    }

    /**
     * 统计事件（未接入统计 SDK）
     */
    public static void onEvent(Context context, String eventId) {
    }

    /**
     * 统计时长等数值事件（未接入统计 SDK）
     */
    public static void onEventValue(Context context, String eventId, long value) {
    }

    /**
     * 统计页面访问（未接入统计 SDK）
     */
    public static void trackPageView(Context context) {
    }

    /**
     * 检查新版本；没有版本更新服务，手动检查时提示已是最新版本
     */
    public static void checkVersion(Context context, boolean silent) {
        // With silent true the method does nothing at all, so automatic checks leave no trace on
        // screen.
        if (!silent) {
            ToastUtils.showShort(context, "已是最新版本");
        }
    }

    /**
     * 重新启动应用（切换服务器后）
     */
    public static void reset(Context context) {
        Intent intent = new Intent(context, LoaddingActivity.class);
        // NEW_TASK lets a non-Activity context start the activity. CLEAR_TASK, which only works
        // together with NEW_TASK, removes every activity of the old task, so the loading screen is
        // left alone and Back cannot return to screens from before the reset.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * 访客密码。开门终端的动态密码算法不在本应用中，只能给出平台下发的小区开门密码
     */
    public static String getDynamicPassword(UserLoginEntity loginUser, BlockInfoVo blockInfo) {
        // loginUser is not read, so the result depends only on blockInfo. A null blockInfo throws
        // NullPointerException here.
        return blockInfo.getOpenDoorPwd();
    }

    /**
     * 小区的 app 开门类型（EnumStatus app_opendoor_type），未设置时为密码开门
     */
    public static int getOpenDoorType(BlockInfoVo blockInfo) {
        Integer type = blockInfo.getAppOpendoorType();
        // The stored value is an Integer, so an unset type can be told apart from a real one. The
        // non-null case is auto-unboxed on return.
        if (type == null) {
            return EnumStatus.app_opendoor_type_passwordOpen.getIntValue();
        }
        return type;
    }

    /**
     * 分享二维码的开门次数：选择列表第 0 行是 XListView 的表头，所以列表位置即次数
     */
    public static List<String> getOpenCountOptions() {
        List<String> options = new ArrayList<String>();
        // Produces exactly five entries, 1次 to 5次, with 1次 at index 0. Under the header offset,
        // list row 3 shows options.get(2), which is 3次, so the row position equals the count.
        for (int i = 1; i <= 5; i++) {
            options.add(i + "次");
        }
        return options;
    }

    /**
     * 分享二维码的截止日期：今天起 7 天
     */
    public static List<String> getEndDateOptions() {
        List<String> options = new ArrayList<String>();
        Calendar calendar = Calendar.getInstance();
        // Today comes first, and add moves the date forward with month and year rollover. If today
        // is the 30th of a 30-day month, the second entry is the 1st of the next month.
        for (int i = 0; i < 7; i++) {
            options.add(FormatUtil.formatDate(calendar.getTime(), "yyyy年MM月dd日"));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return options;
    }

    public static void shareImage(Activity activity, String imagePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        // The path is wrapped as a file URI exactly as given. The file's existence is not checked
        // before the chooser opens.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        activity.startActivity(Intent.createChooser(intent, "分享"));
    }

    public static void share(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        Intent chooser = Intent.createChooser(intent, "分享");
        // The flag goes on the chooser intent, since that is the intent actually started, so a
        // non-Activity context such as the application can start it.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * 房屋地址，如 银杏苑1栋1单元101
     */
    public static String getResidentAddress(ResidentLiveVo residentLive) {
        // A non-blank stored address is returned outright. The four name parts are joined only
        // when it is blank.
        if (!FormatUtil.isBlank(residentLive.getHouseaddress())) {
            return residentLive.getHouseaddress();
        }
        StringBuilder address = new StringBuilder();
        String[] parts = {residentLive.getBlockname(), residentLive.getBuildingname(), residentLive.getUnitName(), residentLive.getHouseName()};
        // Null parts are skipped with no separator. Parts A苑, 1栋, null and 101 give A苑1栋101, and
        // four nulls give an empty string.
        for (String part : parts) {
            if (part != null) {
                address.append(part);
            }
        }
        return address.toString();
    }

    /**
     * 自助登记的身份类型
     */
    public static List<String> getIdentityTypes() {
        List<String> types = new ArrayList<String>();
        // Options keep the order getByType returns, one description per status, so list position
        // lines up with that order.
        for (EnumStatus status : EnumStatus.getByType(StatusType.self_registration_type)) {
            types.add(status.getDescribe());
        }
        return types;
    }

    public static void applyHouse(ResidentSelfRegistrationVo registrationVo, HouseInfoVo houseInfo) {
        // Only code and name are copied. All other fields of the registration keep their values.
        registrationVo.setHouseCode(houseInfo.getHouseCode());
        registrationVo.setHouseName(houseInfo.getHouseName());
    }

    /**
     * 多个房屋的编号和名称，用逗号分隔
     */
    public static void applyHouseList(ResidentSelfRegistrationVo registrationVo, List<HouseInfoVo> houseList) {
        StringBuilder codes = new StringBuilder();
        StringBuilder names = new StringBuilder();
        for (HouseInfoVo house : houseList) {
            // A comma goes before every entry but the first, and the two builders stay in step.
            // Houses H1/甲 and H2/乙 give codes H1,H2 and names 甲,乙. An empty list gives two empty
            // strings.
            if (codes.length() > 0) {
                codes.append(",");
                names.append(",");
            }
            codes.append(house.getHouseCode());
            names.append(house.getHouseName());
        }
        registrationVo.setHouseCodes(codes.toString());
        registrationVo.setHouseNames(names.toString());
    }
}
