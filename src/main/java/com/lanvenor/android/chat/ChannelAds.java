package com.lanvenor.android.chat;

/**
 * The ad campaign that comes with the channel the user is in; its page shows in the chat room's
 * web view.
 */
public class ChannelAds {

	/**
	 * One campaign: its id, the page that shows it and that page's title.
	 */
	public static class Campaign {
		public final int id;
		public final String url;
		public final String title;

		public Campaign(int id, String url, String title) {
			this.id = id;
			this.url = url;
			this.title = title;
		}
	}

	private final Campaign campaign;

	public ChannelAds(Campaign campaign) {
		this.campaign = campaign;
	}

	public Campaign getCampaign() {
		return campaign;
	}
}
