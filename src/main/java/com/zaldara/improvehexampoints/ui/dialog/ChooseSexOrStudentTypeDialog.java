/*
 * A centered single-choice list dialog. The caller supplies the rows as maps keyed "itemCode" and
 * "itemName", plus a title. Tapping a row passes that row's code and name to the listener and then
 * dismisses the dialog, so the listener must be registered before the user can tap. Outside
 * touches close it without calling the listener.
 */
package com.zaldara.improvehexampoints.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zaldara.improvehexampoints.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseSexOrStudentTypeDialog extends Dialog {
    private Context mAttachActivity;
    private TextView tv_title;
    private ListView lv_item;
    private String title;
    /**
     * This initial empty list is replaced by the caller's list in the constructor. The field
     * therefore refers to the caller's own list object.
     */
    private List<HashMap<String,String>> mlist=new ArrayList<HashMap<String, String>>();

    private OnItemChooseListener listener;


    public ChooseSexOrStudentTypeDialog(Context context,ArrayList<HashMap<String,String>> mlist,String title) {
        this(context, R.style.customerDialog,mlist,title);
    }

    public ChooseSexOrStudentTypeDialog(Context context, int themeResId,ArrayList<HashMap<String,String>> mlist,String title) {
        super(context, themeResId);
        this.mAttachActivity = context;
        this.mlist=mlist;
        this.title=title;
        // initView must run first, because initData writes into tv_title and lv_item, which
        // initView finds.
        initView();
        initData();
    }

    private void initData() {
        tv_title.setText(title);

      // The adapter copies each map's "itemCode" value into tv_itemCode and its "itemName" value
      // into tv_itemName. A row whose map lacks a key shows empty text in that view.
      SimpleAdapter simpleAdapter=new SimpleAdapter(mAttachActivity,mlist,R.layout.lv_choosesexorstudentitem,
              new String[]{"itemCode","itemName"},new int[]{R.id.tv_itemCode,R.id.tv_itemName});
              //默认的SimpleAdapter
        lv_item.setAdapter(simpleAdapter);
        lv_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // The position indexes mlist directly, because the adapter displays that same list
               // in order.
               Map<String,String> map=mlist.get(position);
                listener.onChoose(map.get("itemCode").toString(),map.get("itemName").toString());
               dismiss();
            }
        });

    }

    private void initView() {
        setContentView(R.layout.activity_choosesexorstudenttype);
        tv_title= (TextView) findViewById(R.id.tv_choosetitle);
        lv_item= (ListView) findViewById(R.id.lv_item);


        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // With a 1080×1920 screen the window is 537 px tall (28% of the height) and 972 px
            // wide (90% of the width), centered.
            params.height = (int) (getScreenHeight() * 0.28);
            params.width = (int) (getScreenWidth() * 0.9);
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
            window.setWindowAnimations(R.style.dialogWindowAnim);
        }

        // The back key is ignored, but a touch outside the window dismisses the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(true);
    }



    public void setOnItemChooseListener(OnItemChooseListener l) {
        this.listener = l;
    }

    public interface OnItemChooseListener {
        void onChoose(String code, String itemName);
    }
    /**
     * Returns the pixel dimensions of the current display, taken from the context's resources.
     */
    public int getScreenWidth() {
        return mAttachActivity.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return mAttachActivity.getResources().getDisplayMetrics().heightPixels;
    }
}
