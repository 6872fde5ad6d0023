package com.iflytek.cloud.ad;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告类，用于主要用于保存广告列表数据get有效性检验
 * 功能包括，根据有效次数，有效期进行数据检查
 */
public class AdInfo {
	// ad id
	private String adId = null;
	// ad url
	private String url = null;
	// ad title
	private String title = null;
	// the available count
	private int validCount = -1;
	// the expiry date in yyyy.MM.dd
	private String expireTime = null;
	// package name for android
	private String pkgName = "";

	ArrayList<Integer>	codes = new ArrayList<Integer>();
	
	/**
	 * One shared SimpleDateFormat, which is not thread-safe, serves every instance.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
	
	/**
	 * @param url ad url
	 * @param title ad title
	 * @param adID ad id
	 */
	public AdInfo(String url, String title, int adID){
		this.url = url;
		this.title = title;
		this.adId = adID + "";
	}
	
	boolean fromRemote = false; // load from remote or from config
	/**
	 * construct the ad information from json
	 * @param jsonObject indicate json object for the ad
	 * @param remote indicate whether load from remote or from config
	 */
	public AdInfo(JSONObject jsonObject, boolean remote){
		// A missing key stops parsing at that point; fields not yet read keep their defaults, e.g.
		// validCount stays -1.
		try {
			this.fromRemote = remote;
			this.adId = jsonObject.getString("id");
			this.url = jsonObject.getString("url");
			// validity options are put in the remote config.
			if(remote){
				this.expireTime = jsonObject.getString("expire");
				this.validCount = jsonObject.getInt("valid");
				this.pkgName = jsonObject.getString("pkg");
			// title and code are put in the local config.
			}else {
				this.title = jsonObject.getString("title");
				codes = parseCodes(jsonObject.getString("code"));
			}
		} catch (JSONException e) {
		}
	}
	
	
	/**
	 * Takes an array of integers as input, and returns a comma separated string.
	 * @param list the integer list
	 * @return the comma separated string
	 */
	public String encodeCodes(ArrayList<Integer> list){
		String code = "";
		for(int i = 0; i < list.size(); i++ ){
			if(i != 0){
				code += ",";
			}
			code += String.valueOf(list.get(i));
		}
		return code;
	}

	/**
	 * Takes a comma-separated string as input, and returns a list of integers.
	 * @param code the comma separated string
	 * @return the parsed integers
	 */
	public ArrayList<Integer> parseCodes(String code){
		ArrayList<Integer> list = new ArrayList<Integer>();
		try{
			// Parsing stops at the first bad entry; "1,2,x,4" yields [1, 2].
			String[] arr = code.trim().split(",");
			for(int i = 0; i < arr.length; i++ ){
				list.add(Integer.parseInt(arr[i].trim()));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return list;
	}
	/**
	 * verify the data is a valid data or not. 
	 */
	public boolean isValid(){
		// An ad whose id is "-1", such as the default from AdManager.pickAd, is never valid;
		// otherwise validity needs a count of zero or more.
		if(this.adId.equals("-1")){
			return false;
		}
		if(this.validCount >= 0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * get the url of the ad.
	 * @return the ad url
	 */
	public String getUrl(){
		return this.url;
	}
	
	/**
	 * get the expire time.
	 * @return mill seconds
	 */
	public long getExpireMillis(){
		// If the expiry string is missing or unparsable, the current time is used, so the ad
		// counts as not yet expired.
		Date d = new Date(System.currentTimeMillis());
		try {
			d = dateFormat.parse(this.expireTime);
		} catch (ParseException e) {
		}
		return d.getTime();
	}
	
	
	/**
	 * check ad available or not, according to the ad setting.
	 */
	public boolean isAvailable(){
		if(!fromRemote){
			return true;
		}
		// A count of -1 means unlimited uses and skips the expiry check as well.
		if(this.validCount == -1){
			return true;
		}else if(getExpireMillis() < System.currentTimeMillis()){
			return false;
		}else if(this.validCount == 0){
			return false;
		}else{
			return true;
		}
	}

	/**
	 * decrease the validation count.
	 */
	public void consumeValid(){
		// Unlimited ads keep -1; a count already at 0 drops to -1 and then reads as unlimited.
		if(this.validCount == -1){
			return;
		}
		this.validCount--;
	}
	
	/**
	 * convert the data to JSON format.
	 */
	public String toJson(){
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("id", this.adId);
			jsonObj.put("url", this.url);
			
			if(fromRemote){
				jsonObj.put("expire", this.expireTime);
				// The count is written as a string; the constructor reads it back with getInt,
				// which also accepts numeric strings.
				jsonObj.put("valid", String.valueOf(this.validCount));
				jsonObj.put("pkg", this.pkgName);
			}else {
				jsonObj.put("title", this.title);
				jsonObj.put("code", encodeCodes(this.codes));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}
	
	@Override
	public String toString(){
		return toJson();
	}
}
