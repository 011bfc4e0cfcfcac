/*
 * Loads the list of countries with dialing codes from the CountryCode.json asset once and keeps it
 * in a static cache until destroy() clears it. getAll uses the country of the device locale to
 * choose which JSON field supplies each display name and which dialing code is the default. It
 * builds one Country per array element, looking up each flag drawable by name. It then passes the
 * list to sortArray, which outside mainland China moves the default country to the front.
 */
package com.bp.sdkplatform.dao;

import android.content.Context;
import android.text.TextUtils;

import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 国家
 * 
 */
public class Country {
	private static final String TAG = Country.class.getSimpleName();
	
	/**
	 * Shared cache returned by every later getAll call. It is assigned before parsing, so a failed
	 * load leaves a partial or empty list cached until destroy() resets it.
	 */
	public static ArrayList<Country> countries = null;
	
	public int code;
	public String name;
	public String locale;
	/**
	 * Drawable resource id of the flag image. It is 0 when the JSON locale is empty or no drawable
	 * named flag_<locale> exists.
	 */
	public int flag;

	public Country(int code, String name, String locale, int flag) {
		this.code = code;
		this.name = name;
		this.locale = locale;
		this.flag = flag;
	}
	
	private static final int  SORTED_BY_CHAR = 0;
	private static final int  SORTED_BY_COUNTRY = 1;
	
	/**
	 * getAll passes this to sortArray, so the by-name branch there is reached only if this value
	 * is changed.
	 */
	private static int sortType = SORTED_BY_COUNTRY;
	private static String fileName = "CountryCode.json";
	/**
	 * getAll sets this from the locale country, e.g. TW gives 886 and JP gives 81. sortArray reads
	 * it to choose which entry goes first.
	 */
	private static int defaultCode = 86;
	
	public static ArrayList<Country> getAll(Context ctx) {
		if (countries != null) return countries;
		
		countries = new ArrayList<Country>();

		String locale = "";
		int systemLanguage = getSystemLanguage(ctx);
		// systemLanguage selects both the JSON key holding each name and the default code. For
		// example, a CN device reads names from the "zh-cn" field.
		if (0 == systemLanguage) {   // 中文
			locale = "zh-cn";
			defaultCode = 86;
		}else if (1 == systemLanguage) {
			locale = "zh-tw";
			defaultCode = 886;
		}else if (2 == systemLanguage) {
			locale = "en";
			defaultCode = 1;
		}else if (3 == systemLanguage) {
			locale = "jp";
			defaultCode = 81;
		}else {
			locale = "en";
			defaultCode = 86;
		}
		Log.d("sdkdev", "default country code: " + defaultCode);
		
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					ctx.getResources().getAssets().open(fileName)));
			StringBuffer sb = new StringBuffer();
			String line;
			// Lines are joined with no separator before the whole text is parsed as one JSON
			// array.
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			in.close();
		
			JSONArray ja = new JSONArray(sb.toString());
			int flag = 0;
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);

				flag = 0;
				String flagName = jo.getString("locale");
				if (!TextUtils.isEmpty(flagName)) {
					// getIdentifier returns 0 when no matching drawable exists, so flag stays 0
					// for countries without an image. Lowercasing with Locale.ROOT keeps the
					// resource name independent of the device language.
					flag = ctx.getResources().getIdentifier("flag_" + flagName.toLowerCase(Locale.ROOT), "drawable", ctx.getPackageName());
				}

				// Each element needs code, locale and the chosen name field. A missing one throws
				// JSONException, which ends the loop and keeps only the countries added so far.
				countries.add(new Country(jo.getInt("code"), jo.getString(locale), 
						jo.getString("locale"), flag));
			}
		} catch (IOException e) {
			e.printStackTrace();
			BPToast.makeText(ctx, "未找到国家区号配置文件");
		} catch (JSONException e) {
			e.printStackTrace();
			BPToast.makeText(ctx, "解析国家区号JSON文件错误");
		}

		countries = sortArray(ctx, countries, sortType);
		
		return countries;
	}
	
	/**
	 * 释放数据占用的资源
	 */
	public static void destroy() {
		countries = null;
	}
	
	/**
	 * Compares the locale country ignoring case, so both CN and cn count as mainland China.
	 */
	private static boolean inChina(Context ctx) {
		return "CN".equalsIgnoreCase(ctx.getResources().getConfiguration().locale.getCountry());
	}
	
	private static int getSystemLanguage(Context context){
		int serverLanguage = 2;
		Locale currentLocale = context.getResources().getConfiguration().locale;
		String country = currentLocale.getCountry();
		if ("CN".equals(country)) {
			serverLanguage = 0;
		}else if("TW".equals(country)){
			serverLanguage = 1;
		}else if ("JP".equals(country)) {
			serverLanguage = 3;
		}else {
			serverLanguage = 2;
		}
		return serverLanguage;
	}

	/**
	 * In mainland China the list keeps its file order unchanged.
	 */
	private static ArrayList<Country> sortArray(Context ctx, ArrayList<Country> tmpCountries, int sortType) {
		if (!inChina(ctx)) {   // 非内地
			switch (sortType) {
				case SORTED_BY_CHAR :
					// Compares only the first character of each name. Collections.sort is stable,
					// so names sharing a first letter stay in file order.
					Collections.sort(tmpCountries, new Comparator<Country>() {
						@Override
						public int compare(Country lhs, Country rhs) {
							return lhs.name.charAt(0) - rhs.name.charAt(0);
						}
					});
					
					break;
				case SORTED_BY_COUNTRY :
					// Finds the first entry whose code equals defaultCode and moves it to index 0;
					// the rest keep their order. For example, with 886 the matching entry jumps to
					// the top. Nothing moves if no code matches.
					int sel = -1;
					for (int i = 0; i < tmpCountries.size(); i++) {
						if (tmpCountries.get(i).code == defaultCode) {
							sel = i;
							break;
						}
					}
					
					if (sel > -1) {
						tmpCountries.add(0, tmpCountries.remove(sel));
					}
					
					break;
				default: break;
			}
		}
		
		return tmpCountries;
	}

	@Override
	public String toString() {
		return "Country [code=" + code + ", name=" + name + ", flag=" + flag + "]";
	}

}
