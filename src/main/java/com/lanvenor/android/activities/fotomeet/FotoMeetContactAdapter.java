/*
 * Fills a contact grid from a list of FotoMeetContact, showing each user's nick, an online mark
 * when the user is ONLINE, a selection mark for marked contacts, and a photo that loads
 * asynchronously. The list is held by reference, so flags set on its items by the screen show up
 * after refreshSelection, and setContacts swaps the whole list. clearSelection and reload both
 * unset every mark: the first notifies a change, the second invalidates the data.
 */
package com.lanvenor.android.activities.fotomeet;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.R;
import com.lanvenor.android.data.UserEntry;
import com.lanvenor.android.image.DrawableHolder;
import com.lanvenor.android.image.ImageLoader.ImageRequestOptions;

import java.util.List;

/**
 * The cells of the FotoMeet contact grid: the user's photo, nick and online mark, and a selection
 * mark for the contacts marked in the selection mode.
 */
public class FotoMeetContactAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Not final because setContacts replaces it; getCount treats null as an empty grid.
	 */
	private List<FotoMeetContact> contacts;

	public FotoMeetContactAdapter(Context context, List<FotoMeetContact> contacts) {
		this.context = context;
		this.contacts = contacts;
	}

	public void setContacts(List<FotoMeetContact> contacts) {
		this.contacts = contacts;
		notifyDataSetChanged();
	}

	/**
	 * Unmarks every contact.
	 */
	public void clearSelection() {
		for (FotoMeetContact contact : contacts) {
			contact.selected = false;
		}
		notifyDataSetChanged();
	}

	/**
	 * Redraws the selection marks after contacts were (un)marked.
	 */
	public void refreshSelection() {
		notifyDataSetChanged();
	}

	/**
	 * Redraws every cell, photos included; the marks are cleared.
	 */
	public void reload() {
		for (FotoMeetContact contact : contacts) {
			contact.selected = false;
		}
		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		return contacts == null ? 0 : contacts.size();
	}

	@Override
	public FotoMeetContact getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they do not follow a contact after setContacts reorders the
		// list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Cells are recycled, so every view in the cell is reset below, whatever it showed before.
		View cell = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.fotomeet_contact_cell, parent, false);
		FotoMeetContact contact = getItem(position);
		UserEntry user = contact.user;
		((TextView) cell.findViewById(R.id.fotomeet_contact_nick)).setText(user.getNick());
		cell.findViewById(R.id.fotomeet_contact_online).setVisibility(
				user.getOnlineState() == UserEntry.OnlineState.ONLINE ? View.VISIBLE : View.GONE);
		cell.findViewById(R.id.fotomeet_contact_selected).setVisibility(contact.selected ? View.VISIBLE : View.GONE);
		final ImageView photo = (ImageView) cell.findViewById(R.id.fotomeet_contact_photo);
		// the cell may be reused for another contact before the photo comes
		photo.setTag(user.getNick());
		// Without this reset, a recycled cell would show the previous contact's photo until the
		// new one arrives.
		photo.setImageDrawable(null);
		final String nick = user.getNick();
		// The same resource value is used for width and height, so the request is square.
		int size = context.getResources().getInteger(R.integer.fotomeet_image_size);
		ImageRequestOptions options = new ImageRequestOptions(true, size, size, true);
		options.centerCrop = true;
		KApplication.imageHelper.load(user.getPictureUrl(KApplication.getFeedbackData().getSessionKey()), new DrawableHolder() {
			@Override
			public void setImage(Drawable drawable) {
				// Example: a cell asks for "anna", is then reused for "ben" and retagged; when
				// anna's photo arrives, the tag reads "ben" and the photo is dropped.
				if (nick.equals(photo.getTag())) {
					photo.setImageDrawable(drawable);
				}
			}
		}, options);
		return cell;
	}
}
