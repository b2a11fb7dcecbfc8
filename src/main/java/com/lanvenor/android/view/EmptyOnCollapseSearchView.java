package com.lanvenor.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SearchView;

public class EmptyOnCollapseSearchView extends SearchView {

	private SearchView.OnQueryTextListener queryTextListener;

	public EmptyOnCollapseSearchView(Context context) {
		super(context);
	}

	public EmptyOnCollapseSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onActionViewCollapsed() {
		// The listener stored from setOnQueryTextListener is given an empty query through onQueryTextSubmit(""),
		// so whatever it filters is reset when the view collapses.
		super.onActionViewCollapsed();
		if (queryTextListener != null) {
			queryTextListener.onQueryTextSubmit("");
		}
	}

	@Override
	public void setOnQueryTextListener(SearchView.OnQueryTextListener listener) {
		super.setOnQueryTextListener(listener);
		// A copy is kept because onActionViewCollapsed needs to notify the same listener.
		queryTextListener = listener;
	}
}
