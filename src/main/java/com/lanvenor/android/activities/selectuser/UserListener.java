package com.lanvenor.android.activities.selectuser;

/**
 * Hears when the contact manager's user list changed (new list from the server, a user removed).
 */
public interface UserListener {

	void onUsersChanged();
}
