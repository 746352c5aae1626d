/*
 * Holds a fixed list of names marked as not for translation, plus the %1$s placeholder that
 * TranslationAdapter keeps intact while the user edits text.
 */
package com.solvelin.appsupport.adapter;

import java.util.ArrayList;

public class NotTranslatableWords{

	/**
	 * Java format specifier for the first argument; TranslationAdapter highlights it and blocks
	 * edits that would break its first occurrence.
	 */
	public static final String NOT_TRANSLATABLE_SEQUENCE= "%1$s";
	public ArrayList<String> dontTranslateArr=new ArrayList<>();


	public NotTranslatableWords(){
		populateList();

	}

	/**
	 * Filled once per instance from the constructor. Being an ArrayList, it keeps repeated names
	 * such as app_release and credits-related market keys as separate entries.
	 */
	private void populateList(){

		dontTranslateArr.add("market_developers_name_escaped");
		dontTranslateArr.add("app_release");
		dontTranslateArr.add("credits");
		dontTranslateArr.add("in_app_purchases");
		dontTranslateArr.add("ad_code");
		dontTranslateArr.add("Ad_type");
		dontTranslateArr.add("ad_type_default");
		dontTranslateArr.add("ad_fs_code");
		dontTranslateArr.add("market_campaign_source");
		dontTranslateArr.add("character_counter_pattern");
		dontTranslateArr.add("appbar_scrolling_view_behavior");
		dontTranslateArr.add("Language");
		dontTranslateArr.add("ad_type_names");
		dontTranslateArr.add("ad_type_values");

		dontTranslateArr.add("app_market");
		dontTranslateArr.add("app_release");
		dontTranslateArr.add("market_app_marketurl");
		dontTranslateArr.add("market_app_weburl");
		dontTranslateArr.add("market_campaign_source");
		dontTranslateArr.add("market_developer_marketurl");
		dontTranslateArr.add("market_developer_weburl");
		dontTranslateArr.add("market_developers_name_escaped");
		dontTranslateArr.add("abc_action_bar_home_description_format");
		dontTranslateArr.add("abc_action_bar_home_subtitle_description_format");
		dontTranslateArr.add("status_bar_notification_info_overflow");
		dontTranslateArr.add("debug_call_location");
		dontTranslateArr.add("serialVersionUID");




	}







}
