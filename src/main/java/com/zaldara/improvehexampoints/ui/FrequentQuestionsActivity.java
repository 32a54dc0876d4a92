/*
 * Shows the frequent-questions page with a back button and a storage summary computed the same way
 * as on the download screen.
 */
package com.zaldara.improvehexampoints.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.tools.Helper_Method;

public class FrequentQuestionsActivity extends AppCompatActivity{
    private Toolbar toolbar;
    private TextView tv_allstore;
    private TextView tv_usedstore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frequentquestions);

        initView();

        setHandler();
    }

    private void setHandler(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FrequentQuestionsActivity.this.finish();
            }
        });
    }

    private void initView(){
        toolbar = (Toolbar) findViewById(R.id.frequestion_toolbar);
        setSupportActionBar(toolbar);
        Helper_Method.initToolbar(this);

        tv_usedstore = (TextView) findViewById(R.id.tv_usedstore);
        tv_allstore = (TextView) findViewById(R.id.tv_allstore);

        // Sums are shown as megabytes. Values from 1000 up are divided by 1024, so 1536 shows
        // "1.5G", while smaller ones keep "M", so 800 shows "800.0M".
        long total = Helper_Method.getTotalExternalMemorySize() + Helper_Method.getTotalInternalMemorySize();
        long canuse = Helper_Method.getAvailableExternalMemorySize() + Helper_Method.getAvailableInternalMemorySize();
        // Used space is total minus available across external and internal storage.
        long used = total - canuse;
        String L_canuse = "",L_used = "";
        if(canuse >= 1000){
            L_canuse = String.format("%.1f", (float)canuse / 1024) + "G";
        }else{
            L_canuse = String.format("%.1f", (float)canuse) + "M";
        }

        if(used >= 1000){
            L_used = String.format("%.1f", (float)used / 1024) + "G";
        }else{
            L_used = String.format("%.1f", (float)used) + "M";
        }
        // Only the used figure gets a trailing comma. tv_allstore again shows available space, not
        // the total.
        tv_usedstore.setText(L_used + ",");
        tv_allstore.setText(L_canuse);
    }
}
