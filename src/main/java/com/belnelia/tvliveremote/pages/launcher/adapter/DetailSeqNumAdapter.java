/*
 * Binds one row per play list on a detail screen, and each row holds a nested horizontal
 * TvRecyclerView of episode numbers. For each non-empty play list, setItemData writes a title with
 * the source name and builds a fresh SeqNumAdapter. It hands that adapter the episodes, the row
 * position and the fromType and movieId values stored on this adapter. The nested list's selection
 * and click events are forwarded to that SeqNumAdapter, and clicks also carry the LibraryVideoInfo
 * given to the constructor.
 */
package com.belnelia.tvliveremote.pages.launcher.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belnelia.base.util.LogUtil;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.portal.model.LibraryVideoInfo;
import com.belnelia.tvliveremote.pages.portal.model.PlayListInfo;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.MetroTitleItemDecoration;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.SimpleOnItemListener;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.TvRecyclerView;

import java.util.List;

public class DetailSeqNumAdapter extends CommonRecyclerViewAdapter<PlayListInfo>
    implements MetroTitleItemDecoration.Adapter {
	
	private final static String TAG = "DetailSeqNumAdapter";

	private String fromType ="";
	private String movieId;
	
	private Activity activity;
	
	private LibraryVideoInfo mLibraryVideoInfo;

  /**
   * The Activity is kept for reading dimension resources and for building the nested adapters.
   */
  public DetailSeqNumAdapter(Activity context, LibraryVideoInfo libraryVideoInfo) {
    super(context);
		activity = context;
		mLibraryVideoInfo = libraryVideoInfo;
  }

  @Override
  public int getItemLayoutId(int viewType) {
    return R.layout.item_seq_num;
  }

  @Override
  public int getItemViewType(int position) {
    // Every row has one view type, so all rows use item_seq_num.
    return 0;
  }

  @Override
  public void onBindItemHolder(final CommonRecyclerViewHolder helper, final PlayListInfo item, final int position) {
		setItemData(helper, position, item);
  }

	private void setItemData(final CommonRecyclerViewHolder helper, final int position, final PlayListInfo playListInfo){ 
		// A null play list leaves the row exactly as it was bound before.
		if (playListInfo == null) {
			LogUtil.d(TAG, "userLibraryInfo is null and return");
			return;
		}
		
		try {
				// An empty or null episode list skips the row entirely, leaving any previous title
				// and nested adapter in place.
				if (playListInfo.getList() != null && playListInfo.getList().size() > 0) {
					String sourceName = playListInfo.getSource();
					helper.getHolder().setText(R.id.title, "选集（" + sourceName + "）");
					TvRecyclerView recyclerView = (TvRecyclerView) helper.getHolder().getView(R.id.list);
					// A new nested adapter is created on every bind and given the row count of
					// this outer adapter.
					final SeqNumAdapter adapter = new SeqNumAdapter(activity, getItemCount());
					recyclerView.setSpacingWithMargins(0, (int)activity.getResources().getDimension(R.dimen.detail_spc_num_grid_spacing_extra));
					recyclerView.setSelectedItemAtCentered(true);
					adapter.setDatas(playListInfo.getList());//设置选集数据
					adapter.setParentPosition(position);
					// fromType and movieId are read at bind time, so setFromType and setMovieId
					// only affect rows bound after they are called.
					adapter.setFromType(fromType);
					adapter.setMoviedId(movieId);
					recyclerView.setAdapter(adapter);

					recyclerView.setOnItemListener(new SimpleOnItemListener() {
						@Override
						public void onItemSelected(TvRecyclerView parent, View itemView, int itemPosition) {
							// Forwards the outer row position captured at bind time rather than
							// itemPosition.
							adapter.onItemSelect(position);
						}

						@Override
						public void onItemClick(TvRecyclerView parent, View itemView, int position) {
							// Here the position is the episode index inside the nested list.
							adapter.onItemClick(position, mLibraryVideoInfo);
						}
					});
				}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

  @Override
  public void setDatas(List<PlayListInfo> datas) {
    super.setDatas(datas);
  }


	/**
	 * Defaults to the empty string until this is called.
	 */
	public void setFromType(String fromType) {
		this.fromType = fromType;
	}	
	
	
	public void setMovieId(String movieId) {
		this.movieId = movieId;
	}


	@Override
  public View getTitleView(int index, RecyclerView parent) {
    return null;
  }
}
