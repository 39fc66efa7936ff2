/*
 * Shows an update prompt as a full-screen translucent dialog fragment whose data lives only in the
 * arguments bundle filled by newInstance. onResume reads that bundle each time the fragment
 * returns to the foreground and fills the title and message. For type 1 it also picks which
 * buttons are shown. A click on a confirm button passes the package file to the presenter and
 * closes the dialog. Every click also notifies the presenter and finishes the host when it is
 * UpdateActivity. setPresenter must run before any click, because onClick calls mPresenter without
 * a null check. Focus changes only recolor button text.
 */
package com.belnelia.tvliveremote.pages.update;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnelia.BaseApplication;
import com.belnelia.base.util.CommonUtil;
import com.belnelia.base.util.LogUtil;
import com.belnelia.nmagent.bean.update.response.ResponseInfo;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.event.UpdateEvent;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class UpdateFragment extends DialogFragment implements UpdateContract.View, View.OnClickListener, View.OnFocusChangeListener {
    private static final String TAG = "UpdateFragment";
    public static final String KEY_INFO = "UPDATE_INFO";
    public static final String KEY_FILE = "UPDATE_FILE";
    public static final String KEY_TYPE = "UPDATE_TYPE";
    public static final String KEY_FORCE = "UPDATE_FORCE";
    private TextView mTitleView;
    private EditText mMessage;
    private Button mPositive;
    private Button mPositiveOnly;
    private Button mNegative;
    private RelativeLayout mMessageLayout;
    private UpdateContract.Presenter mPresenter;
    private View root;

    /**
     * The arguments bundle is kept by the framework across recreation, so onResume and onClick
     * read the values from it rather than from fields.
     */
    public static UpdateFragment newInstance(ResponseInfo.UpdateinfoBean newestVersion, File file, int type,boolean force) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_INFO, newestVersion);
        args.putSerializable(KEY_FILE, file);
        args.putInt(KEY_TYPE, type);
        args.putBoolean(KEY_FORCE,force);
        UpdateFragment fragment = new UpdateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setPresenter(@NonNull UpdateContract.Presenter presenter) {
        mPresenter = presenter;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE with a translucent fullscreen theme lets the inflated root, with its app
        // background, fill the screen.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);


    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Returning false for every other key leaves D-pad movement and the centre key to the
        // dialog's normal handling of the buttons.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;//禁用返回按键
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // All three buttons get both the click and the focus listener, so any of them can confirm
        // or recolor, whichever set onResume leaves visible.
        root = inflater.inflate(R.layout.fragment_update, container, false);
        root.setBackground(CommonUtil.getAppBackGround());
        mTitleView = (TextView) root.findViewById(R.id.dlg_title);
        mMessage = (EditText) root.findViewById(R.id.dlg_message);

        mPositive = (Button) root.findViewById(R.id.dlg_positive);
        mNegative = (Button) root.findViewById(R.id.dlg_negative);
        mPositiveOnly = (Button) root.findViewById(R.id.dlg_positive_big);
        mMessageLayout = (RelativeLayout) root.findViewById(R.id.message_layout);

        mPositive.setOnFocusChangeListener(this);
        mNegative.setOnFocusChangeListener(this);
        mPositiveOnly.setOnFocusChangeListener(this);

        mPositive.setOnClickListener(this);
        mNegative.setOnClickListener(this);
        mPositiveOnly.setOnClickListener(this);

        return root;
    }


    @Override
    public void onResume() {
        super.onResume();

        // An UpdateEvent with an empty string is posted on every resume, before the arguments are
        // read.
        EventBus.getDefault().post(new UpdateEvent(""));

        Bundle arguments = getArguments();
        ResponseInfo.UpdateinfoBean info = (ResponseInfo.UpdateinfoBean) arguments.get(KEY_INFO);
        // newInstance always stores KEY_TYPE, so this unboxing cast gets a value; a fragment built
        // any other way would fail here.
        int type = (int) arguments.get(KEY_TYPE);

        if (info != null) {
            // Type 1 shows rcode in the title and chooses the button set. Type 2 shows
            // updateversion and keeps the layout's own button visibility. Any other type leaves
            // the views untouched.
            switch (type) {

                case 1:
                    mTitleView.setText("发现新版本(" + info.getRcode() + "）");
                    mMessage.setText(info.getUpdatedetail());
                    // Only updatetype 4 offers the confirm/decline pair. Any other value, for
                    // example 3, shows only dlg_positive_big, so the prompt gives no decline
                    // button.
                    if(info.getUpdatetype() == 4){
                        mPositiveOnly.setVisibility(View.GONE);
                        mPositive.setVisibility(View.VISIBLE);
                        mNegative.setVisibility(View.VISIBLE);
                    }else{
                        mPositive.setVisibility(View.GONE);
                        mNegative.setVisibility(View.GONE);
                        mPositiveOnly.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    mTitleView.setText("发现视客插件(" + info.getUpdateversion() + ")");
                    mMessage.setText(info.getUpdatedetail());
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dlg_positive:
            // Both confirm buttons share this branch: the package file comes from the arguments,
            // goes to install, and then the dialog is dismissed.
            case R.id.dlg_positive_big: {
                File file = (File) getArguments().get(KEY_FILE);
                mPresenter.install(file);
                this.dismiss();
                break;
            }
            case R.id.dlg_negative:
                this.dismiss();
                break;
        }
        // This runs after every click, including after install, since neither case returns early.
        mPresenter.cancelByUser();
        try {//尝试关闭当前activity
            FragmentActivity activity = getActivity();
            // Only an UpdateActivity host is finished. Under any other activity, only the dialog
            // is dismissed.
            if(activity instanceof  UpdateActivity){
                activity.finish();
            }
        } catch (Exception e) {
            LogUtil.e(TAG,e.getMessage());
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A focused button gets white text and an unfocused one gets updateBtnTextColor. Each
        // break sits after the braced block, so every case still ends there.
        switch (v.getId()) {
            case R.id.dlg_positive: {
                if (hasFocus) {
                    mPositive.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.white));
                } else {
                    mPositive.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.updateBtnTextColor));
                }
            }
            break;
            case R.id.dlg_negative: {
                if (hasFocus) {
                    mNegative.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.white));
                } else {
                    mNegative.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.updateBtnTextColor));
                }
            }
            break;
            case R.id.dlg_positive_big: {
                if (hasFocus) {
                    mPositiveOnly.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.white));
                } else {
                    mPositiveOnly.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.updateBtnTextColor));
                }
            }
            break;
        }
    }
}
