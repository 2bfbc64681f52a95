/*
 * Builds fixed lookup tables from upper-case place names to two-letter country codes, filled once
 * in the static initializer when the class is first used. The L table keeps its entries in
 * insertion order, and the J table is the very same map object. The M table holds a smaller set in
 * a HashMap with no defined iteration order. The maps are public and mutable; final only fixes
 * each reference.
 */
package com.dalrifen.android;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class WHResource {

	public static final Map<String, String> PLACE_CODE = new HashMap<String, String>();
	/**
	 * LinkedHashMap iterates in first-insertion order, so lists built from it come out in the
	 * order of the puts below.
	 */
	public static final Map<String, String> COUNTRY_CODE_FOR_PAGE_L = new LinkedHashMap<String, String>();
	/**
	 * Declared without an initializer; the static block must assign it exactly once, which it does
	 * after the L entries.
	 */
	public static final Map<String, String> COUNTRY_CODE_FOR_PAGE_J;
	/**
	 * HashMap iteration order is unspecified, so callers that need a fixed order must sort the
	 * keys themselves.
	 */
	public static final Map<String, String> COUNTRY_CODE_FOR_PAGE_M = new HashMap<String, String>();

	static {
		COUNTRY_CODE_FOR_PAGE_L.put("ARGENTINA", "AR");
		COUNTRY_CODE_FOR_PAGE_L.put("BAHRAIN", "BH");
		COUNTRY_CODE_FOR_PAGE_L.put("BANGLADESH", "BD");
		COUNTRY_CODE_FOR_PAGE_L.put("BELGIUM", "BE");
		COUNTRY_CODE_FOR_PAGE_L.put("BRAZIL", "BR");
		COUNTRY_CODE_FOR_PAGE_L.put("CAMBODIA", "KH");
		COUNTRY_CODE_FOR_PAGE_L.put("CHILE", "CL");
		COUNTRY_CODE_FOR_PAGE_L.put("CHINA", "CN");
		COUNTRY_CODE_FOR_PAGE_L.put("COLOMBIA", "CO");

		COUNTRY_CODE_FOR_PAGE_L.put("ECUADOR", "EC");
		COUNTRY_CODE_FOR_PAGE_L.put("EGYPT", "EG");
		COUNTRY_CODE_FOR_PAGE_L.put("GERMANY", "DE");
		// Putting an existing key again replaces its value. In a LinkedHashMap the key keeps its
		// first position, just after BRAZIL, and the map size does not grow.
		COUNTRY_CODE_FOR_PAGE_L.put("CAMBODIA", "KH");
		COUNTRY_CODE_FOR_PAGE_L.put("GREECE", "GR");
		COUNTRY_CODE_FOR_PAGE_L.put("GUATEMALA", "GT");
		COUNTRY_CODE_FOR_PAGE_L.put("HONG KONG", "HK");
		COUNTRY_CODE_FOR_PAGE_L.put("INDIA", "IN");
		COUNTRY_CODE_FOR_PAGE_L.put("INDONESIA", "ID");
		COUNTRY_CODE_FOR_PAGE_L.put("IRAN", "IR");

		COUNTRY_CODE_FOR_PAGE_L.put("IRAQ", "IQ");
		COUNTRY_CODE_FOR_PAGE_L.put("JAPAN", "JP");
		COUNTRY_CODE_FOR_PAGE_L.put("JORDAN", "JO");

		// Same as CAMBODIA above: INDIA stays just after HONG KONG.
		COUNTRY_CODE_FOR_PAGE_L.put("INDIA", "IN");

		COUNTRY_CODE_FOR_PAGE_L.put("KENYA", "KE");
		COUNTRY_CODE_FOR_PAGE_L.put("KOREA", "KR");
		COUNTRY_CODE_FOR_PAGE_L.put("KUWAIT", "KW");
		COUNTRY_CODE_FOR_PAGE_L.put("MACAU", "MO");
		COUNTRY_CODE_FOR_PAGE_L.put("MALAYSIA", "MY");
		COUNTRY_CODE_FOR_PAGE_L.put("MEXICO", "MX");
		COUNTRY_CODE_FOR_PAGE_L.put("MYANMAR", "MM");

		COUNTRY_CODE_FOR_PAGE_L.put("NETHERLANDS", "NL");

		COUNTRY_CODE_FOR_PAGE_L.put("OMAN", "OM");

		COUNTRY_CODE_FOR_PAGE_L.put("PAKISTAN", "PK");
		COUNTRY_CODE_FOR_PAGE_L.put("PERU", "PE");
		COUNTRY_CODE_FOR_PAGE_L.put("PHILIPPINES", "PH");

		COUNTRY_CODE_FOR_PAGE_L.put("QATAR", "QA");

		COUNTRY_CODE_FOR_PAGE_L.put("ROMANIA", "RO");
		COUNTRY_CODE_FOR_PAGE_L.put("RUSSIA", "RU");

		COUNTRY_CODE_FOR_PAGE_L.put("SAUDI ARABIA", "SA");
		COUNTRY_CODE_FOR_PAGE_L.put("SINGAPORE", "SG");
		COUNTRY_CODE_FOR_PAGE_L.put("SOUTH AFRICA", "ZA");
		COUNTRY_CODE_FOR_PAGE_L.put("SRI LANKA", "LK");

		COUNTRY_CODE_FOR_PAGE_L.put("TAIWAN", "TW");
		COUNTRY_CODE_FOR_PAGE_L.put("THAILAND", "TH");
		COUNTRY_CODE_FOR_PAGE_L.put("TURKEY", "TR");

		COUNTRY_CODE_FOR_PAGE_L.put("UKRAINE", "UA");
		COUNTRY_CODE_FOR_PAGE_L.put("UNITED ARAB EMIRATES", "AE");
		COUNTRY_CODE_FOR_PAGE_L.put("UNITED REPUBLIC OF TANZANIA", "TZ");
		COUNTRY_CODE_FOR_PAGE_L.put("UNITED STATES", "US");
		COUNTRY_CODE_FOR_PAGE_L.put("URUGUAY", "UY");

		COUNTRY_CODE_FOR_PAGE_L.put("VIETNAM", "VN");
		
		COUNTRY_CODE_FOR_PAGE_L.put("YEMEN", "YE");

		// J now refers to the same 50-entry map as L, so a change made through either name shows
		// in both.
		COUNTRY_CODE_FOR_PAGE_J = COUNTRY_CODE_FOR_PAGE_L;
		
		COUNTRY_CODE_FOR_PAGE_M.put("TAIWAN", "TW");

		COUNTRY_CODE_FOR_PAGE_M.put("BANGLADESH", "BD");
		COUNTRY_CODE_FOR_PAGE_M.put("CAMBODIA", "KH");
		COUNTRY_CODE_FOR_PAGE_M.put("CHINA", "CN");
		COUNTRY_CODE_FOR_PAGE_M.put("HONG KONG", "HK");
		COUNTRY_CODE_FOR_PAGE_M.put("INDIA", "IN");
		COUNTRY_CODE_FOR_PAGE_M.put("INDONESIA", "ID");
		COUNTRY_CODE_FOR_PAGE_M.put("JAPAN", "JP");
		COUNTRY_CODE_FOR_PAGE_M.put("KOREA", "KR");
		COUNTRY_CODE_FOR_PAGE_M.put("MALAYSIA", "MY");
		// This table's key for MM is YANGON, so a lookup by MYANMAR, which L answers, returns null
		// here.
		COUNTRY_CODE_FOR_PAGE_M.put("YANGON", "MM");
		COUNTRY_CODE_FOR_PAGE_M.put("PAKISTAN", "PK");
		COUNTRY_CODE_FOR_PAGE_M.put("PHILIPPINES", "PH");
		COUNTRY_CODE_FOR_PAGE_M.put("SINGAPORE", "SG");
		COUNTRY_CODE_FOR_PAGE_M.put("SRI LANKA", "LK");
		COUNTRY_CODE_FOR_PAGE_M.put("THAILAND", "TH");
		COUNTRY_CODE_FOR_PAGE_M.put("VIETNAM", "VN");

		COUNTRY_CODE_FOR_PAGE_M.put("BELGIUM", "BE");
		COUNTRY_CODE_FOR_PAGE_M.put("GERMANY", "DE");
		COUNTRY_CODE_FOR_PAGE_M.put("GREECE", "GR");
		COUNTRY_CODE_FOR_PAGE_M.put("NETHERLANDS", "NL");
		COUNTRY_CODE_FOR_PAGE_M.put("ROMANIA", "RO");
		COUNTRY_CODE_FOR_PAGE_M.put("TURKEY", "TR");
		COUNTRY_CODE_FOR_PAGE_M.put("UKRAINE", "UA");

		COUNTRY_CODE_FOR_PAGE_M.put("BAHRAIN", "BH");
		COUNTRY_CODE_FOR_PAGE_M.put("IRAQ", "IQ");
		COUNTRY_CODE_FOR_PAGE_M.put("KUWAIT", "KW");
		COUNTRY_CODE_FOR_PAGE_M.put("OMAN", "OM");
		COUNTRY_CODE_FOR_PAGE_M.put("QATAR", "QA");
		COUNTRY_CODE_FOR_PAGE_M.put("SAUDI ARABIA", "SA");
		// TURKEY is already present with the same code, so this put leaves the 38-entry map
		// unchanged.
		COUNTRY_CODE_FOR_PAGE_M.put("TURKEY", "TR");
		COUNTRY_CODE_FOR_PAGE_M.put("UNITED ARAB EMIRATES", "AE");
		COUNTRY_CODE_FOR_PAGE_M.put("UNITED STATES", "US");

		COUNTRY_CODE_FOR_PAGE_M.put("CHILE", "CL");
		COUNTRY_CODE_FOR_PAGE_M.put("COLOMBIA", "CO");
		COUNTRY_CODE_FOR_PAGE_M.put("ECUADOR", "EC");
		COUNTRY_CODE_FOR_PAGE_M.put("GUATEMALA", "GT");
		COUNTRY_CODE_FOR_PAGE_M.put("MEXICO", "MX");
		COUNTRY_CODE_FOR_PAGE_M.put("PERU", "PE");
	}
}
