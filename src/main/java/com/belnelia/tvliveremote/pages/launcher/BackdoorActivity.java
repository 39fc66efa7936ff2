/*
 * Screen for changing the iepg base URL and turning a logcat dump on or off. Choosing a radio
 * button fills the text field. The button saves a non-empty field to a file, reinitialises the app
 * URLs with it and closes the screen. The checkbox starts or stops the dump and stores its state,
 * and initData restores that state and the stored URL when the screen opens.
 */
package com.belnelia.tvliveremote.pages.launcher;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.belnelia.BaseApplication;
import com.belnelia.app.AppUrl;
import com.belnelia.base.util.CommonUtil;
import com.belnelia.base.util.LogUtil;
import com.belnelia.base.util.SPUtil;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.utils.LogcatManager;

public class BackdoorActivity extends Activity  {
    private EditText editText;
    private Button button ;
    private RadioGroup radioGroup ;
    private CheckBox checkBox ;
    private static final String TAG="BackdoorActivity";
    private static final String SP_LOG="sp_log";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this window is visible.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_backdoor);
        editText = (EditText) findViewById(R.id.edit_text);
        radioGroup = (RadioGroup) findViewById(R.id.rg_epg);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Copies the chosen option's label into the text field; nothing is saved until the
                // button is pressed.
                RadioButton radioButton = (RadioButton) findViewById(checkedId);
                String string  = radioButton.getText().toString();
                editText.setText(string);
            }
        });
        button = (Button) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String editStr = editText.getText().toString();
                LogUtil.d(TAG, " iepg url : " + editStr);
                // Empty input shows a toast and leaves the screen open; otherwise the value is
                // written to the iepg file in the app's files directory and passed to
                // AppUrl.initUrls before the screen finishes.
                if(!TextUtils.isEmpty(editStr)){
                    CommonUtil.saveToFile(BaseApplication.getContext().getFilesDir().getAbsolutePath(), "iepg", editStr);
                    AppUrl.initUrls(editStr);
                    finish();
                }else{
                    Toast.makeText(BackdoorActivity.this,"您的输入为空",Toast.LENGTH_LONG).show();
                }
            }
        });

        checkBox = (CheckBox)findViewById(R.id.log);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    startLogDump();
                }else{
                    stopLogDump();
                }
                // Stored after the dump is started or stopped, so the next visit to this screen
                // restores the same setting.
                SPUtil.putBoolean(SP_LOG,isChecked);
            }
        });
        initData();
    }

    private void initData() {
        boolean log = SPUtil.getBoolean(SP_LOG,false);
        // setChecked fires the listener only when the state changes, so when the stored value
        // already matches the box the dump is started here; when they differ, setChecked below
        // triggers the listener, which starts or stops the dump and rewrites the flag.
        if(log==checkBox.isChecked()){
            if(log) startLogDump();
        }
        checkBox.setChecked(log);
        // Prefills the field from the iepg_url preference, falling back to a built-in default when
        // it is unset.
        String iepg = SPUtil.getString("iepg_url","http://iepg-staging.example:8088/iepg");
        editText.setText(iepg);
    }


    private void stopLogDump() {
        LogcatManager.getInstance().stopLogcatManager();
    }

    private void startLogDump() {
        // Stops any capture before starting, so checking the box again always goes through a stop
        // first.
        stopLogDump();
        LogcatManager.getInstance().startLogcatManager();
    }

}
