/*
 * Shows a static explanation page about the wallet, opened from the underlined link on the wallet
 * screen.
 */
package com.cymerex.customteam_yjs.main.my.activity;

import android.graphics.Color;
import android.os.Bundle;

import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.utils.BaseActivity;

/*
 * 钱包问号
 *
 * */
public class WalletKnowActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_know);
        setTitle("钱包", false, 0, "");
        setStatusBar(Color.WHITE);
    }


}
