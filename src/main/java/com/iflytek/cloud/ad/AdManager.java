package com.iflytek.cloud.ad;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.cloud.ad.a;
import com.iflytek.cloud.b.e.b;
import com.iflytek.cloud.resource.Resource;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad Manager is to manage the ads.
 */
public class AdManager {
	/**
	 * ad list version
	 */
	private String version = "-1";
	
	/**
	 * language for the ad.
	 */
	private String language = "zh_CN";
	
	/**
	 * ad list
	 */
	private Vector<AdInfo> adList = null;
	
	/**
	 * error ad list
	 */
	private Vector<AdInfo> errList = null;
	
	/**
	 * mutual object
	 */
	private Object lock = new Object();
	
	/**
	 * initialize the ad list instant
	 */
	public AdManager(){
		adList = new Vector<AdInfo>();
		errList = new Vector<AdInfo>();
	}		
	
	/**
	 * convert ad list to json 
	 */
	private JSONObject buildJson(){
		JSONObject jsonObject = new JSONObject();
		try{
			jsonObject.put("ver", version);
			jsonObject.put("lang", this.language);
			
			// store ad list
			JSONArray jsonArray = toJsonArray(adList);
			jsonObject.put("ad", jsonArray);
			
			// store error
			jsonArray = toJsonArray(errList);
			jsonObject.put("err", jsonArray);
			
		}catch(JSONException e){
		}
		
		return jsonObject;
	}
	
	
	/**
	 * get ad list version.
	 * @return version of ad list
	 */
	public String getVersion(){
		return this.version;
	}
	
	/**
	 * parse ads from json array
	 * @return Vector<AdInfo>
	 */
	public Vector<AdInfo> parseAds(JSONArray jsonArray, boolean remote){
		Vector<AdInfo> data = new Vector<AdInfo>();
		try {
			for(int i = 0; i < jsonArray.length(); i++ ){
				// Each element is a JSON string, matching toJsonArray, which stores every ad as
				// its toString text.
				JSONObject adObject = new JSONObject(jsonArray.getString(i));
				AdInfo ad = new AdInfo(adObject, remote);
				// Remote ads that are unavailable, expired or used up, are dropped on load; local
				// error ads are always kept.
				if(!remote || ad.isAvailable())
					data.add(ad);
			}
		} catch (Exception e) {
		}
		return data;
	}

	
	/**
	 * archive AdInfo list to JSONArray.
	 * @param ads AdInfo list
	 * @return corresponding json array
	 */
	public JSONArray toJsonArray(Vector<AdInfo> ads){
		JSONArray ret = new JSONArray();
		for(int i = 0; i < ads.size(); i++){
			ret.put(ads.get(i).toString());
		}
		return ret;
	}
	
	/**
	 * remove the ad from the ad list.
	 */
	public void removeAd(AdInfo ad){
		// Unlike loading and picking, removal does not take the lock.
		this.adList.remove(ad);
	}
	
	/**
	 * load configuration, include all ads.
	 * @param config configuration in json. 
	 */
	public void loadConfig(String config){
		if(TextUtils.isEmpty(config))
			return;
		try{
			JSONObject obj = new JSONObject(config);
			// Version and language are set before the lists, so a failure later in parsing can
			// leave the new version with the old lists.
			version = obj.getString("ver");
			this.language = obj.getString("lang");
			
			synchronized (lock) {
				
				// the whole ad list
				if(obj.has("ad")){
					adList = parseAds(obj.getJSONArray("ad"), true);
				}
				// the error ad
				if(obj.has("err")){
					errList = parseAds(obj.getJSONArray("err"), false);
				}
			}
		}catch(JSONException e){
		}
	}
		
	/**
	 * check whether more than 24 hours passed since the last ad list update.
	 * @return boolean
	 */
	public boolean needsUpdate(Context c){
		long lastTime = a.a(c).b("ad_last_update", 0L);
		long period = (System.currentTimeMillis() - lastTime) / 1000;  // get period by seconds
		// 86400 seconds is 24 hours; an unset stored time of 0 always forces an update.
		if(period > 24 * 60 * 60) return true; // 24 hours
		return false;
	}
	
	
	/**
	 * get a ad item randomized.
	 * @return the ad item picked.
	 */
	public AdInfo pickAd(Context c){
		synchronized (lock) {
			// When the config language does not match, the stored update time resets to 0 so the
			// next needsUpdate check returns true.
			if(!Resource.matchLanguage(language)){
				a.a(c).a("ad_last_update", 0L);	// reset the last update time
			}else if(adList.size() > 0){
				int index = b.a(0, adList.size());
				AdInfo info =  adList.get(index);
				return info;
			}
		}
		// return a default item. 
		return new AdInfo("", null, -1);
	}
	
	@Override
	public String toString(){
		return this.buildJson().toString();
	}
}
