/*
 * Shows the search dialog's list in two stages: first the words, then the assets of the word the
 * user chooses. The words come from the fragment arguments, which newInstance writes as JSON and
 * showWords reads back. A clicked word goes to the presenter, and its reply arrives in
 * updateSearchInfo, which fills mAssets. Whether mAssets is null is the one switch between the
 * stages, read by both the click handler and isAssetShowing. setPresenter must have been called
 * before the user clicks a word, because the click handler uses mPresenter without checking it.
 */
package com.belnelia.tvliveremote.pages.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelia.base.util.JsonUtil;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.launcher.LauncherUtil;
import com.belnelia.tvliveremote.pages.portal.model.ProgramListInfo;
import com.belnelia.tvliveremote.pages.search.model.response.SearchInfo;
import com.belnelia.tvliveremote.pages.search.model.response.SearchPromptInfo;
import com.belnelia.tvliveremote.pages.search.model.response.SearchWordsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The search dialog's result list: the names matching the typed text, or the hot words when
 * nothing is typed. Choosing a word lists its assets; choosing an asset opens its detail page.
 */
public class SearchResultFragment extends Fragment implements SearchResultContract.View {
    /**
     * These keys are shared by newInstance, which writes the arguments, and by showWords and
     * onCreateView, which read them back.
     */
    private static final String KEY_PROMPT_INFO = "PROMPT_INFO";
    private static final String KEY_WORDS_INFO = "WORDS_INFO";
    private static final String KEY_BACK_FROM_RESULT = "BACK_FROM_RESULT";

    private SearchResultContract.Presenter mPresenter;

    private TextView mTitle;
    private ListView mResultList;

    /**
     * The assets of the chosen word; null while the words are shown.
     */
    private List<ProgramListInfo> mAssets;

    /**
     * The server's beans travel in the arguments as JSON. A null promptInfo means hot-word mode.
     */
    public static SearchResultFragment newInstance(SearchPromptInfo promptInfo, SearchWordsInfo wordsInfo,
                                                   boolean isBackFromResult) {
        Bundle args = new Bundle();
        // Only beans that are present are stored, so showWords recognises hot-word mode by the
        // absence of KEY_PROMPT_INFO.
        if (promptInfo != null) {
            args.putString(KEY_PROMPT_INFO, JsonUtil.getInstance().toJson(promptInfo));
        }
        if (wordsInfo != null) {
            args.putString(KEY_WORDS_INFO, JsonUtil.getInstance().toJson(wordsInfo));
        }
        // The flag is stored even when it is false; onCreateView reads it to decide whether the
        // list should take focus.
        args.putBoolean(KEY_BACK_FROM_RESULT, isBackFromResult);
        SearchResultFragment fragment = new SearchResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setPresenter(SearchResultContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_result, container, false);
        mTitle = (TextView) view.findViewById(R.id.result_title);
        mResultList = (ListView) view.findViewById(R.id.result_list);
        mResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While no assets are loaded, a click lands on a word. The adapter item, which is
                // that word's text, becomes the keyword for the assets request.
                if (mAssets == null) {
                    mPresenter.getSearchInfo((String) parent.getItemAtPosition(position));
                } else {
                    // In the asset stage the adapter holds one name per entry of mAssets, in the
                    // same order, so the click position indexes mAssets directly.
                    ProgramListInfo info = mAssets.get(position);
                    // The asset's id, channel logo and channel name are passed to
                    // LauncherUtil.showDetails, together with fixed labels for this search entry
                    // point.
                    LauncherUtil.showDetails("search", "", info.getId(), "搜索",
                            info.getChannelLogo(), info.getChannelName());
                }
            }
        });
        // The list is filled from the arguments before focus may be requested below, so the
        // focused list already has rows.
        showWords();
        // Back from the assets returns to the list rather than to the keyboard.
        if (getArguments().getBoolean(KEY_BACK_FROM_RESULT)) {
            mResultList.requestFocus();
        }
        return view;
    }

    private void showWords() {
        // When a prompt is present, its names are shown. For an empty or missing promptList, the
        // title switches to the no-results text and the list is empty.
        String promptJson = getArguments().getString(KEY_PROMPT_INFO);
        List<String> words;
        if (promptJson != null) {
            words = JsonUtil.getInstance().fromJson(promptJson, SearchPromptInfo.class).getPromptList();
            mTitle.setText(words == null || words.isEmpty() ? "没有找到相关内容" : "搜索结果");
        } else {
            words = JsonUtil.getInstance().fromJson(getArguments().getString(KEY_WORDS_INFO),
                    SearchWordsInfo.class).getSearchWords();
            mTitle.setText("热门搜索");
        }
        // A missing list is replaced by an empty one, so the adapter is given a list in every
        // case.
        mResultList.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_search_result,
                words != null ? words : new ArrayList<String>()));
    }

    @Override
    public void updateSearchInfo(SearchInfo searchInfo) {
        // A failed load (null), or a reply that arrives after the view is destroyed, leaves the
        // list untouched. mAssets then stays as it was.
        if (searchInfo == null || getView() == null) {
            return;
        }
        // Setting mAssets switches the fragment to the asset stage. A null result becomes an empty
        // list, so the stage still switches and isAssetShowing returns true.
        mAssets = searchInfo.getResult() != null ? searchInfo.getResult() : new ArrayList<ProgramListInfo>();
        List<String> names = new ArrayList<>();
        for (ProgramListInfo info : mAssets) {
            names.add(info.getName());
        }
        // The title becomes the keyword that the server echoes back in the reply.
        mTitle.setText(searchInfo.getKeyword());
        mResultList.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_search_result, names));
        // Focus moves to the new asset rows so that the remote can pick one straight away.
        mResultList.requestFocus();
    }

    @Override
    public boolean isResultFocus() {
        // This is true only when the list has focus on its last row; with 5 rows, a selected
        // position of 4 equals the count minus 1. With 0 rows the count minus 1 is -1, the same
        // value getSelectedItemPosition returns when nothing is selected, so a focused empty list
        // also counts. The result is false before onCreateView has run.
        return mResultList != null && mResultList.hasFocus()
                && mResultList.getSelectedItemPosition() == mResultList.getCount() - 1;
    }

    @Override
    public boolean isAssetShowing() {
        // mAssets is set only by updateSearchInfo, so this turns true after the first successful
        // assets reply.
        return mAssets != null;
    }
}
