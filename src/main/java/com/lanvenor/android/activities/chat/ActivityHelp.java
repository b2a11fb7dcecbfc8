/*
 * Shows one help topic chosen by the "HELP" string extra: it sets the activity title and fills a
 * link-clickable text view with parsed string-resource text. onCreate and onNewIntent both go
 * through showHelpTopic, so a new intent delivered to a running instance replaces the shown topic.
 */
package com.lanvenor.android.activities.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.lanvenor.android.R;
import com.lanvenor.android.activities.BaseActivity;
import com.lanvenor.android.parsing.ParsingUtils;

public class ActivityHelp extends BaseActivity
{
	public ActivityHelp()
	{
		super("Help");
	}

	/**
	 * A missing "HELP" value finishes the activity. An unlisted key leaves the title and text
	 * unchanged, but the view still scrolls to the top.
	 */
	private void showHelpTopic(Bundle extras)
	{
		String helpType = extras.getString("HELP");
		if (helpType == null)
		{
			finish();
			return;
		}

		TextView textView = findViewById(R.id.textview_help);
		// Makes links in the parsed help text respond to taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		ParsingUtils.forTextView(this, textView).setActive(false);
		// Keys must match exactly and are case-sensitive. For example, "VIP FAQ" selects
		// help_title_vipfaq and help_text_vipfaq.
		switch (helpType)
		{
			case "Adminwahl Infos":
				setTitle(R.string.help_title_adminwahl);
				textView.setText(ParsingUtils.parse(this, getString(R.string.help_text_adminwahl)));
				break;
			case "CM-Wahl Infos":
				setTitle(R.string.help_title_cmwahl);
				textView.setText(ParsingUtils.parse(this, getString(R.string.help_text_cmwahl)));
				break;
			case "Wahlregeln":
				setTitle(R.string.help_title_wahlregeln);
				textView.setText(ParsingUtils.parse(this, getString(R.string.help_text_wahlregeln)));
				break;
			case "VIP":
				setTitle(R.string.help_title_vip);
				textView.setText(ParsingUtils.parse(this, getString(R.string.help_text_vip)));
				break;
			case "VIP Lucky Wheel":
				setTitle(R.string.help_title_vipwheel);
				textView.setText(ParsingUtils.parse(this, getString(R.string.help_text_vipwheel)));
				break;
			case "VIP FAQ":
				setTitle(R.string.help_title_vipfaq);
				textView.setText(ParsingUtils.parse(this, getString(R.string.help_text_vipfaq)));
				break;
			case "VIP Upgrades":
				setTitle(R.string.help_title_vipupgrade);
				textView.setText(ParsingUtils.parse(this, getString(R.string.help_text_vipupgrade)));
				break;
			case "VIP Advantages":
				setTitle(R.string.help_title_vipadvantage);
				textView.setText(ParsingUtils.parse(this, getString(R.string.help_text_vipadvantage)));
				break;
			case "Abenteuer":
				setTitle(R.string.help_title_adventures);
				textView.setText(ParsingUtils.parse(this, getString(R.string.help_text_adventures)));
				break;
			case "Weltreise":
				setTitle(R.string.help_title_worldtour);
				textView.setText(ParsingUtils.parse(this, getString(R.string.help_text_worldtour)));
				break;
			case "Weltreise FAQ":
				setTitle(R.string.help_title_worldtour_faq);
				textView.setText(ParsingUtils.parse(this, getString(R.string.help_text_worldtour_faq)));
				break;
			case "Weltreise Channel":
				setTitle(R.string.help_title_worldtour_channel);
				textView.setText(ParsingUtils.parse(this, getString(R.string.help_text_worldtour_channel)));
				break;
			case "Mein Haus":
				setTitle(R.string.help_title_worldtour_myhouse);
				textView.setText(ParsingUtils.parse(this, getString(R.string.help_text_worldtour_myhouse)));
				break;
			case "Fahrzeugtypen":
				setTitle(R.string.help_title_worldtour_vehicletypes);
				textView.setText(ParsingUtils.parse(this, getString(R.string.help_text_worldtour_vehicletypes)));
				break;
			case "Weltreise Fachbegriffe":
				setTitle(R.string.help_title_worldtour_technicterms);
				textView.setText(ParsingUtils.parse(this, getString(R.string.help_text_worldtour_technicterms)));
				break;
		}

		((ScrollView) findViewById(R.id.scrollView)).scrollTo(0, 0);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		createWithLayout(savedInstanceState, R.layout.activity_help, getUserSettings().getScreenConfig());
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
			actionBar.setDisplayHomeAsUpEnabled(true);
		showHelpTopic(getIntent().getExtras());
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Reads the extras from the new intent directly, because getIntent() keeps returning the
		// original intent unless setIntent is called.
		showHelpTopic(intent.getExtras());
	}
}
