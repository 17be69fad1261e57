/*
 * Maps a connected watch's reported model to a WatchBrand and records it: the brand's picture
 * resource id and image shape go into shared preferences, and the brand's name goes to
 * WatchfaceManager. Missing, empty or unmatched model info falls back to MOTO360.
 */
package cn.dorrolor.hf.utils;

import android.content.Context;

import cn.dorrolor.foxutils.data.CollectionUtils;
import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.FoxApplication;
import cn.dorrolor.hf.dto.WatchInfoDTO;
import cn.dorrolor.hf.net.helper.WatchBrand;

import com.google.inject.Inject;

public class WatchManager {

    private Context mContext;

    @Inject
    private SharedPreferenceUtils sharedPreferenceUtils;

    private WatchfaceManager watchfaceManager;

    private FoxApplication foxApplication;

    @Inject
    public WatchManager(Context context) {
        this.mContext = context;
        this.watchfaceManager = WatchfaceManager.getInstanse(context);
    }

    /**
     * For use outside the injector: field injection does not happen with a plain constructor call,
     * so the preferences helper is set by hand, otherwise changeCurrentModal would hit a null
     * field.
     */
    public static WatchManager newInstance(Context context) {
        WatchManager watchManager = new WatchManager(context);
        watchManager.sharedPreferenceUtils = new SharedPreferenceUtils(context);
        return watchManager;
    }

    public void changeCurrentModal(WatchInfoDTO watchInfoDTO) {
        if(watchInfoDTO == null || StringUtils.isEmpty(watchInfoDTO.modal)) {
            changeCurrentModal(WatchBrand.MOTO360);
            return ;
        }
        boolean isFound = false;
        for(WatchBrand watchBrand : CollectionUtils.getEnumList(WatchBrand.class)) {
            // This MOTO360-prefix test with a 360-pixel screen width runs on every pass before the
            // per-brand test, so it overrides any brand match; among the other brands, the first
            // in enum order whose model prefix matches wins.
            if(watchInfoDTO.modal.startsWith(WatchBrand.MOTO360.modal)
                    && watchInfoDTO.screenWidth == 360) {
                changeCurrentModal(WatchBrand.MOTO360_2ND);
                isFound = true;
                break;
            } else if(watchInfoDTO.modal.startsWith(watchBrand.modal)) {
                changeCurrentModal(watchBrand);
                isFound = true;
                break;
            }
        }
        if(!isFound) {
            changeCurrentModal(WatchBrand.MOTO360);
        }
    }

    public void changeCurrentModal(WatchBrand watchBrand) {
        sharedPreferenceUtils.put("key_watch_modal_pic_res_id", watchBrand.modalPicId);
        sharedPreferenceUtils.put("key_watch_image_shape", watchBrand.imageShape.toString());
        // WatchfaceManager receives the brand's toString value, not the enum constant itself.
        watchfaceManager.setCurrentWatchBrand(watchBrand.toString());
    }

}
