package com.pelvaren.javaforms.mlsconnect;

import java.util.Map;

/**
 * The listing found by an MLS search, as shown before it is imported.
 * The search reply keys its fields by transaction datum ("D" + data id: 400 listing id,
 * 401 street, 402 city, 405 state, 406 zip, 409 listing date, 410 listing price, as in
 * the transaction's property panel); type, status and agent come under their RETS
 * standard names.
 */
public class PropertyInfo {
	private String address = "";
	private String city = "";
	private String state = "";
	private String postCode = "";
	private String type = "";
	private String listingId = "";
	private String listPrice = "";
	private String status = "";
	private String date = "";
	private String agentId = "";

	public static PropertyInfo extractFromMap(Map<String, String> map) {
		PropertyInfo info = new PropertyInfo();
		info.listingId = value(map, "D400");
		info.address = value(map, "D401");
		info.city = value(map, "D402");
		info.state = value(map, "D405");
		info.postCode = value(map, "D406");
		info.date = value(map, "D409");
		info.listPrice = value(map, "D410");
		info.type = value(map, "PropertyType");
		info.status = value(map, "ListingStatus");
		info.agentId = value(map, "ListAgentAgentID");
		return info;
	}

	private static String value(Map<String, String> map, String key) {
		String val = map.get(key);
		return val == null ? "" : val;
	}

	public String getAddress() { return address; }
	public String getCity() { return city; }
	public String getState() { return state; }
	public String getPostCode() { return postCode; }
	public String getType() { return type; }
	public String getListingId() { return listingId; }
	public String getListPrice() { return listPrice; }
	public String getStatus() { return status; }
	public String getDate() { return date; }
	public String getAgentId() { return agentId; }
}
