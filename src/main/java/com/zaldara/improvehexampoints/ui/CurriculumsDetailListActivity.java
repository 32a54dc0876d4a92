/*
 * Hosts CurriculumsDetailListFragment in the curriculumsdetaillist layout. The container
 * R.id.fragment_curriculums is checked first, and a new fragment is created and committed only
 * when it is empty, which keeps a single instance when the activity is recreated.
 */
package com.zaldara.improvehexampoints.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.ui.fragment.CurriculumsDetailListFragment;

public class CurriculumsDetailListActivity extends AppCompatActivity {

    /**
     * Fixed short tag, unlike the class-name tag used by ChooseCurriculumsActivity.
     */
    private static final String tag="CurriculumsDActivity";
    private CurriculumsDetailListFragment curriculumsDetailListFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(tag,"onCreate");

        setContentView(R.layout.curriculumsdetaillist);
        FragmentManager fm=getSupportFragmentManager();
        curriculumsDetailListFragment = (CurriculumsDetailListFragment) fm.findFragmentById(R.id.fragment_curriculums);
        if(null==curriculumsDetailListFragment)
        {
            curriculumsDetailListFragment=new CurriculumsDetailListFragment();
            fm.beginTransaction().add(R.id.fragment_curriculums,curriculumsDetailListFragment).commit();
        }
    }
}
