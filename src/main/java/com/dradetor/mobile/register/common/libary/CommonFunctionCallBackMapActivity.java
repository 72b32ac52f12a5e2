package com.dradetor.mobile.register.common.libary;

/**
 * 地圖畫面的基底：與 CommonFunctionCallBackActivity 相同(AppCompatActivity，
 * 可使用 getSupportFragmentManager 放置地圖 Fragment)。
 */
public class CommonFunctionCallBackMapActivity extends CommonFunctionCallBackActivity {
}
