/*
 * Shows a form for adding a shipping address (type 1) or editing one (type 2), and posts the
 * result to the mall address API. onCreate reads the intent extras and starts a background thread
 * that parses the bundled province/city/area JSON into three parallel lists; after that it wires
 * the views and, in edit mode, pre-fills them. The area picker writes the chosen province, city
 * and area into the same fields that the save request sends. The header back button and the system
 * back key compare the fields with the values passed in. When they differ, a confirmation dialog
 * is shown before the activity closes.
 */
package com.cymerex.customteam_yjs.main.shop.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cymerex.customteam_yjs.R;
import com.cymerex.customteam_yjs.addressSelect.OnOptionsSelectListener;
import com.cymerex.customteam_yjs.addressSelect.OptionsPickerBuilder;
import com.cymerex.customteam_yjs.addressSelect.OptionsPickerView;
import com.cymerex.customteam_yjs.main.live.utils.SoftKeyboardUtils;
import com.cymerex.customteam_yjs.main.shop.model.JsonBean;
import com.cymerex.customteam_yjs.okhttp.OkHttpUtils;
import com.cymerex.customteam_yjs.okhttp.callback.JSONObjectCallback;
import com.cymerex.customteam_yjs.utils.BaseActivity;
import com.cymerex.customteam_yjs.utils.GetJsonDataUtil;
import com.cymerex.customteam_yjs.utils.OtherUtil;
import com.cymerex.customteam_yjs.utils.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingEditAddressActivity extends BaseActivity implements View.OnClickListener {

    private EditText shoppingEditAddressName, shoppingEditAddressPhone, shoppingEditAddressDetails;
    private LinearLayout shoppingEditAddressAreaLayout;
    private TextView shoppingEditAddressAreaText, shoppingEditAddressOk, dialogShoppingMessage, dialogShoppingOk, dialogShoppingNo;
    private Dialog dialogOne;
    /**
     * province, city and area start from the intent and are overwritten by the picker; tx only
     * holds the last picked display text.
     */
    private String name, phone, province, city, area, compoundAddress, addressDetails, token, tx;
    private int type, orderId;
    /**
     * The amend* fields are snapshots of the trimmed inputs, refreshed on every back or save
     * click.
     */
    private String amendName, amendPhone, compoundAmendAddress, amendAddressDetails;
    /**
     * The three lists are parallel: index i of options2Items and options3Items belongs to province
     * i of options1Items, and index c inside them to that province's city c.
     */
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_edit_address);
        setStatusBar(Color.WHITE);
        initData();
        initView();
    }

    private void initData() {
        token = sp.getString("user_token", "");
        type = getIntent().getIntExtra("type", 0);                    //1是添加地址 2是修改地址
        name = getIntent().getStringExtra("name");
        phone = getIntent().getStringExtra("phone");
        province = getIntent().getStringExtra("province");
        city = getIntent().getStringExtra("city");
        area = getIntent().getStringExtra("area");
        // The two-space separator matches the text the picker writes, so an untouched area line
        // compares equal to this value on back.
        compoundAddress = province + "  " + city + "  " + area;
        addressDetails = getIntent().getStringExtra("address_details");
        // The order_id extra is sent as the "id" of the address in the modify request.
        orderId = getIntent().getIntExtra("order_id", 0);

        // initJsonData fills the three option lists off the main thread, and the area picker reads
        // those same lists; both hold the activity's lock, so the picker waits for the full lists.
        new Thread() {
            @Override
            public void run() {
                super.run();
                //子线程中解析省市区数据
                initJsonData();
            }
        }.start();
    }

    private void initView() {
        findViewById(R.id.header_title_back).setOnClickListener(this);

        shoppingEditAddressName = findViewById(R.id.shopping_edit_address_name);
        shoppingEditAddressPhone = findViewById(R.id.shopping_edit_address_phone);
        shoppingEditAddressAreaLayout = findViewById(R.id.shopping_edit_address_area_layout);
        shoppingEditAddressAreaLayout.setOnClickListener(this);
        shoppingEditAddressAreaText = findViewById(R.id.shopping_edit_address_area_text);
        shoppingEditAddressDetails = findViewById(R.id.shopping_edit_address_details);
        shoppingEditAddressOk = findViewById(R.id.shopping_edit_address_ok);
        shoppingEditAddressOk.setOnClickListener(this);

        switch (type) {
            case 1:
                setTitle("收货地址", false, 0, "");
                break;
            case 2:
                setTitle("修改收货地址", false, 0, "");
                shoppingEditAddressName.setText(name);
                shoppingEditAddressPhone.setText(phone);
                shoppingEditAddressAreaText.setText(compoundAddress);
                shoppingEditAddressDetails.setText(addressDetails);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_title_back:
                amendName = shoppingEditAddressName.getText().toString().trim();
                amendPhone = shoppingEditAddressPhone.getText().toString().trim();
                compoundAmendAddress = shoppingEditAddressAreaText.getText().toString().trim();
                amendAddressDetails = shoppingEditAddressDetails.getText().toString().trim();
                // In add mode the header back button finishes only when all four fields are empty;
                // any other input leaves the click without effect.
                if (type == 1) {
                    if (TextUtils.isEmpty(amendName) && TextUtils.isEmpty(amendPhone) && TextUtils.isEmpty(compoundAmendAddress)
                            && TextUtils.isEmpty(amendAddressDetails)) {
                        finish();
                    }
                } else {
                    // The trimmed inputs are compared with the original extras; if an extra was
                    // absent, String.equals(null) is false and the confirmation dialog is shown.
                    if (amendName.equals(name) && amendPhone.equals(phone) && compoundAmendAddress.equals(compoundAddress)
                            && amendAddressDetails.equals(addressDetails)) {
                        finish();
                    } else {
                        getDialog();
                    }
                }
                break;
            case R.id.shopping_edit_address_area_layout:
                // The keyboard helper is called only while the keyboard is showing, so it is
                // hidden before the picker opens.
                if (SoftKeyboardUtils.isSoftShowing(ShoppingEditAddressActivity.this)) {
                    SoftKeyboardUtils.showORhideSoftKeyboard(ShoppingEditAddressActivity.this);
                }
                // Builds and shows a new picker on every click.
                initTime();
                break;
            case R.id.shopping_edit_address_ok:
                // The area text is not read here; the area check below uses the province field,
                // which is set from the intent or by the picker.
                amendName = shoppingEditAddressName.getText().toString().trim();
                amendPhone = shoppingEditAddressPhone.getText().toString().trim();
                amendAddressDetails = shoppingEditAddressDetails.getText().toString().trim();

                // The checks run in order, and only the first failing one shows its toast. For
                // example, "1380013800" (10 digits) gets the 11-digit message and is never passed
                // to isMobileNO.
                if (TextUtils.isEmpty(amendName)) {
                    showToast("请输入收货人");
                } else if (TextUtils.isEmpty(amendPhone)) {
                    showToast("请输入联系电话");
                } else if (amendPhone.length() != 11) {
                    showToast("请输入11位手机号码");
                } else if (!TextUtil.isMobileNO(amendPhone)) {
                    showToast("输入的手机号格式不对");
                } else if (TextUtils.isEmpty(amendAddressDetails)) {
                    showToast("请输入详细地址");
                } else if (TextUtils.isEmpty(province)) {
                    showToast("请选择所在地区");
                } else {
                    if (type == 1) {
                        postAddAddressData(token, province, city, area, amendName, amendAddressDetails, amendPhone);
                    } else {
                        postModifyAddressData(token, orderId, province, city, area, amendName, amendAddressDetails, amendPhone);
                    }
                }
                break;
            //以下是dialog收到的点击事件
            case R.id.dialog_shopping_ok:
                // In the dialog the "dialog_shopping_ok" view is labelled cancel, so it only
                // closes the dialog and leaves the form open.
                dialogOne.dismiss();
                break;
            case R.id.dialog_shopping_no:
                // The view labelled confirm closes the dialog and discards the edits by finishing.
                dialogOne.dismiss();
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same lock as initJsonData and reads the lists that it fills.
     */
    private synchronized void initTime() {
        OptionsPickerView pvOptions = new OptionsPickerBuilder(ShoppingEditAddressActivity.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                province = options1Items.get(options1).getPickerViewText();
                city = options2Items.get(options1).get(options2);
                // A city with no areas has a single "" entry, so area becomes "" and the text ends
                // in two spaces.
                area = options3Items.get(options1).get(options2).get(options3);
                tx = province + "  " + city + "  " + area;
                shoppingEditAddressAreaText.setText(tx);
            }
        }).setTitleText("城市选择").setDividerColor(Color.BLACK).setTextColorCenter(Color.BLACK).setContentTextSize(20).build();
        pvOptions.setPicker(options1Items, options2Items, options3Items);
        pvOptions.show();
    }

    /**
     * Reads the province.json asset and builds the lists that the picker shows. options1Items is
     * replaced, but options2Items and options3Items are appended to, which relies on this running
     * once per activity. For example, a province with cities X (areas a, b) and Y (no areas) adds
     * ["X","Y"] to options2Items and [["a","b"],[""]] to options3Items.
     */
    private synchronized void initJsonData() {
        //解析省市区json串
        String JsonData = new GetJsonDataUtil().getJson(ShoppingEditAddressActivity.this, "province.json");
        ArrayList<JsonBean> jsonBean = parseData(JsonData);
        options1Items = jsonBean;
        for (int i = 0; i < jsonBean.size(); i++) {
            //该省的城市列表（第2级）
            ArrayList<String> CityList = new ArrayList<>();
            //该省的所有地区列表（第3级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();
            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                //添加城市
                CityList.add(CityName);
                //该城市的所有地区列表
                ArrayList<String> City_AreaList = new ArrayList<>();
                // A null or empty area list gets a single "" placeholder. This keeps one
                // third-level list per city, so the picker's area index always finds an entry.
                if (jsonBean.get(i).getCityList().get(c).getArea() == null || jsonBean.get(i).getCityList().get(c).getArea().size() == 0) {
                    City_AreaList.add("");
                } else {
                    City_AreaList.addAll(jsonBean.get(i).getCityList().get(c).getArea());
                }
                //添加该城市的地区列表
                Province_AreaList.add(City_AreaList);
            }
            //添加城市数据
            options2Items.add(CityList);
            //添加地区数据
            options3Items.add(Province_AreaList);
        }
    }

    /**
     * Converts each element of the JSON array into a JsonBean with Gson. If any exception occurs
     * (bad JSON or a non-object element, where optJSONObject returns null), the stack trace is
     * printed and the beans parsed so far are returned. A parse failure at the start yields an
     * empty list.
     */
    public ArrayList<JsonBean> parseData(String result) {
        //Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }

    //添加地址
    private void postAddAddressData(final String token, String province, String city, String area, String reciverName, String address, String mobile) {
        // Sends the new address; province, city and area are the values from the intent or the
        // picker, not the area text view.
        String url = "https://shop.example/mall/address/add";
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("province", province);
        map.put("city", city);
        map.put("area", area);
        map.put("reciver_name", reciverName);
        map.put("address", address);
        map.put("mobile", mobile);
        // The form body is derived from map.toString(), which gives "{key=value, ...}" in HashMap
        // iteration order, passed through the TextUtil strip, encode and join helpers.
        OkHttpUtils.postString().url(url).mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8")).
                content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString())))).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                // Any progress dialog held in OtherUtil.pd is stopped before a new one is created.
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                OtherUtil.creatPD(mContext, "请稍后...");
            }

            @Override
            public void onAfter(int id) {
            }

            // On a network error the progress dialog is closed and the form stays open with no
            // message.
            @Override
            public void onError(Call call, Exception e, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                // Only code 0 counts as success and closes the screen; any other code shows the
                // server's msg and keeps the form.
                int code = response.optInt("code");
                if (code == 0) {
                    if (OtherUtil.pd != null) {
                        OtherUtil.stopPD();
                    }
                    showToast("保存成功");
                    finish();
                } else {
                    if (OtherUtil.pd != null) {
                        OtherUtil.stopPD();
                    }
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    //修改地址
    private void postModifyAddressData(final String token, int address_id, String province, String city, String area, String reciverName, String address, String mobile) {
        // Same body format and callbacks as the add request, with the extra "id" field set from
        // the order_id extra.
        String url = "https://shop.example/mall/address/modify";
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("id", address_id);
        map.put("province", province);
        map.put("city", city);
        map.put("area", area);
        map.put("reciver_name", reciverName);
        map.put("address", address);
        map.put("mobile", mobile);
        OkHttpUtils.postString().url(url).mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8")).
                content(TextUtil.joinEntries(TextUtil.encodeValues(TextUtil.stripBraces(map.toString())))).build().execute(new JSONObjectCallback() {
            @Override
            public void onBefore(Request request, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
                OtherUtil.creatPD(mContext, "请稍后...");
            }

            @Override
            public void onAfter(int id) {
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (OtherUtil.pd != null) {
                    OtherUtil.stopPD();
                }
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                // Code 0 shows the modified toast and finishes; otherwise the server's msg is
                // shown.
                int code = response.optInt("code");
                if (code == 0) {
                    if (OtherUtil.pd != null) {
                        OtherUtil.stopPD();
                    }
                    showToast("修改成功");
                    finish();
                } else {
                    if (OtherUtil.pd != null) {
                        OtherUtil.stopPD();
                    }
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    /**
     * Creates a new Dialog on each call and stores it in dialogOne, which the dialog button clicks
     * dismiss. The dialog fills the window, is centred, and can be cancelled by touching outside
     * it.
     */
    private void getDialog() {
        dialogOne = new Dialog(ShoppingEditAddressActivity.this, R.style.BottomDialog);
        View dialogOneView = LayoutInflater.from(ShoppingEditAddressActivity.this).inflate(R.layout.dialog_shopping_ok, null);
        initDialog(dialogOneView);
        dialogOne.setContentView(dialogOneView);
        Window dialogWindow = dialogOne.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogOne.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialogWindow.setWindowAnimations(R.style.BottomDialog_Animation);
        dialogOne.setCanceledOnTouchOutside(true);
        dialogOne.show();
    }

    /**
     * Both dialog buttons route to this activity's onClick, keyed by their view ids.
     */
    private void initDialog(View dialogOneView) {
        dialogShoppingMessage = dialogOneView.findViewById(R.id.dialog_shopping_message);
        dialogShoppingMessage.setText("信息尚未保存，确定现在返回吗？");
        dialogShoppingOk = dialogOneView.findViewById(R.id.dialog_shopping_ok);
        dialogShoppingOk.setText("取消");
        dialogShoppingOk.setOnClickListener(this);
        dialogShoppingNo = dialogOneView.findViewById(R.id.dialog_shopping_no);
        dialogShoppingNo.setText("确定");
        dialogShoppingNo.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {                                                   //重写系统返回键触发退出事件
        // Unlike the header button, this comparison runs for both types, and super.onBackPressed
        // is never called. The only ways out are finishing when nothing changed or going through
        // the dialog.
        amendName = shoppingEditAddressName.getText().toString().trim();
        amendPhone = shoppingEditAddressPhone.getText().toString().trim();
        compoundAmendAddress = shoppingEditAddressAreaText.getText().toString().trim();
        amendAddressDetails = shoppingEditAddressDetails.getText().toString().trim();
        if (amendName.equals(name) && amendPhone.equals(phone) && compoundAmendAddress.equals(compoundAddress)
                && amendAddressDetails.equals(addressDetails)) {
            finish();
        } else {
            getDialog();
        }
    }
}
