/*
 * Shows and edits the current user's profile (real name, sex, origin province, study type, home
 * city and district, school) and sends it to the server. onCreate reads the "flag" and "userInfo"
 * extras. initView then binds the views and creates the address dialogs, initData prefills them,
 * and setHandler attaches listeners and starts the province download that fills both address
 * dialogs. Each visible label has a paired *Id TextView holding the matching code; chooser
 * callbacks write both, and editPersonalInfo reads only the codes. The isEdit field, set by a
 * shared TextWatcher, decides whether leaving asks to save, and a "login" flag sends a completed
 * profile on to MainActivity.
 */
package com.zaldara.improvehexampoints.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.Session;
import com.zaldara.improvehexampoints.bean.JsonInfo;
import com.zaldara.improvehexampoints.bean.Province;
import com.zaldara.improvehexampoints.bean.School;
import com.zaldara.improvehexampoints.bean.SingleJsonInfo;
import com.zaldara.improvehexampoints.bean.User;
import com.zaldara.improvehexampoints.tools.Helper_Method;
import com.zaldara.improvehexampoints.tools.JsonUitl;
import com.zaldara.improvehexampoints.ui.dialog.ChooseAddressDialog;
import com.zaldara.improvehexampoints.ui.dialog.ChooseSchoolDialog;
import com.zaldara.improvehexampoints.ui.dialog.ChooseSexOrStudentTypeDialog;
import com.zaldara.improvehexampoints.ui.dialog.ChooseSutdentOrignDialog;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

public class ImprovePersonalInfoActivity extends AppCompatActivity {

    private EditText txt_realName;
    /**
     * Visible labels; the selectable ones start as the "请选择" prompt when the User has no value for
     * them.
     */
    private TextView txt_sex, txt_originOfStudent, txt_studentType, txt_city, txt_school;
    /**
     * Code counterparts of the labels above; these are what editPersonalInfo validates and sends.
     * txt_cityId holds the three address codes joined by "-", e.g. "11-1101-110101", as written by
     * initData and by the city dialog callback.
     */
    private TextView txt_sexId, txt_originOfStudentId, txt_studentTypeId, txt_schoolId, txt_cityId;
    private LinearLayout btn_sex, btn_studentType, btn_city, btn_originOfStudent, btn_school;

    private ChooseSutdentOrignDialog chooseSutdentOrignDialog;
    private ChooseAddressDialog chooseAddressDialogCity;
    /**
     * Recreated on each school-row click; the response in getSchoolInfo writes into whichever
     * instance this field holds when it arrives.
     */
    private ChooseSchoolDialog schoolDialog;

    private Toolbar toolbar;
    /**
     * "login" when opened from the login flow. Every exit path compares it to choose between the
     * server-side completeness check and a plain finish.
     */
    private String flag;
    /**
     * Province list from getAddressJson; it stays null until that response has been parsed.
     */
    private ArrayList<Province> provinces;

    /**
     * Set true by textWatcher on any change to a watched view and reset to false only after a
     * successful save. The toolbar back arrow and the hardware back key read it to decide whether
     * to ask about saving.
     */
    private boolean isEdit;//是否编辑

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_improvepersonalinfo);

        flag = getIntent().getStringExtra("flag").toString().trim();//判断是否是添加完善信息的界面
        // The User carried by the Intent supplies every value initData shows.
        User user = (User) getIntent().getSerializableExtra("userInfo");//获取跳转过来携带的用户信息

        // Order matters: views must be bound before initData writes to them. initData also runs
        // before setHandler attaches the TextWatcher, so prefilling does not mark the screen as
        // edited.
        try {
            initView();
            initData(user);//初始化数据
            setHandler();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the User's fields into the label and code views, using the prompt text and an empty
     * code where a field is blank. Sex "1" shows 男 and "0" shows 女, and the raw value is stored as
     * the code either way. Study type "0" and "1" map to 文史类 and 理工类; any other non-empty value
     * leaves both views as laid out. An exception, such as from a null field, is printed and stops
     * the remaining fills.
     */
    public void initData(User user) {
        try {
            if (!user.getRealName().toString().equals(""))
                txt_realName.setText(user.getRealName().toString());
            if (user.getSex().toString().equals("1"))
                txt_sex.setText("男");
            else if (user.getSex().toString().equals("0"))
                txt_sex.setText("女");
            else
                txt_sex.setText("请选择");
            txt_sexId.setText(user.getSex());
            if (user.getStudyProvinceName().toString().equals("")) {
                txt_originOfStudent.setText("请选择");
                txt_originOfStudentId.setText("");
            } else {
                txt_originOfStudent.setText(user.getStudyProvinceName().toString().trim());
                txt_originOfStudentId.setText(user.getStudyProvinceCode());
            }
            if (user.getStudyType().toString().equals("")) {
                txt_studentType.setText("请选择");
                txt_studentTypeId.setText("");
            } else {
                if (user.getStudyType().toString().equals("0")) {//文史
                    txt_studentType.setText("文史类");
                    txt_studentTypeId.setText("0");
                } else if (user.getStudyType().toString().equals("1")) {//理工
                    txt_studentType.setText("理工类");
                    txt_studentTypeId.setText("1");
                }
            }
            //拼接区域
            String city = user.getProvinceName().toString().trim() + user.getCityName().toString().trim() + user.getAreaName().toString().trim();
            // The label joins the province, city and area names with no separator, while the code
            // joins the three codes with "-" in the same order that editPersonalInfo and
            // getSchoolInfo split.
            String cityCode = user.getProvinceCode().toString().trim() + "-" + user.getCityCode().toString().trim() + "-" + user.getAreaCode().toString().trim();
            // Blankness is judged on the joined names only; when they are all empty the code view
            // is cleared rather than left as "--".
            if (city.equals("")) {
                txt_city.setText("请选择");
                txt_cityId.setText("");
            } else {
                txt_city.setText(city);
                txt_cityId.setText(cityCode);
            }
            if (user.getSchoolName().toString().equals("")) {//就读学校
                txt_schoolId.setText("");
                txt_school.setText("请选择");
            } else {
                txt_school.setText(user.getSchoolName().toString().trim());
                txt_schoolId.setText(user.getSchoolId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setHandler() {
        // Starts the province download first so both address dialogs have data by the time the
        // user opens them.
        getAddressJson();

        // The watcher goes on the name field and all five labels, so a dialog choice, which
        // rewrites a label, also counts as an edit.
        txt_realName.addTextChangedListener(textWatcher);
        txt_school.addTextChangedListener(textWatcher);
        txt_studentType.addTextChangedListener(textWatcher);
        txt_sex.addTextChangedListener(textWatcher);
        txt_originOfStudent.addTextChangedListener(textWatcher);
        txt_city.addTextChangedListener(textWatcher);
        txt_realName.setOnFocusChangeListener(Helper_Method.onFocusAutoClearHintListener);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {  //onBackPressed

            @Override
            public void onClick(View v) {
                // Same branching as onKeyDown and the "否" button in dialog(): unsaved edits ask
                // first; otherwise a login-flow screen checks completion on the server and any
                // other screen just closes.
                if (isEdit) {
                    dialog();
                } else//不是编辑状态,直接返回
                {
                    if (flag.equals("login"))
                        isPrefectInformation();//判断是否已经完善信息了
                    else
                        finish();
                }
            }
        });

       /*
                菜单项单击
        */
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {//toolbar 菜单项点击事件
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // The save item comes from the menu inflated in onCreateOptionsMenu.
                    case R.id.action_save:

                        // Saving from the menu goes through the same validation and request as
                        // answering "是" in dialog().
                        editPersonalInfo(false);

                        break;
                }
                return true;
            }
        });
        /*
                选择性别按钮
         */
        btn_sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowChoiseSex();
            }
        });

        // Study type, city, origin and school get click handlers only while the session user's
        // infoFlag is not "1"; once the profile is marked complete those rows do nothing and only
        // name and sex stay editable. editPersonalInfo sets that flag after a successful save, so
        // the lock applies the next time this screen is set up.
        if (!Session.getInstance().getCurUser().getInfoFlag().equals("1")) {//已经完善信息了就不能再选择了
            /*
                选择生源类型
             */
            btn_studentType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChoiseStudentType();
                }
            });
            /*
                选择就读城市
            */
            chooseAddressDialogCity.setOnAddressChooseListener(new ChooseAddressDialog.OnAddressChooseListener() {
                @Override
                public void onChoose(String provinceCode, String province,
                                     String cityCode, String city, String regionCode, String region) {

                    txt_city.setText(province + city + region);
                    // Stored as province-city-region codes, the format later split on "-" when
                    // saving and when looking up schools.
                    txt_cityId.setText(provinceCode + "-" + cityCode + "-" + regionCode);

                }
            });
            btn_city.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The school list depends on the district, so choosing a city clears the
                    // school; editPersonalInfo then refuses to save until a school is picked
                    // again.
                    txt_school.setText("请选择");
                    txt_schoolId.setText("");
                    chooseAddressDialogCity.show();
                }
            });

             /*
                选择生源所在地
             */
            chooseSutdentOrignDialog.setOnAddressChooseListener(new ChooseSutdentOrignDialog.OnAddressChooseListener() {
                @Override
                public void onChoose(String provinceCode, String province) {
                    txt_originOfStudent.setText(province);
                    txt_originOfStudentId.setText(provinceCode);
                }
            });
            btn_originOfStudent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseSutdentOrignDialog.show();
                }
            });

            btn_school.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh dialog per click. getSchoolInfo fetches in the background and hands
                    // results to this instance through the schoolDialog field, so the dialog is
                    // shown immediately and filled when the response arrives. With no district
                    // chosen, getSchoolInfo only shows a toast and sends no request.
                    schoolDialog = new ChooseSchoolDialog(ImprovePersonalInfoActivity.this);
                    getSchoolInfo();

                    schoolDialog.show();
                    schoolDialog.setOnSchoolChooseListener(new ChooseSchoolDialog.OnSchoolChooseListener() {
                        @Override
                        public void onChoose(String schoolId, String schoolName) {
                            txt_school.setText(schoolName);
                            txt_schoolId.setText(schoolId);
                        }
                    });
                }
            });
        }
    }

    /**
     * Asks whether to save before leaving. "否" leaves without saving, using the same
     * login/non-login branch as the back handlers; "是" runs editPersonalInfo, which leaves only
     * after the server reports success.
     */
    private void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("是否保存修改的信息？");
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (flag.equals("login"))
                    isPrefectInformation();//判断是否已经完善信息了
                else
                    finish();
            }
        });
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                editPersonalInfo(true);
            }
        });
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 检测用户是否已完善详细信息,已完善则进入主界面,否则提示完善信息
     */
    public void isPrefectInformation() {
        // Decides from the server's stored profile rather than the session copy: infoFlag "1"
        // opens MainActivity and closes this screen, anything else keeps the user here with a
        // toast. The response is parsed only when Helper_Method.checkJson accepts it.
        final User user = Session.getInstance().getCurUser();

        String token = user.getToken().toString();
        String url = "https://www.app-server.example/schoolApp/person!findPersonInfo.action?token=" + token;
        try {
            OkHttpUtils.post().url(url).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Helper_Method.onError(ImprovePersonalInfoActivity.this, call, e, id);
                }

                @Override
                public void onResponse(String response, int id) {
                    if (Helper_Method.checkJson(ImprovePersonalInfoActivity.this, response)) {

                        JsonUitl jsonUitl = JsonUitl.getInstance();
                        // The anonymous TypeToken subclass keeps the generic User argument so Gson
                        // can build the nested object.
                        Type classType = new TypeToken<SingleJsonInfo<User>>() {
                        }.getType();
                        SingleJsonInfo<User> singleJsonInfo = jsonUitl.parseJsonWithGson(response, classType);
                        if (singleJsonInfo.getObject().getInfoFlag().equals("1")) {
                            Intent intent = new Intent(ImprovePersonalInfoActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast toast = Toast.makeText(ImprovePersonalInfoActivity.this, "", Toast.LENGTH_LONG);
                            toast.setText("请完善个人信息！");
                            toast.show();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 个人中心更改个人信息
     */
    public void editPersonalInfo(boolean isBack) {
        // Reads codes from the hidden views, not the labels, and checks them in a fixed order:
        // name, sex, origin, study type, school, district. Only the first missing value produces a
        // toast and nothing is sent; when all are present the request is built and sent on a new
        // thread.
        try {
            final String realName = txt_realName.getText().toString().trim();
            String sex = txt_sexId.getText().toString().trim();
            String studyType = txt_studentTypeId.getText().toString().trim();
            String studyProvinceCode = txt_originOfStudentId.getText().toString().trim();
            //省市区ID分割
            String[] city = txt_cityId.getText().toString().split("-");
            String provinceCode = "";
            String cityCode = "";
            String areaCode = "";
            if (city.length == 3) {
                provinceCode = city[0].toString().trim();
                cityCode = city[1].toString().trim();
                areaCode = city[2].toString().trim();
            }
            if (city.length == 1) {
                provinceCode = city[0].toString().trim();
            }
            if (city.length == 2) {
                provinceCode = city[0].toString().trim();
                cityCode = city[1].toString().trim();
            }
            String school = txt_schoolId.getText().toString().trim();

            // School is checked before district, so after a city change that cleared the school
            // the user is asked for the school first.
            if (realName.equals("")) {
                Toast toast = Toast.makeText(ImprovePersonalInfoActivity.this, "", Toast.LENGTH_LONG);
                toast.setText("请填写真实姓名！");
                toast.show();
            } else if (sex.equals("")) {
                Toast toast = Toast.makeText(ImprovePersonalInfoActivity.this, "", Toast.LENGTH_LONG);
                toast.setText("请选择性别！");
                toast.show();
            } else if (studyProvinceCode.equals("")) {
                Toast toast = Toast.makeText(ImprovePersonalInfoActivity.this, "", Toast.LENGTH_LONG);
                toast.setText("请选择生源所在地！");
                toast.show();
            } else if (studyType.equals("")) {
                Toast toast = Toast.makeText(ImprovePersonalInfoActivity.this, "", Toast.LENGTH_LONG);
                toast.setText("请选择生源类型！");
                toast.show();
            } else if (school.equals("")) {
                Toast toast = Toast.makeText(ImprovePersonalInfoActivity.this, "", Toast.LENGTH_LONG);
                toast.setText("请选择就读学校！");
                toast.show();
            } else if (areaCode.equals("")) {
                Toast toast = Toast.makeText(ImprovePersonalInfoActivity.this, "", Toast.LENGTH_LONG);
                toast.setText("请选择就读城市！");
                toast.show();
            } else {
                // All codes and the token travel in the query string; only the real name goes in
                // the request body.
                final String url = "https://www.app-server.example/schoolApp/person!updatePersonInfo.action?provinceCode=" + provinceCode
                        + "&cityCode=" + cityCode
                        + "&areaCode=" + areaCode
                        + "&schoolId=" + school
                        + "&sex=" + sex
                        + "&studyType=" + studyType
                        + "&studyProvinceCode=" + studyProvinceCode
                        + "&token=" + Session.getInstance().getCurUser().getToken().toString();
                //日志中不输出token
                Log.i("ImprovePersonal", "url:" + url.substring(0, url.lastIndexOf("&token=")));
                Log.i("", "realName:" + realName);
                //真实姓名以x-www-form-urlencoded格式放在请求体中提交
                Map<String, String> postParams = new HashMap<String, String>();
                //这里放上你需要传输的参数
                postParams.put("realName", realName);
                // getRequestData URL-encodes the name, so the body is plain ASCII and the byte
                // round trip leaves it as is; e.g. "Li Lei" becomes "realName=Li+Lei".
                final String content = new String(getRequestData(postParams).toString().getBytes("UTF-8"));

                new Thread(new Runnable() {
                    @Override
                    public
                    void run() {

                        OkHttpUtils.postString()
                                .mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"))
                                .url(url)
                                .content(content)
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        Helper_Method.onError(ImprovePersonalInfoActivity.this, call, e, id);
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        Log.i("***************", response);
                                        if (Helper_Method.checkJson(ImprovePersonalInfoActivity.this, response)) {
                                            JsonUitl jsonUitl = JsonUitl.getInstance();
                                            // A raw SingleJsonInfo type is enough here because
                                            // only the success and message fields are read.
                                            Type classType = new TypeToken<SingleJsonInfo>() {
                                            }.getType();
                                            SingleJsonInfo singleJsonInfo = jsonUitl.parseJsonWithGson(response, classType);
                                            // Success "1" marks the session user complete, which
                                            // the check in setHandler reads next time, and clears
                                            // isEdit before leaving; login-flow screens go to
                                            // MainActivity, others just close. Any other value
                                            // shows the server's message and keeps the screen
                                            // open.
                                            if (singleJsonInfo.getSuccess().toString().equals("1")) {
                                                Session.getInstance().getCurUser().setInfoFlag("1");
                                                isEdit = false;
                                                if (flag.equals("login")) {
                                                    Intent intent = new Intent(ImprovePersonalInfoActivity.this, MainActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                } else
                                                    finish();
                                            } else {
                                                Toast toast = Toast.makeText(ImprovePersonalInfoActivity.this, "", Toast.LENGTH_LONG);
                                                toast.setText(singleJsonInfo.getMessage().toString().trim());
                                                toast.show();
                                            }
                                        }
                                    }
                                });
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * post的请求参数，构造拼接stringBuffer
     */
    private static StringBuffer getRequestData(Map<String, String> params) {
        // Builds key=value pairs joined by "&", with each value URL-encoded as UTF-8, then drops
        // the trailing "&". With an empty map, deleteCharAt(-1) throws, the catch prints it, and
        // the empty buffer is returned.
        StringBuffer stringBuffer = new StringBuffer();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                stringBuffer.append(entry.getKey())
                        .append("=")
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"))
                        .append("&");
            }
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuffer;
    }

    /**
     * 弹出选择生源类型的弹出框
     */
    private void showChoiseStudentType() {
        // Two fixed options using the itemCode and itemName keys; codes "0" and "1" match the
        // study-type codes initData maps when prefilling.
        ArrayList<HashMap<String, String>> mlistStudentType = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < 2; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            if (i == 0) {
                map.put("itemCode", "0");
                map.put("itemName", "文史类");
            } else {
                map.put("itemCode", "1");
                map.put("itemName", "理工类");

            }
            mlistStudentType.add(map);
        }

        ChooseSexOrStudentTypeDialog chooseStudentTypeDialog = new ChooseSexOrStudentTypeDialog(ImprovePersonalInfoActivity.this,
                mlistStudentType, "选择生源类型");
        chooseStudentTypeDialog.setOnItemChooseListener(new ChooseSexOrStudentTypeDialog.OnItemChooseListener() {
            @Override
            public void onChoose(String itemId, String itemName) {
                // Both the label and its code are updated, and the label change also trips the
                // TextWatcher.
                txt_studentType.setText(itemName);
                txt_studentTypeId.setText(itemId);
            }
        });
        chooseStudentTypeDialog.show();
    }

    public void initView() {
        toolbar = (Toolbar) findViewById(R.id.improveInfo_toolbar);
        setSupportActionBar(toolbar);
        Helper_Method.initToolbar(this);
        txt_realName = (EditText) findViewById(R.id.txt_name);
        txt_sex = (TextView) findViewById(R.id.txt_sex);
        txt_originOfStudent = (TextView) findViewById(R.id.txt_originOfStudent);
        txt_studentType = (TextView) findViewById(R.id.txt_studentType);
        txt_city = (TextView) findViewById(R.id.txt_city);
        txt_school = (TextView) findViewById(R.id.txt_school);

        txt_sexId = (TextView) findViewById(R.id.txt_sexId);//性别编号
        txt_originOfStudentId = (TextView) findViewById(R.id.txt_originOfStudentId);//生源地编号
        txt_studentTypeId = (TextView) findViewById(R.id.txt_studentTypeId);//生源类型编号
        txt_schoolId = (TextView) findViewById(R.id.txt_schoolId);
        txt_cityId = (TextView) findViewById(R.id.txt_cityId);

        btn_sex = (LinearLayout) findViewById(R.id.lin_sex);

        btn_studentType = (LinearLayout) findViewById(R.id.lin_studentType);

        // The address dialogs are created here, not on click, because setHandler attaches their
        // listeners and getAddressJson later fills them with province data.
        chooseAddressDialogCity = new ChooseAddressDialog(this);
        btn_city = (LinearLayout) findViewById(R.id.lin_city);

        chooseSutdentOrignDialog = new ChooseSutdentOrignDialog(this);
        btn_originOfStudent = (LinearLayout) findViewById(R.id.lin_originOfStudent);

        btn_school = (LinearLayout) findViewById(R.id.lin_school);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This menu supplies the action_save item handled by the toolbar's menu listener.
        getMenuInflater().inflate(R.menu.savepassword_menu, menu);
        return true;
    }

    /**
     * 弹出选择性别的界面
     */
    private void ShowChoiseSex() {
        // Code "0" is 女 and "1" is 男, the same mapping initData uses when prefilling from the
        // User.
        ArrayList<HashMap<String, String>> mlist = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < 2; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            if (i == 0) {
                map.put("itemCode", "0");
                map.put("itemName", "女");
            } else {
                map.put("itemCode", "1");
                map.put("itemName", "男");

            }
            mlist.add(map);
        }

        ChooseSexOrStudentTypeDialog chooseSexOrStudentTypeDialog = new ChooseSexOrStudentTypeDialog(ImprovePersonalInfoActivity.this,
                mlist, "选择性别");
        chooseSexOrStudentTypeDialog.setOnItemChooseListener(new ChooseSexOrStudentTypeDialog.OnItemChooseListener() {
            @Override
            public void onChoose(String itemId, String itemName) {
                txt_sex.setText(itemName);
                txt_sexId.setText(itemId);
            }
        });
        chooseSexOrStudentTypeDialog.show();
    }

    /**
     * Downloads the province list on a new thread, using the session user's token, and passes the
     * same list to both address dialogs. Nothing is passed to the dialogs when the request fails
     * or checkJson rejects the response.
     */
    public void getAddressJson() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String token = Session.getInstance().getCurUser().getToken();
                    String url = "https://www.app-server.example/schoolApp/province!findProvince.action?token=" + token;

                    OkHttpUtils.post().url(url).build().execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Helper_Method.onError(ImprovePersonalInfoActivity.this, call, e, id);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            if (Helper_Method.checkJson(ImprovePersonalInfoActivity.this, response)) {
                                JsonUitl jsonUitl = JsonUitl.getInstance();
                                JsonInfo<Province> jsonInfo = jsonUitl.jsonToJsonInfoNoCount(response, Province.class);
                                // A new list replaces any earlier one, so a repeated call does not
                                // append duplicates.
                                provinces = new ArrayList<Province>();
                                provinces.addAll(jsonInfo.getObjectList());
                                chooseAddressDialogCity.setData(provinces);//传入城市集合的数据
                                chooseSutdentOrignDialog.setData(provinces);//传入生源所在地集合的数据
                            }
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取学校信息
    public void getSchoolInfo() {
        try {
            // Needs the district code, the third "-" part of txt_cityId: "11-1101-110101" gives
            // "110101", while a blank or partial code gives "" and only shows a centered toast.
            String cityCode = txt_cityId.getText().toString().trim();
            String[] cityCodes = cityCode.split("-");
            final String areaCode = cityCodes.length > 2 ? cityCodes[2].toString().trim() : "";
            if (areaCode.equals("")) {
                Toast toast = Toast.makeText(ImprovePersonalInfoActivity.this, "", Toast.LENGTH_LONG);
                toast.setText("请选择就读城市！");
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String token = Session.getInstance().getCurUser().getToken();
                        String url = "https://www.app-server.example/schoolApp/schoolApp!findSchool.action?areaCode=" + areaCode + "&token=" + token;

                        OkHttpUtils.post().url(url).build().execute(new StringCallback() {

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Helper_Method.onError(ImprovePersonalInfoActivity.this, call, e, id);
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                if (Helper_Method.checkJson(ImprovePersonalInfoActivity.this, response)) {
                                    JsonUitl jsonUitl = JsonUitl.getInstance();
                                    JsonInfo<School> jsonInfo = jsonUitl.jsonToJsonInfoNoCount(response, School.class);
                                    ArrayList<School> schools = new ArrayList<School>();
                                    schools.addAll(jsonInfo.getObjectList());
                                    // Writes into the current schoolDialog field, which the
                                    // school-row click has just replaced with the dialog being
                                    // shown.
                                    schoolDialog.setData(schools);
                                }
                            }
                        });
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否保存提示监听器
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any typing or setText on a watched view marks the screen as edited, including the
            // school label being reset when the city row is tapped.
            isEdit = true;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Setting the flag in afterTextChanged as well repeats the same change and keeps
            // isEdit true.
            isEdit = true;
        }
    };

    /**
     * 实体按键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press is handled, so holding the key does not stack
        // dialogs or requests; the routing matches the toolbar arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (isEdit) {
                dialog();
            } else { //不是编辑状态,直接返回
                if (flag.equals("login"))
                    isPrefectInformation();//判断是否已经完善信息了
                else
                    finish();
            }
        }
        return false;
    }
}
