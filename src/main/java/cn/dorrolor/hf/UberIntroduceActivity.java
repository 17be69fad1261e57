/*
 * Shows the activity_uber_introduce layout and has no other behaviour.
 */
package cn.dorrolor.hf;

import android.os.Bundle;

import cn.dorrolor.hf.base.BaseActivity;

public class UberIntroduceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uber_introduce);
    }

}
