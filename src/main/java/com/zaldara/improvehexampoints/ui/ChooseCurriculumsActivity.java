/*
 * Hosts ChooseCurriculumFragment in the choosecurriculums layout. onCreate looks the fragment up
 * in its container first and only creates and adds a new one when none is found, so a fragment
 * restored by the FragmentManager after recreation is reused instead of a second copy being added.
 */
package com.zaldara.improvehexampoints.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.ui.fragment.ChooseCurriculumFragment;

public class ChooseCurriculumsActivity extends AppCompatActivity {

    /**
     * Log tag is the fully qualified class name.
     */
    private static final String tag=ChooseCurriculumsActivity.class.getName();
    private ChooseCurriculumFragment chooseCurriculumFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(tag,"onCreate");

        setContentView(R.layout.choosecurriculums);
        FragmentManager fm=getSupportFragmentManager();
        chooseCurriculumFragment = (ChooseCurriculumFragment) fm.findFragmentById(R.id.fragment_choosecurriculums);
        if(null==chooseCurriculumFragment)
        {
            chooseCurriculumFragment=new ChooseCurriculumFragment();
            fm.beginTransaction().add(R.id.fragment_choosecurriculums,chooseCurriculumFragment).commit();
        }
    }
}
