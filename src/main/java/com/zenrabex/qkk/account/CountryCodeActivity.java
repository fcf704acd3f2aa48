/*
 * Lets the user pick a country dial code from a list read out of the bundled asset code.json and
 * hands the chosen code back to the caller. Gson parses the asset into CountryCode objects in
 * loadData, and render then passes them to a CountryCodeAdapter inside the IndexableLayout.
 * Tapping a row returns the code as the "country_code" extra with RESULT_OK and finishes the
 * screen. LoginActivity starts this screen with ACTIVITY_CODE and reads the extra in its
 * onActivityResult.
 */
package com.zenrabex.qkk.account;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.base.ActivityBase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.indexablerv.IndexableLayout;

/**
 * 国家和区号
 */
public class CountryCodeActivity extends ActivityBase {

    /**
     * Request code that LoginActivity passes to startActivityAnim and matches in onActivityResult
     * to recognise this screen's result.
     */
    public static final int ACTIVITY_CODE = 10011;

    private IndexableLayout indexableLayout;
    private List<CountryCode> countryCodeList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_code);

        ((TextView) findViewById(R.id.title)).setText("选择国家和地区");
        findViewById(R.id.back).setOnClickListener(v -> {
            onBackPressed();
        });

        indexableLayout = findViewById(R.id.indexableLayout);
        loadData();
    }

    private void loadData() {
        countryCodeList = new ArrayList<>();

        try {
            // The whole asset is read on the main thread, and its lines are joined with no
            // separator into one string for Gson.
            BufferedReader bf = new BufferedReader(new InputStreamReader(getAssets().open("code.json")));
            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = bf.readLine()) != null) {
                builder.append(line);
            }
            bf.close();

            // The anonymous TypeToken subclass keeps the generic type List<CountryCode>, so Gson
            // builds CountryCode objects rather than generic maps.
            Type type = new TypeToken<List<CountryCode>>() {
            }.getType();
            countryCodeList = new Gson().fromJson(builder.toString(), type);

            render();
        } catch (IOException e) {
            e.printStackTrace();
            // If the asset is missing or cannot be read, render is skipped, the list stays empty
            // and the error layout is shown instead.
            showNetErrorLayout();
        }
    }

    private void render() {

        indexableLayout.setOverlayStyle_Center();
        indexableLayout.setLayoutManager(new LinearLayoutManager(this));
        final CountryCodeAdapter adapter = new CountryCodeAdapter(this);
        indexableLayout.setAdapter(adapter);
        adapter.setDatas(countryCodeList);

        adapter.setOnItemContentClickListener((v, originalPosition, currentPosition, entity) -> {
            Intent intent = new Intent();
            // originalPosition indexes the adapter's items in their original order, so it picks
            // out the tapped entry. The code is returned without a plus sign, and LoginActivity
            // adds it.
            intent.putExtra("country_code",adapter.getItems().get(originalPosition).getCode());

            setResult(RESULT_OK, intent);
            finish();
        });

    }
}
