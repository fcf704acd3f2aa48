// Stand-in for the city picker (com.lljjcoder): a bottom dialog with province, city and district
// wheels over the sample data (citywheel.CityData); 确定 reports the three picks to the listener,
// 取消 / back / a tap outside report a cancel.
package com.lljjcoder.style.citypickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.citywheel.CityData;

import java.util.List;

public class CityPickerView {
    private Context context;
    private CityConfig config;
    private OnCityItemClickListener listener;

    public void init(Context context) {
        this.context = context;
        CityData.provinces();
    }

    public void setConfig(CityConfig config) {
        this.config = config;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void showCityPicker() {
        List<ProvinceBean> provinces = CityData.provinces();
        float dp = context.getResources().getDisplayMetrics().density;
        // A plain Dialog with NumberPicker wheels here; the library shows its own wheel widgets in
        // a PopupWindow.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        TextView cancel = text("取消", 0xFF999999, dp), title = text("选择地区", 0xFF333333, dp), ok = text("确定", 0xFF2196F3, dp);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(ok);
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        NumberPicker[] p = new NumberPicker[3];
        for (int i = 0; i < 3; i++) {
            p[i] = new NumberPicker(context);
            p[i].setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            wheels.addView(p[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(wheels);

        int start = 0;
        String wanted = config == null ? null : config.getDefaultProvinceName();
        for (int i = 0; wanted != null && i < provinces.size(); i++) {
            if (provinces.get(i).toString().startsWith(wanted)) {
                start = i;
                break;
            }
        }
        fill(p[0], provinces, start);
        fill(p[1], provinces.get(start).getCityList(), 0);
        fill(p[2], provinces.get(start).getCityList().get(0).getDistrictList(), 0);
        p[0].setOnValueChangedListener((w, o, n) -> {
            fill(p[1], provinces.get(n).getCityList(), 0);
            fill(p[2], provinces.get(n).getCityList().get(0).getDistrictList(), 0);
        });
        p[1].setOnValueChangedListener((w, o, n) ->
                fill(p[2], provinces.get(p[0].getValue()).getCityList().get(n).getDistrictList(), 0));

        cancel.setOnClickListener(v -> dialog.cancel());
        dialog.setOnCancelListener(d -> {
            if (listener != null) listener.onCancel();
        });
        ok.setOnClickListener(v -> {
            dialog.dismiss();
            ProvinceBean province = provinces.get(p[0].getValue());
            CityBean city = province.getCityList().get(p[1].getValue());
            if (listener != null) listener.onSelected(province, city, city.getDistrictList().get(p[2].getValue()));
        });

        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private TextView text(String s, int color, float dp) {
        TextView t = new TextView(context);
        t.setText(s);
        t.setTextColor(color);
        t.setTextSize(16);
        t.setGravity(Gravity.CENTER);
        t.setPadding((int) (16 * dp), (int) (12 * dp), (int) (16 * dp), (int) (12 * dp));
        return t;
    }

    private static void fill(NumberPicker picker, List<?> items, int selected) {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) names[i] = items.get(i).toString();
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        picker.setValue(selected);
        picker.setWrapSelectorWheel(false);
    }
}
