/*
 * Edits the user's contact address: a name, a phone number, a province-city-district area chosen
 * from a wheel picker, and a detail line. An AddressInfoBean passed in prefills the form. Save
 * requires all four fields, sends them to the server, and on success stores them in Account and
 * returns the phone to the caller. Every click first passes a quick-click check before it is
 * handled.
 */
package com.zenrabex.qkk.usercenter.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citypickerview.CityPickerView;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.account.Account;
import com.zenrabex.qkk.base.ActivityBase;
import com.zenrabex.qkk.bean.AddressInfoBean;
import com.zenrabex.qkk.bean.resonse.ResponseBase;
import com.zenrabex.qkk.http.onDataResponseListener;
import com.zenrabex.qkk.userinfoedit.ModelEditUserInfo;
import com.zenrabex.qkk.util.CommonUtil;
import com.zenrabex.qkk.util.StatusBarUtil;
import com.zenrabex.qkk.util.ToastManager;

/*
    编辑用户地址信息
 */


public class ActivityEditAdressInfo extends ActivityBase implements View.OnClickListener {
    /**
     * Key for an optional AddressInfoBean that prefills the form; a missing bean or one without a
     * name leaves the form blank.
     */
    public static final String EXTRAS_BEAN_ADDRESS_INFO = "extras_address_info";

    private EditText mEdtName;
    private EditText mEdtPhone;
    private TextView mSelectCityTxt;
    private EditText mEdtAddressDetail;
    private AddressInfoBean mAddressInfoBean;

    private TextView mBtnSave;
    private TextView mTxtTitle;

    /**
     * Created along with the activity, but it is used only after init(this) runs in onCreate.
     */
    private CityPickerView mPicker = new CityPickerView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editadressinfo);
        // Initialised before the views are bound; showCitySelectDlg depends on this.
        mPicker.init(this);
        StatusBarUtil.setStatusBarBgColor(this, R.color.action_bar_fans);
        StatusBarUtil.setStatusBarTxtColorDark(this, true);

        mAddressInfoBean = getIntent().getParcelableExtra(EXTRAS_BEAN_ADDRESS_INFO);
        initView();
    }


    private void initView() {

        findViewById(R.id.back).setOnClickListener(this);
        mTxtTitle = findViewById(R.id.title);
        mTxtTitle.setText("地址信息"); // user connector detail info
        mBtnSave = findViewById(R.id.save); // save button
        mBtnSave.setVisibility(View.VISIBLE);
        mBtnSave.setOnClickListener(this);

        mEdtName = findViewById(R.id.name); // user name
        mEdtAddressDetail = findViewById(R.id.address); // address detail
        mSelectCityTxt = findViewById(R.id.city);
        mSelectCityTxt.setOnClickListener(this);
        mEdtPhone = findViewById(R.id.phone);
        // onClick has no case for the phone field, so a tap on it only goes through the
        // quick-click check.
        mEdtPhone.setOnClickListener(this);

        // Prefill is all-or-nothing and depends on the name: a bean with an empty name fills no
        // field, even if it has a phone or area.
        if (mAddressInfoBean != null && !TextUtils.isEmpty(mAddressInfoBean.addrUserName)) {
            mEdtName.setText(mAddressInfoBean.addrUserName);
            mEdtPhone.setText(mAddressInfoBean.addrUserMobile);
            mEdtAddressDetail.setText(mAddressInfoBean.addrDetail);
            mSelectCityTxt.setText(mAddressInfoBean.addrArea);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // When CommonUtil.isQuickClick reports a quick click, the tap is ignored for every button,
        // including back.
        if (CommonUtil.isQuickClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.save:
                saveAction();
                break;
            case R.id.city:
                showCitySelectDlg();
                break;
        }
    }

    /**
     * Validates the name, phone, area and detail in that order, and only the phone is trimmed, so
     * a name made only of spaces passes. The area is whatever text the label holds, whether
     * prefilled or picked.
     */
    private void saveAction() {
        final String name = mEdtName.getText().toString();
        final String phone = mEdtPhone.getText().toString().trim();
        final String city = mSelectCityTxt.getText().toString();
        final String detailAddr = mEdtAddressDetail.getText().toString();

        if (TextUtils.isEmpty(name)) {
            ToastManager.showCenter(this, "名字不能为空");
            return;
        }

        if (TextUtils.isEmpty(phone)) {
            ToastManager.showCenter(this, "电话不能为空");
            return;
        }

        if (TextUtils.isEmpty(city)) {
            ToastManager.showCenter(this, "所选地区不能为空");
            return;
        }

        if (TextUtils.isEmpty(detailAddr)) {
            ToastManager.showCenter(this, "详细地址不能为空");
            return;
        }
        ModelEditUserInfo.modifyUserConnectInfo(this, name, phone, city, detailAddr, new onDataResponseListener<ResponseBase>() {
            @Override
            public void onBegin() {

            }

            @Override
            public void onDataSucess(ResponseBase bean) {
                // Account is updated only after the server accepts the change.
                Account.getInstance().storeUserConnectDetailInfo(ActivityEditAdressInfo.this,
                        name, phone, city, detailAddr);

                ToastManager.showCenter(ActivityEditAdressInfo.this, "修改成功");
                // The caller receives the trimmed phone under the "phone" extra with RESULT_OK;
                // finish() skips the custom back transition.
                setResult(RESULT_OK, new Intent().putExtra("phone", phone));
                finish();

            }

            @Override
            public void onDataEmpty() {

            }

            @Override
            public void onDataFailed(String error) {
                // The server's error text is added to the failure toast, and the form stays
                // filled.
                ToastManager.showCenter(ActivityEditAdressInfo.this, "失败" + error);
            }

            @Override
            public void onNetError() {

                ToastManager.showCenter(ActivityEditAdressInfo.this, "网络错误");
            }
        });
    }

    /**
     * Opens the wheel picker preset to the Beijing province. Each call sets a new config and
     * replaces the previous listener.
     */
    private void showCitySelectDlg() {


        //显示
        CityConfig cityConfig = new CityConfig.Builder().province("北京").build();
        mPicker.setConfig(cityConfig);
        //监听选择点击事件及返回结果
        mPicker.setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                //省份province
                if (province != null && city != null && district != null) {
                    // Only a complete three-level pick updates the label, written as province,
                    // city and district separated by spaces; a partial result keeps the old text.
                    mSelectCityTxt.setText(province.toString() + " " + city.toString() + " " + district.toString());
                }
            }

            @Override
            public void onCancel() {
                // Cancelling keeps the current area and only shows a toast.
                ToastManager.showCenter(ActivityEditAdressInfo.this,
                        "已取消");
            }
        });
        mPicker.showCityPicker();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super finishes the activity so the left-to-right slide replaces the
        // default exit animation.
        overridePendingTransition(R.anim.activity_in_left2right, R.anim.activity_out_left2right);
    }


}
