/*
 * Full-screen dialog where the user types a query on an on-screen grid of 36 letter and digit
 * keys, with delete and clear buttons, and sees either hot-word suggestions or search results in a
 * child container. Each edit to the query asks the presenter for data: search with the current
 * text, or searchWords when the text is empty. The presenter answers through updateSearchResult or
 * updateSearchWordsResult, which put a new SearchResultFragment into the container and pair it
 * with a new presenter. A key listener on the dialog routes D-pad and back presses differently
 * depending on whether that child fragment exists. isBackFromResult records whether the latest
 * refresh came from backing out of a detail view.
 */
package com.belnelia.tvliveremote.pages.search;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.belnelia.BaseApplication;
import com.belnelia.UseCaseHandler;
import com.belnelia.base.util.ActivityUtil;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.BaseDialogFragment;
import com.belnelia.tvliveremote.pages.search.model.response.SearchPromptInfo;
import com.belnelia.tvliveremote.pages.search.model.response.SearchWordsInfo;
import com.belnelia.tvliveremote.pages.search.usecase.GetSearchInfo;
import com.belnelia.tvliveremote.utils.StatisticsUtil;
import com.belnelia.tvliveremote.view.FocusedEditText;
import com.umeng.analytics.MobclickAgent;

public class SearchFragment extends BaseDialogFragment implements SearchContract.View, View.OnClickListener {
    private static final String TAG = "SearchFragment";

    /**
     * Key labels in grid order. The adapter count and the click handler both index this array by
     * grid position, so position 0 is "A" and position 35 is "0".
     */
    private static final String[] ALPHANUMERIC = {"A", "B", "C", "D",
            "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
            "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "1", "2", "3", "4",
            "5", "6", "7", "8", "9", "0"};

    private FocusedEditText search_content;
    private GridView key_layout;
    private Button deleteBtn, clearBtn;

    private SearchContract.Presenter mPresenter;

    /**
     * Set to true only when back leaves a detail view and re-runs the query; key input, delete and
     * onResume reset it to false. Its value at the moment a result arrives is passed to the new
     * result fragment.
     */
    private boolean isBackFromResult = false;

    /**
     * Returns a fragment with an empty argument bundle. The presenter must be attached through
     * setPresenter before onResume, because onResume calls it without a null check.
     */
    public static SearchFragment newInstance() {
        Bundle args = new Bundle();
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A no-title full-screen style makes the dialog cover the whole screen.
        setStyle(
                STYLE_NO_TITLE,
                android.R.style.Theme_NoTitleBar_Fullscreen);
    }

    @Override
    public void setPresenter(SearchContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        search_content = (FocusedEditText) view.findViewById(R.id.search_content);
        key_layout = (GridView) view.findViewById(R.id.key_layout);
        key_layout.setAdapter(new KeyboardAdapter());
        key_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Appends the clicked key to the current text, moves the cursor to the end and
                // searches the full text. For example, text "AB" and a click at position 2 give
                // "ABC", which is then searched.
                search_content.setText(search_content.getText() + ALPHANUMERIC[position]);
                search_content.setSelection(search_content.getText().length());
                mPresenter.search(search_content.getText().toString());
                isBackFromResult = false;
            }
        });
        // The grid starts with position 14, the "O" key, selected.
        key_layout.setSelection(14);
        deleteBtn = (Button) view.findViewById(R.id.delete_button);
        deleteBtn.setOnClickListener(this);
        clearBtn = (Button) view.findViewById(R.id.clear_button);
        clearBtn.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener sits on the dialog itself. Returning true consumes a press; returning false
        // leaves it to the dialog's normal handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only key-down events are examined; key-up events always fall through as
                // unconsumed.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // The child in the result container selects the mode. It is present after any
                    // result or hot-word update and absent before the first one arrives.
                    Fragment fragment = getChildFragmentManager().findFragmentById(R.id.search_result_container);
                    if (fragment != null) {//检索中 or 热词推荐
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_UP: {
                                // Up is swallowed while the key grid has focus and its selected
                                // position is below 6, so focus does not leave the grid from those
                                // positions.
                                if (key_layout.hasFocus() && key_layout.getSelectedItemPosition() < 6) {//按上键到输入框
                                    return true;
                                }
                                break;
                            }
                            case KeyEvent.KEYCODE_DPAD_DOWN: {
                                // Down is swallowed whenever the result fragment reports that its
                                // result list has focus.
                                if (((SearchResultContract.View) fragment).isResultFocus()) {//按下键到结果列表
                                    return true;
                                }
                                break;
                            }
                            case KeyEvent.KEYCODE_BACK: {
                                // While a detail view is showing, back is consumed. The current
                                // text is searched again, or hot words are fetched when the text
                                // is empty, and the answer replaces the child fragment.
                                if (((SearchResultContract.View) fragment).isAssetShowing()) {//详情页返回到检索结果
                                    String search_content_text = search_content.getText().toString();
                                    if (TextUtils.isEmpty(search_content_text)) {
                                        mPresenter.searchWords();//热词结果
                                    } else {
                                        mPresenter.search(search_content.getText().toString());//检索结果
                                    }
                                    isBackFromResult = true;
                                    return true;
                                } else if (getActivity() instanceof SearchActivity) {//按返回键
                                    getActivity().finish();
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    } else {//未输入
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK: {
                                if (getActivity() instanceof SearchActivity) {//按返回键
                                    getActivity().finish();
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page start is reported both to the app's statistics helper and to the analytics
        // agent; onPause reports the matching page end.
        StatisticsUtil.reportPageStart(BaseApplication.getContext(), TAG);
        MobclickAgent.onPageStart(TAG);
        // Every resume reloads hot words regardless of the typed text and clears the
        // back-from-result flag.
        mPresenter.searchWords();
        isBackFromResult = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticsUtil.reportPageEnd(BaseApplication.getContext(), TAG);
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * Adapter over ALPHANUMERIC with one text cell per key. Item ids are the positions.
     */
    private class KeyboardAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ALPHANUMERIC.length;
        }

        @Override
        public Object getItem(int position) {
            return ALPHANUMERIC[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Cells are recycled through a ViewHolder stored as the view tag, so findViewById runs
            // only when a new cell is inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(SearchFragment.this.getContext()).inflate(R.layout.item_keyboard_layout, null);
                holder.textView = (TextView) convertView
                        .findViewById(R.id.tv_key);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textView.setText(ALPHANUMERIC[position]);
            return convertView;
        }

        private class ViewHolder {
            public TextView textView;
        }
    }

    /**
     * Removes the last character and refreshes the results. "ABC" becomes "AB", which is searched;
     * "A" becomes empty, so hot words are fetched instead. An already empty field returns early
     * and sends no request.
     */
    private void delete() {
        String search_content_text = search_content.getText().toString();
        if (TextUtils.isEmpty(search_content_text)) {
            return;
        }
        search_content.setText(search_content_text.substring(0,
                search_content_text.length() - 1));
        search_content.setSelection(search_content.getText().length());
        if (TextUtils.isEmpty(search_content.getText().toString())) {
            mPresenter.searchWords();//获取热词并替换掉检索结果
        } else {
            mPresenter.search(search_content.getText().toString());
        }
        isBackFromResult = false;
    }

    /**
     * Empties the field and loads hot words, which replace any shown search results.
     */
    private void clear() {
        search_content.setText("");
        mPresenter.searchWords();//获取热词并替换掉检索结果
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.clear_button:
                clear();
                break;
            case R.id.delete_button:
                delete();
                break;
        }

    }

    @Override
    public void updateSearchWordsResult(SearchWordsInfo searchWordsInfo) {//检索热词结果
        if (searchWordsInfo == null){
            return;
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.search_result_container);
        if (fragment == null) {
            fragment = SearchResultFragment.newInstance(null,searchWordsInfo,isBackFromResult);
            ActivityUtil.addFragmentToActivity(
                    fragmentManager, fragment, R.id.search_result_container);
        } else {
            fragment = SearchResultFragment.newInstance(null,searchWordsInfo,isBackFromResult);
            ActivityUtil.replaceFragment(
                    fragmentManager, fragment, R.id.search_result_container);
        }

        // 注册Presenter
        new SearchResultPresenter(
                UseCaseHandler.getInstance(),
                (SearchResultContract.View) fragment,
                new GetSearchInfo()
        );

    }

    @Override
    public void updateSearchResult(SearchPromptInfo searchPromptInfo) {//检索结果
        if (searchPromptInfo == null){
            return;
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.search_result_container);
        if (fragment == null) {
            fragment = SearchResultFragment.newInstance(searchPromptInfo,null,isBackFromResult);
            ActivityUtil.addFragmentToActivity(
                    fragmentManager, fragment, R.id.search_result_container);
        } else {
            fragment = SearchResultFragment.newInstance(searchPromptInfo,null,isBackFromResult);
            ActivityUtil.replaceFragment(
                    fragmentManager, fragment, R.id.search_result_container);
        }

        // 注册Presenter
        new SearchResultPresenter(
                UseCaseHandler.getInstance(),
                (SearchResultContract.View) fragment,
                new GetSearchInfo()
        );
    }
}
