// Stand-in for the Polyv SDK's player screen: it renders no video, it shows what it would play (the video's title
// and vid, or the course's name) and, for a course, a download entry that opens the app's ChooseCurriculumsActivity.
// With "isVlmsOnline" false it plays a downloaded video: it shows the downloaded file of that vid (any bitrate).
// Extras: "course" (CoursesDetail or CurriculumsDetail, Parcelable), "isVlmsOnline"; newIntent adds "vid", "playMode".
package com.easefun.polyvsdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import com.easefun.polyvsdk.PolyvDownloader;
import com.zaldara.improvehexampoints.bean.CoursesDetail;
import com.zaldara.improvehexampoints.bean.CurriculumsDetail;
import com.zaldara.improvehexampoints.ui.ChooseCurriculumsActivity;

public class PolyvPlayerActivity extends Activity {

    public enum PlayMode {
        portrait
    }

    public static Intent newIntent(Context context, PlayMode playMode, String vid) {
        Intent intent = new Intent(context, PolyvPlayerActivity.class);
        intent.putExtra("playMode", playMode);
        intent.putExtra("vid", vid);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView tv_title = new TextView(this);
        layout.addView(tv_title);

        Parcelable course = getIntent().getParcelableExtra("course");
        if (course instanceof CoursesDetail) {
            tv_title.setText("课程：" + ((CoursesDetail) course).getSpecialName());
            Button btn_download = new Button(this);
            btn_download.setText("下载");
            btn_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(PolyvPlayerActivity.this, ChooseCurriculumsActivity.class));
                }
            });
            layout.addView(btn_download);
        } else {
            if (course instanceof CurriculumsDetail) {
                tv_title.setText("视频：" + Html.fromHtml(((CurriculumsDetail) course).getFileName()));
            }
            TextView tv_vid = new TextView(this);
            tv_vid.setText("vid：" + getIntent().getStringExtra("vid"));
            layout.addView(tv_vid);
            if (!getIntent().getBooleanExtra("isVlmsOnline", true)) {
                TextView tv_file = new TextView(this);
                tv_file.setText("未找到缓存文件");
                for (int bitrate = 1; bitrate <= 3; bitrate++) {
                    File file = PolyvDownloader.getVideoFile(getIntent().getStringExtra("vid"), bitrate);
                    if (file.isFile()) {
                        tv_file.setText("本地文件：" + file.getPath());
                    }
                }
                layout.addView(tv_file);
            }
        }
        setContentView(layout);
    }
}
