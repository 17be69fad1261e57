/*
 * Lists each remote endpoint as an enum constant that pairs a relative path with the class its
 * response maps to, plus two flags. Constants without flags use the two-argument constructor.
 * LOGIN alone passes a cookie flag of true. All three constructors end in the four-argument one,
 * so every constant shown reports useHost true. Callers read the path, class and flags through the
 * getters.
 */
package cn.dorrolor.hf.net;

import cn.dorrolor.foxutils.net.BaseResult;
import cn.dorrolor.hf.dto.WeatherCityList;
import cn.dorrolor.hf.dto.WeatherList;
import cn.dorrolor.hf.dto.WeatherToday;
import cn.dorrolor.hf.net.response.CategoryResult;
import cn.dorrolor.hf.net.response.DesignerResult;
import cn.dorrolor.hf.net.response.LoginResult;
import cn.dorrolor.hf.net.response.UpdateResult;
import cn.dorrolor.hf.net.response.WatchFaceDetailResult;
import cn.dorrolor.hf.net.response.WatchFaceIndexResult;
import cn.dorrolor.hf.net.response.WatchFaceListinResult;
import cn.dorrolor.hf.net.response.WatchFaceRecordResult;
import cn.dorrolor.hf.net.response.WatchFaceResult;
import cn.dorrolor.hf.net.response.WatchFaceUnlockResult;
import cn.dorrolor.hf.net.response.WatchfaceDiyUploadCheckResult;
import cn.dorrolor.hf.net.response.WatchfaceDiyUploadResult;
import cn.dorrolor.hf.net.response.WatchfaceSuggestionResult;
import cn.dorrolor.hf.net.response.WatchfaceVersionResult;

public enum ServiceMap {
    /**
     * The second argument is the class the endpoint's response maps to. Several calls, such as the
     * watch-face check, download, tick, logout and ride log, map to plain BaseResult.
     */
    CHECK_FOR_UPDATE("/apk/checkForUpdate.koala", UpdateResult.class),
    /**
     * THEME_LIST and SEARCH_WATCHFACE share WatchFaceResult, so changing that class affects both
     * list and search replies.
     */
    THEME_LIST("/mobile/watch_face/list_new.koala", WatchFaceResult.class),//首页表盘列表
    WATCH_FACE_DETAIL("/mobile/watch_face/detail/query.koala", WatchFaceDetailResult.class),//首页表盘详情
    WATCH_FACE_CATEGORY_LIST("/mobile/watch_face/category/list.koala", CategoryResult.class), //首页列表
    LOCAL_WATCH_FACE_INIT("/mobile/watch_face/listin.koala", WatchFaceListinResult.class),//通过传递表盘的ID查找到该表盘详情
    /** 格式化今日天气预报 */
    WEATHER_TODAY("/weather/v2/today/query.koala", WeatherToday.class),
    /** 按地点查询天气 */
    WEATHER_CITIES_QUERY("/weather/v2/cities/query.koala", WeatherList.class),
    WEATHER_CITY_QUERY("/weather/city/query.koala", WeatherCityList.class),
    /**检查表盘的软硬件兼容关系*/
    WATCH_FACE_CHECK("/mobile/watch_face/validation/change.koala", BaseResult.class),
    WATCHFACE_DOWNLOAD("/mobile/watch_face/download.koala", BaseResult.class),

    /**在登陆后请求的tick请求*/
    LOGIN_TICK("/login/tick.koala", BaseResult.class),

    /** 用户登录 */
    LOGIN("/login.koala", LoginResult.class, true),
    LOGOUT("/logout", BaseResult.class),
    /**同步已下载表盘*/
    SYN_DOWNLOADED_WATCH_FACE("/mobile/watchface_record/syn2.koala", WatchFaceRecordResult.class),
    /**删除下载表盘记录*/
    WATCH_FACE_DELETE("/mobile/watchface_record/delete2.koala", BaseResult.class),
    /**添加下载表盘记录*/
    WATCH_FACE_ADD("/mobile/watchface_record/add2.koala", BaseResult.class),
    /**获取首页列表*/
    WATCH_FACE_INDEX("/mobile/operation/list.koala", WatchFaceIndexResult.class),
    /**解锁表盘*/
    WATCH_FACE_UNLOCK("/mobile/watch_face/unlock2.koala", WatchFaceUnlockResult.class),
    /**上传DIY表盘*/
    WATCHFACE_DIY_UPLOAD("/mobile/watch_face/diy/upload.koala", WatchfaceDiyUploadResult.class),
    /**上传DIY表盘检查次数*/
    WATCHFACE_DIY_UPLOAD_CHECK("/mobile/watch_face/diy/upload/check.koala", WatchfaceDiyUploadCheckResult.class),
    /**查询表盘设计师信息*/
    DESIGNER_INFO("/mobile/designer/info/get.koala", DesignerResult.class),
    /**搜索表盘提示*/
    SEARCH_WATCHFACE_SUGGESTION("/search/watchface/suggestions.koala", WatchfaceSuggestionResult.class),
    /**搜索表盘*/
    SEARCH_WATCHFACE("/search/watchface.koala", WatchFaceResult.class),
    /**添加骑行记录*/
    RIDE_LOG("/mobile/ride/log/add.koala", BaseResult.class),
    WATCHFACE_UPDATE_CHECK("/mobile/watch_face/update/find.koala", WatchfaceVersionResult.class);

    /**
     * Relative path that begins with a slash in every constant shown; it carries no host.
     */
    private String url;
    private Class<?> clazz;
    /**
     * True for every constant here, since none reaches the four-argument constructor with false.
     */
    private boolean useHost;
    /**
     * Set only for LOGIN, through the three-argument constructor.
     */
    private boolean needUpdateCookie;

    /**
     * Defaults to useHost true and needUpdateCookie false.
     */
    private ServiceMap(String url, Class<?> clazz) {
        this(url, clazz, true, false);
    }

    /**
     * The third boolean here is the cookie flag, not useHost; useHost stays true.
     */
    private ServiceMap(String url, Class<?> clazz, boolean needUpdateCookie) {
        this(url, clazz, true, needUpdateCookie);
    }

    /**
     * Every other constructor delegates here, so the fields are assigned in one place.
     */
    private ServiceMap(String url, Class<?> clazz, boolean useHost, boolean needUpdateCookie) {
        this.url = url;
        this.clazz = clazz;
        this.useHost = useHost;
        this.needUpdateCookie = needUpdateCookie;
    }

    public String getUrl() {
        return url;
    }

    public Class<?> getClazz() {
        return clazz;
    }

    public boolean isUseHost() {
        return useHost;
    }

    public boolean isNeedUpdateCookie() {
        return needUpdateCookie;
    }
}
