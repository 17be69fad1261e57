/*
 * A share-platform adapter reused to list the wear SDK choices, with titles from R.array.wear_sdks
 * and icons in that same order.
 */
package cn.dorrolor.hf.adapter;

import android.content.Context;

import cn.dorrolor.hf.R;

public class WearSdkDialogAdapter extends SharePlatformAdapter {
    public WearSdkDialogAdapter(Context context) {
        super();

        this.context = context;

        titles = context.getResources().getStringArray(R.array.wear_sdks);

        icons = new int[] {R.drawable.ic_sdk_android_wear, R.drawable.ic_sdk_android_wear_cn, R.drawable.ic_sdk_ticwear, R.drawable.ic_sdk_duwear};
    }
}
