/*
 * Shows hot spot categories as tiles in a list; each tile's text and colours come from its
 * HotSpotCategory, and tapping one calls the activity's saveHotSpot with that category. The
 * adapter keeps its own copy of the categories, and setItems replaces it wholesale.
 */
package com.lanvenor.android.geohotspots.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvenor.android.R;
import com.lanvenor.android.geohotspots.ActivityCreateHotSpot_Step2;
import com.lanvenor.android.geohotspots.model.HotSpotCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories of step 2 of creating a hot spot, each a tile in its colours; a tap saves the
 * hot spot with that category.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {

	static class Holder extends RecyclerView.ViewHolder {
		/**
		 * The tile's only view: it carries the name, background colour and text colour.
		 */
		final TextView name;

		Holder(View view) {
			super(view);
			name = (TextView) view.findViewById(R.id.hotspot_category_name);
		}
	}

	/**
	 * A copy, so later changes to the caller's list show only through setItems.
	 */
	private final List<HotSpotCategory> items = new ArrayList<HotSpotCategory>();
	private final ActivityCreateHotSpot_Step2 activity;

	public CategoryAdapter(List<HotSpotCategory> items, ActivityCreateHotSpot_Step2 activity) {
		this.items.addAll(items);
		this.activity = activity;
	}

	public void setItems(List<HotSpotCategory> categories) {
		items.clear();
		items.addAll(categories);
		// Redraws every row, since the new list may differ at any position.
		notifyDataSetChanged();
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.hotspot_category_item, parent, false));
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		final HotSpotCategory category = items.get(position);
		holder.name.setText(category.getName());
		holder.name.setBackgroundColor(category.getColor());
		holder.name.setTextColor(category.getTextColor());
		// Set again on each bind so a recycled view saves its current category, not an earlier
		// one.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.saveHotSpot(category);
			}
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}
