package com.belnelia.tvliveremote.pages.search;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.belnelia.UseCaseHandler;
import com.belnelia.tvliveremote.pages.search.usecase.GetSearchPromptInfo;
import com.belnelia.tvliveremote.pages.search.usecase.GetSearchWordsInfo;

/**
 * The search dialog as a screen of its own; BACK in the dialog finishes it.
 */
public class SearchActivity extends FragmentActivity {
    private static final String TAG = "SearchActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager has restored the dialog; it gets a new presenter.
        SearchFragment searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag(TAG);
        if (searchFragment == null) {
            searchFragment = SearchFragment.newInstance();
            searchFragment.show(getSupportFragmentManager(), TAG);
        }
        new SearchPresenter(UseCaseHandler.getInstance(), searchFragment, new GetSearchPromptInfo(),
                new GetSearchWordsInfo());
    }
}
