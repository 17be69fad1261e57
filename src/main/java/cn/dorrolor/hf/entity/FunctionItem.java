/*
 * Plain holder for a title, the des text and an icon resource id; both constructors leave intent
 * null, so it is set separately.
 */
package cn.dorrolor.hf.entity;

import android.content.Intent;

public class FunctionItem {
   public String title;
   public String des;
   public int iconRes;
   public Intent intent;

   public FunctionItem() {
   }

   public FunctionItem(String title, String des, int iconRes) {
      this.title = title;
      this.des = des;
      this.iconRes = iconRes;
   }
}
