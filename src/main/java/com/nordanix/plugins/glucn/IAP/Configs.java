/*
 * Holds fixed lookup tables for in-app purchase: six arrays of fifteen entries each, where a
 * product's position in ProductIDs is its index into every other array. For example, index 10 maps
 * currencyd020 to the carrier codes 011, TOOL11, OTHER11 and 111 and to the resource
 * glucn_productName_11. Nothing here is computed, so adding a product means appending to every
 * array at the same position to keep the indexes aligned.
 */
package com.nordanix.plugins.glucn.IAP;

/**
 * Product IDs in the order of UI/Data, with each carrier's billing code and the string resource
 * that names the product at the same index.
 */
public class Configs {
	/**
	 * The suffixes jump after d010 to d020, d025 and so on, so an id's number is not its index
	 * plus one; look entries up by position.
	 */
	public static final String[] ProductIDs = {
		"com.lormetro.dinerdashx.currencyd001",
		"com.lormetro.dinerdashx.currencyd002",
		"com.lormetro.dinerdashx.currencyd003",
		"com.lormetro.dinerdashx.currencyd004",
		"com.lormetro.dinerdashx.currencyd005",
		"com.lormetro.dinerdashx.currencyd006",
		"com.lormetro.dinerdashx.currencyd007",
		"com.lormetro.dinerdashx.currencyd008",
		"com.lormetro.dinerdashx.currencyd009",
		"com.lormetro.dinerdashx.currencyd010",
		"com.lormetro.dinerdashx.currencyd020",
		"com.lormetro.dinerdashx.currencyd025",
		"com.lormetro.dinerdashx.currencyd030",
		"com.lormetro.dinerdashx.currencyd035",
		"com.lormetro.dinerdashx.currencyd040"
	};

	public static final String[] BillingCode_CM = {
		"001", "002", "003", "004", "005", "006", "007", "008",
		"009", "010", "011", "012", "013", "014", "015"
	};

	public static final String[] BillingCode_CT = {
		"TOOL1", "TOOL2", "TOOL3", "TOOL4", "TOOL5", "TOOL6", "TOOL7", "TOOL8",
		"TOOL9", "TOOL10", "TOOL11", "TOOL12", "TOOL13", "TOOL14", "TOOL15"
	};

	public static final String[] BillingCode_CT_Other = {
		"OTHER1", "OTHER2", "OTHER3", "OTHER4", "OTHER5", "OTHER6", "OTHER7", "OTHER8",
		"OTHER9", "OTHER10", "OTHER11", "OTHER12", "OTHER13", "OTHER14", "OTHER15"
	};

	public static final String[] BillingCode_CU = {
		"101", "102", "103", "104", "105", "106", "107", "108",
		"109", "110", "111", "112", "113", "114", "115"
	};

	/**
	 * Names of Android string resources, not display text; resolve them through the app's
	 * resources to get the product name.
	 */
	public static final String[] ProductName = {
		"glucn_productName_1",
		"glucn_productName_2",
		"glucn_productName_3",
		"glucn_productName_4",
		"glucn_productName_5",
		"glucn_productName_6",
		"glucn_productName_7",
		"glucn_productName_8",
		"glucn_productName_9",
		"glucn_productName_10",
		"glucn_productName_11",
		"glucn_productName_12",
		"glucn_productName_13",
		"glucn_productName_14",
		"glucn_productName_15"
	};
}
