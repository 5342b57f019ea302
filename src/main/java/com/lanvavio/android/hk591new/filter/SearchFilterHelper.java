/*
 * Keeps a user's search filter choices per channel in a SharedPrefs store and turns them into
 * screen labels, server query strings and saved-history records. Every stored key is prefixed with
 * the channel id: "<channel>_<key>" holds a chosen option, "<channel>_custom_<key>" holds a
 * "min,max" range and "<channel>_orderby" holds the sort code, so channels never overwrite each
 * other. Option labels and custom-range titles and units come from raw XML resources parsed by
 * XmlConfigParser. The active channel is read back through getChannelId, which also rewrites an
 * invalid stored value to the default. It also starts the share chooser and the house detail
 * screens.
 */
package com.lanvavio.android.hk591new.filter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanvavio.android.baselib.util.SharedPrefs;
import com.lanvavio.android.baselib.util.XmlConfigParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.LookupTables;
import com.lanvavio.android.hk591new.cache.SearchHistory;
import com.lanvavio.android.hk591new.model.BannerInfo;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity;
import com.lanvavio.android.hk591new.ui.detailsList.DetailStateStore;
import com.lanvavio.android.hk591new.ui.detailsList.HouseDetailListActivity;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.util.SignatureUtils;

import java.io.InputStream;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SearchFilterHelper {
	
	private Context context = null;

	/**
	 * Each construction replaces the static filterCache, so all instances share the cache bound to
	 * the most recently passed context.
	 */
	public SearchFilterHelper(Context context) {
		super();
		this.context = context;
		this.prefs = new SharedPrefs(context,"hk591new");
		filterCache = FilterCache.getInstance(context);
	}
	
	public static final byte EMPTY_BYTES[] = new byte[0];

	

	public static String caseType;// 頻道 8 查詢時附加的 caseType

	private SharedPrefs prefs = null;
	private static FilterCache filterCache;
	
	/**
	 * Evaluated once at class load; used both as the fallback channel and as the value written
	 * back when a stored channel fails validation.
	 */
	private static final String defaultChannel = LookupTables.typeEnglishNames.get("rent");

	public boolean validateChannel(String channel, boolean reset) {
		boolean flag = false;
		// The check is a substring test against "1,2", so "1" and "2" pass while "6" or "8" do
		// not.
		if (channel != null && !channel.equals("") && "1,2".indexOf(channel) != -1) {
			flag = true;
		}
		// Only the stored preference is reset; the method still returns false, so callers must
		// substitute the default themselves, as getChannelId does.
		if (!flag && reset) {
			channel = defaultChannel; //默认
			//重置为默认
			saveChannel(channel);
		}
		return flag;
	}
	
	public String getChannelId(){
		String channel = prefs.getString("channel_id",defaultChannel);
		// An invalid stored id is overwritten in prefs by this call, and the default is returned
		// for this call as well.
		if(!validateChannel(channel,true)){
			channel = defaultChannel;
		}
		return channel;
	}
	
	public String resolveChannel(Bundle bundle,String channelKey){
		// Read first, so an invalid stored channel is already reset before the bundle is
		// consulted. A valid bundle value wins and becomes the stored channel; a missing or
		// invalid one falls back to the stored id.
		String type = getChannelId();
		if(bundle!=null){
			String bundleType = bundle.getString(channelKey);
			if(validateChannel(bundleType,false)){
				saveChannel(bundleType);
				return bundleType;
			}
		}
		return type;
	}
	
	public String saveChannel(String channel){
		prefs.putString("channel_id",channel);
		prefs.commit();
		return channel;
	}
	
	public String getOrderBy(String channel){
		String order_by = channel + "_orderby";
		// "90" matches no code in buildOrderQuery, so by default the query gets "&o=90" and no
		// order or orderType parameters.
		return prefs.getString(order_by,"90");
	}
	
	public void saveOrderBy(String channel,String value){
		String order_by = channel + "_orderby";
		prefs.putString(order_by, value);
		prefs.commit();
	}
	
	/**
	 * Kept under a separate "_orderby_v2" key; buildQueryString reads only the plain "_orderby"
	 * value.
	 */
	public String getOrderByV2(String channel){
		String order_by = channel + "_orderby_v2";
		return prefs.getString(order_by,"90");
	}
	
	public void saveOrderByV2(String channel,String value){
		String order_by = channel + "_orderby_v2";
		prefs.putString(order_by, value);
		prefs.commit();
	}
	
	public String getKeyword(String channel){
		String keyword = channel + "_keyword";
		return prefs.getString(keyword,"");
	}
	
	public void saveKeyword(String channel, String value){
		String keyword = channel + "_keyword";
		prefs.putString(keyword, value);
		prefs.commit();
	}
	
	public  void saveFilterValue(String key, String val,
			String customVal) {
		// The key is built from the stored channel, not from a caller-given one.
		String channelId = this.getChannelId();
		String name = channelId + "_" + key;
		prefs.putString(name, val);
		prefs.commit();
		if (isRangeFilter(channelId, key)) {
			String custom = customVal;
			// For example, on channel "1" with key "price" and val "3", "1_price" becomes "3" and
			// "1_custom_price" is reset to "0,0". A null val throws here.
			if (!val.equals("99")) { //99代表自定义
				custom = "0,0";
			}
			name = channelId + "_custom_" + key;
			prefs.putString(name, custom);
			prefs.commit();
		}
	}
	
	public String getFilterValue(String key){
		String channelId = this.getChannelId();
		String name = channelId + "_" + key;
		// "0" means no choice; getFilterParams shows such keys as the no-limit text.
		return prefs.getString(name,"0");
	}
	
	private void putFilterValue(String type, String key, String val) {
		String name = type + "_" + key;
		prefs.putString(name, val);
		prefs.commit();
	}

	private String loadFilterValue(String type, String key) {
		String name = type + "_" + key;
		return prefs.getString(name,"0");
	}

	private String loadCustomFilterValue(String type, String key) {
		String name = type + "_custom_" + key;
		return prefs.getString(name,"0,0");
	}
	
	/**
	 * Any other channel id leaves both entries null, and callers that cast the key array and read
	 * its length then throw NullPointerException.
	 */
	public Map<String, Object> getFilterArrays(String channelId) {
        Map<String, Object> data = new HashMap<String, Object>();
        String[] filterKeyArray = null;
        String[] filterNameArray = null;
        if (channelId.equals("1")) {
            filterKeyArray = LookupTables.saleFieldKeys;
            filterNameArray = LookupTables.saleFieldLabels;
        } else if (channelId.equals("2")) {
            filterKeyArray = LookupTables.housingFieldKeys;
            filterNameArray = LookupTables.housingFieldLabels;
        } else if (channelId.equals("6")) {
            filterKeyArray = LookupTables.rentFieldKeys;
            filterNameArray = LookupTables.rentFieldLabels;
        } else if (channelId.equals("8")) {
            filterKeyArray = LookupTables.dingFieldKeys;
            filterNameArray = LookupTables.dingFieldLabels;
        }
        data.put("filterKeyArray", filterKeyArray);
        data.put("filterNameArray", filterNameArray);
        return data;
    }
	
	/**
	 * Range keys per channel: "1" has price, area and floor; "2" adds houseage; "6" has price,
	 * area and storeprice; "8" has price only. A null channelId throws once key is non-empty.
	 */
	public boolean isRangeFilter(String channelId, String key) {
		if (key == null || key.equals("")) {
			return false;
		}
		boolean flag = false;

		boolean saleRent = (key.equals("price") || key.equals("area") || key.equals("floor"));
		boolean housing = (saleRent || key.equals("houseage"));
		boolean ding = (key.equals("price") || key.equals("area") || key.equals("storeprice"));
		boolean rent = key.equals("price");

		if (channelId.equals("1") && saleRent) {
			flag = true;
		} else if (channelId.equals("2") && housing) {
			flag = true;
		} else if (channelId.equals("6") && ding) {
			flag = true;
		} else if (channelId.equals("8") && rent) {
			flag = true;
		}
		return flag;
	}

	public Map<String, String> buildFilterDialogInfo(String channelId, String key, String customVal) {
		Map<String, String> data = new HashMap<String, String>();
		String alertDialogTitle = "";
		String alertDialogUnit = ""; // 單位
		int alertDialogMaxLength = 1;
		String filterText = "";

		// Only channels "1" and "2" load dialog metadata; any other channel or key keeps the empty
		// title, empty unit and max length 1.
		if (channelId.equals("1")) { // 租房
			if (key.equals("price")) { // 租金
				HashMap<String, Object> filterTmeta = XmlConfigParser.parse(context.getResources()
						.openRawResource(R.raw.filter_rent));
				// Title, unit and max length come from the "99" (custom) entry under the filter
				// key; parseInt throws NumberFormatException if maxLength is not an integer.
				alertDialogTitle = XmlConfigParser.getAttrValue(filterTmeta, key, "99", "name");
				alertDialogUnit = XmlConfigParser.getAttrValue(filterTmeta, key, "99", "unit");
				alertDialogMaxLength = Integer.parseInt(XmlConfigParser.getAttrValue(filterTmeta, key, "99", "maxLength"));

			} else if (key.equals("area")) { // 面積
				HashMap<String, Object> filterTmeta = XmlConfigParser.parse(context.getResources()
						.openRawResource(R.raw.filter_rent));
				alertDialogTitle = XmlConfigParser.getAttrValue(filterTmeta, key, "99", "name");
				alertDialogUnit = XmlConfigParser.getAttrValue(filterTmeta, key, "99", "unit");
				alertDialogMaxLength = Integer.parseInt(XmlConfigParser.getAttrValue(filterTmeta, key, "99", "maxLength"));

			} else if (key.equals("floor")) { // 樓層
				HashMap<String, Object> filterTmeta = XmlConfigParser.parse(context.getResources()
						.openRawResource(R.raw.filter_rent));
				alertDialogTitle = XmlConfigParser.getAttrValue(filterTmeta, key, "99", "name");
				alertDialogUnit = XmlConfigParser.getAttrValue(filterTmeta, key, "99", "unit");
				alertDialogMaxLength = Integer.parseInt(XmlConfigParser.getAttrValue(filterTmeta, key, "99", "maxLength"));
			}
		} else if (channelId.equals("2")) { // 買房

			if (key.equals("price")) { // 售價

				HashMap<String, Object> filterTmeta = XmlConfigParser.parse(context.getResources()
						.openRawResource(R.raw.filter_sale));
				alertDialogTitle = XmlConfigParser.getAttrValue(filterTmeta, key, "99", "name");
				alertDialogUnit = XmlConfigParser.getAttrValue(filterTmeta, key, "99", "unit");
				alertDialogMaxLength = Integer.parseInt(XmlConfigParser.getAttrValue(filterTmeta, key, "99", "maxLength"));

			} else if (key.equals("area")) { // 面積
				HashMap<String, Object> filterTmeta = XmlConfigParser.parse(context.getResources()
						.openRawResource(R.raw.filter_sale));
				alertDialogTitle = XmlConfigParser.getAttrValue(filterTmeta, key, "99", "name");
				alertDialogUnit = XmlConfigParser.getAttrValue(filterTmeta, key, "99", "unit");
				alertDialogMaxLength = Integer.parseInt(XmlConfigParser.getAttrValue(filterTmeta, key, "99", "maxLength"));

			} else if (key.equals("floor")) { // 樓層
				HashMap<String, Object> filterTmeta = XmlConfigParser.parse(context.getResources()
						.openRawResource(R.raw.filter_sale));
				alertDialogTitle = XmlConfigParser.getAttrValue(filterTmeta, key, "99", "name");
				alertDialogUnit = XmlConfigParser.getAttrValue(filterTmeta, key, "99", "unit");
				alertDialogMaxLength = Integer.parseInt(XmlConfigParser.getAttrValue(filterTmeta, key, "99", "maxLength"));

			} else if (key.equals("houseage")) { // 樓齡
				HashMap<String, Object> filterTmeta = XmlConfigParser.parse(context.getResources()
						.openRawResource(R.raw.filter_sale));
				alertDialogTitle = XmlConfigParser.getAttrValue(filterTmeta, key, "99", "name");
				alertDialogUnit = XmlConfigParser.getAttrValue(filterTmeta, key, "99", "unit");
				alertDialogMaxLength = Integer.parseInt(XmlConfigParser.getAttrValue(filterTmeta, key, "99", "maxLength"));
			}
		}

		boolean flag = false;

		if (customVal != null && !customVal.equals("")) {
			flag = true;
		}

		if (flag && isRangeFilter(channelId, key)) {// 验证是否符合格式
			String[] customVals = customVal.split(",");
			// split drops trailing empty strings, so "500," gives one part and filterText stays
			// empty.
			if (customVal.indexOf(",") != -1 && customVals.length == 2) {
				NumberFormat.getCurrencyInstance(Locale.TAIWAN);
				String minPrice = customVals[0];
				String maxPrice = customVals[1];
				// "∞" is tested first, so "0,∞" becomes "0" plus unit plus the above text. "0,800"
				// becomes "800" plus unit plus the below text, and "500,800" becomes "500—800"
				// plus unit.
				if (maxPrice.equals("∞")) {
					filterText = minPrice + alertDialogUnit + context.getResources().getString(R.string.house_filter_text_above);
				} else if (minPrice.equals("0")) {
					filterText = maxPrice + alertDialogUnit + context.getResources().getString(R.string.house_filter_text_below);
				} else {
					filterText = minPrice + "—" + maxPrice + alertDialogUnit;
				}
			}
		}

		data.put("alertDialogTitle", alertDialogTitle);
		data.put("alertDialogUnit", alertDialogUnit);
		data.put("alertDialogMaxLength", alertDialogMaxLength + "");
		data.put("filterText", filterText);
		return data;
	}
	
	
	/**
	 * Builds the label shown for each filter on the given channel, keyed by filter key, with the
	 * region label under "region_id".
	 */
	public Map<String, String> getFilterParams(String channelId) {
		String signChannel = channelId;
		String[] filterKeyArray = (String[]) this.getFilterArrays(signChannel).get("filterKeyArray");

		Map<String, String> data = new HashMap<String, String>();
		// Missing values already come back as "0" from loadFilterValue, so the checks below only
		// catch stored empty strings.
		String keyword = this.loadFilterValue(channelId, "region_id");
		String section_id = this.loadFilterValue(channelId, "section_id");

		/** 区域 **/
		HashMap<String, Object> filterTmeta = XmlConfigParser.parse(context.getResources().openRawResource(R.raw.location));
		String regionName = context.getResources().getString(R.string.sys_no_limit_text);
		// 检查传递过来的值是否合法

		if (keyword == null || keyword.equals("")) {
			keyword = "0";
		}
		if (section_id == null || section_id.equals("")) {
			section_id = "0";
		}
		// A comma list of sections joins their names; a single section gives "region-section"; a
		// region alone gives its name; otherwise the no-limit text stays. parseInt throws on any
		// non-numeric stored id.
		if (Integer.parseInt(keyword) > 0 && section_id.contains(",")) {
			regionName = this.joinLocationNames(keyword, section_id, ",");
		} else if (Integer.parseInt(keyword) > 0 && Integer.parseInt(section_id) > 0) {
			regionName = XmlConfigParser.getName(filterTmeta, keyword) + "-"
					+ XmlConfigParser.getName(filterTmeta, keyword, section_id);
		} else if (Integer.parseInt(keyword) > 0) {
			regionName = XmlConfigParser.getName(filterTmeta, keyword);
		}
		data.put("region_id", regionName);
		/** 区域 **/

		InputStream value = context.getResources().openRawResource(R.raw.filter_rent);
		// Channel "2" reads option names from filter_sale; every other channel uses filter_rent.
		if (channelId.equals("2")) {
			value = context.getResources().openRawResource(R.raw.filter_sale);
		}
		filterTmeta = XmlConfigParser.parse((InputStream) value);
		getRegionData(channelId);
		// The loop starts at index 1, so the first key in the array gets no entry from it.
		for (int i = 1; i < filterKeyArray.length; i++) {
			String tmp = context.getResources().getString(R.string.sys_no_limit_text);
			String key = filterKeyArray[i];
			String filterVal = this.loadFilterValue(channelId, key);
			// A positive stored value is looked up as an option name; "99" is replaced by the
			// custom range text built from the stored "min,max".
			if (Integer.parseInt(filterVal) > 0) {
				tmp = XmlConfigParser.getName(filterTmeta, key, filterVal);
				if (filterVal.equals("99")) {// 自定义
					String customVal = this.loadCustomFilterValue(channelId, key);
					Map<String, String> info = buildFilterDialogInfo(channelId, key, customVal);
					tmp = info.get("filterText");
				}
			}
			data.put(key, tmp);
		}
		return data;
	}

	/**
	 * Every key of the channel plus section_id is set to "0"; the "_custom_" range values are left
	 * as they are.
	 */
	public void resetFilters(String channelId) {
		String signChannel = channelId;
		String[] filterKeyArray = (String[]) this.getFilterArrays(signChannel).get("filterKeyArray");
		for (int i = 0; i < filterKeyArray.length; i++) {
			this.putFilterValue(channelId, filterKeyArray[i], "0");
		}
		this.putFilterValue(channelId, "section_id", "0");
	}

	public Map<String, Map<String, String>> getRegionData(String channelId) {
		return filterCache.getFilterValues(channelId);
	}

	/**
	 * Output uses "key"=>"value" pairs rather than JSON colons. Only channels "1" and "2" produce
	 * pairs; others give "{}".
	 */
	public String buildFilterJson(String channelId) {
		if (channelId != null && (channelId.equals("1") || channelId.equals("2"))) {
			StringBuilder fs = new StringBuilder();
			String[] filterKeyArray = (String[]) this.getFilterArrays(channelId).get("filterKeyArray");
			for (int i = 0; i < filterKeyArray.length; i++) {
				String key = filterKeyArray[i];
				String val = this.loadFilterValue(channelId, key);
				fs.append("\"" + key + "\"=>\"" + val + "\",");
			}
			// section_id is always appended, so a trailing comma always exists for the trim below;
			// e.g. keys price then area give {"price"=>"3","area"=>"0","section_id"=>"0"}.
			fs.append("\"section_id\"=>\"" + this.loadFilterValue(channelId, "section_id") + "\",");
			String json = fs.toString();
			if (!json.equals("")) {
				if (json.indexOf(",") != -1) {
					json = json.substring(0, json.length() - 1);
				}
			}
			return "{" + json + "}";
		}
		return "{}";
	}

	/**
	 * Each range value is the stored "min,max" or "0,0" by default; an unknown channel adds
	 * nothing and yields "{}".
	 */
	public String buildRangeJson(String channelId) {
		StringBuilder query = new StringBuilder();
		if (channelId.equals("1")) { // 租房
			query.append("\"price\"=>\"" + this.loadCustomFilterValue(channelId, "price") + "\",");
			query.append("\"area\"=>\"" + this.loadCustomFilterValue(channelId, "area") + "\",");
			query.append("\"floor\"=>\"" + this.loadCustomFilterValue(channelId, "floor") + "\",");
		} else if (channelId.equals("2")) { // 买房
			query.append("\"price\"=>\"" + this.loadCustomFilterValue(channelId, "price") + "\",");
			query.append("\"area\"=>\"" + this.loadCustomFilterValue(channelId, "area") + "\",");
			query.append("\"floor\"=>\"" + this.loadCustomFilterValue(channelId, "floor") + "\",");
			query.append("\"houseage\"=>\"" + this.loadCustomFilterValue(channelId, "houseage") + "\",");
		} else if (channelId.equals("6")) {
			query.append("\"price\"=>\"" + this.loadCustomFilterValue(channelId, "price") + "\",");
			query.append("\"area\"=>\"" + this.loadCustomFilterValue(channelId, "area") + "\",");
			query.append("\"storeprice\"=>\"" + this.loadCustomFilterValue(channelId, "storeprice") + "\",");
		} else if (channelId.equals("8")) {
			query.append("\"price\"=>\"" + this.loadCustomFilterValue(channelId, "price") + "\",");
		}

		String json = query.toString();
		if (!json.equals("")) {
			if (json.indexOf(",") != -1) {
				json = json.substring(0, json.length() - 1);
			}
		}
		return "{" + json + "}";
	}
	
	/**
	 * Looks up each child id of datas under parent xDatas in the location XML and joins the
	 * non-empty names with separator. It returns "" unless the parent is positive and datas
	 * contains a comma; e.g. parent "3" with "5,7" naming A and B gives "A,B".
	 */
	public String joinLocationNames(String xDatas,String datas,String separator){
		String str = "";
		if (Integer.parseInt(xDatas) > 0 && datas.contains(",")) {
			//根据xid查询所有条目			
			HashMap<String, Object> filterTmeta = XmlConfigParser.parse(context.getResources().openRawResource(R.raw.location));
			String[] celData = datas.split(",");
			if (celData != null && celData.length > 0) {
	        	String item = "";
	        	for(int x = 0;x < celData.length;x++){
	        		String name = XmlConfigParser.getName(filterTmeta, xDatas,celData[x]);
	        		if(name != null && !name.equals("")){
	        			item = item + name + separator;
	        		}
	        	}
	        	if(!item.equals("") && item.length() > 1){
	        		// Every appended name ends with separator, so removing separator.length()
	        		// characters drops just the last one.
	        		str = item.substring(0, item.length() - separator.length());
	        	}else{
	        		str = item;
	        	}
	        }				
		}
		return str;
	}	

	/**
	 * Packs the channel id, option string, range string and keyword into the title, subtitle,
	 * detail and cover URL fields of a BannerInfo for SearchHistory. It returns true on every
	 * normal exit; any exception from the builders propagates instead.
	 */
	public boolean saveFilterHistory(String channelId) {
		boolean flag = false;
		String queryJson = this.buildFilterJson(channelId);
		String customJson = this.buildRangeJson(channelId);
		String keyword = this.getKeyword(channelId);
		BannerInfo filter = new BannerInfo();
		filter.setTitle(channelId);
		filter.setSubtitle(queryJson);
		filter.setDetail(customJson);
		filter.setCoverUrl(keyword);// 保存关键字
		SearchHistory.createInstance(context).saveSearch(filter);
		flag = true;
		return flag;
	}

	/**
	 * Builds the "&name=value" parameter string for a list request, starting with
	 * "&type=<channel>".
	 */
	public String buildQueryString(String channelId) {
		StringBuilder query = new StringBuilder();
		query.append("&type=" + channelId);
		String[] filterKeyArray = (String[]) this.getFilterArrays(channelId).get("filterKeyArray");
		for (int i = 0; i < filterKeyArray.length; i++) {
			String key = filterKeyArray[i];
			String val = this.loadFilterValue(channelId, key);

			boolean next = false;
			// 如果是自定义
			if (val.equals("99")) {
				// A custom choice with a two-part range sends both bounds and the raw range, e.g.
				// price "99" with "500,800" gives "&minprice=500&maxprice=800&price=500,800". Any
				// other value, or a malformed range, sends "&price=<stored value>".
				String customVal = this.loadCustomFilterValue(channelId, key);
				String[] customVals = customVal.split(",");
				if (customVal.indexOf(",") != -1) {
					if (customVals.length == 2) {
						String minKey = customVals[0];
						String maxKey = customVals[1];
						query.append("&min" + key + "=" + minKey);
						query.append("&max" + key + "=" + maxKey);
						next = true;
					}
				}
			}
			if (next) {
				query.append("&" + key + "=" + this.loadCustomFilterValue(channelId, key));
			} else {
				query.append("&" + key + "=" + val);
			}
		}
		query.append("&section_id=" + this.loadFilterValue(channelId, "section_id"));
		query.append("&o=" + this.getOrderBy(channelId));
		query.append(buildOrderQuery(this.getOrderBy(channelId)));

		// The keyword is URL-encoded with the single-argument URLEncoder.encode; an unset keyword
		// encodes to an empty value.
		query.append("&keywords=" + URLEncoder.encode(this.getKeyword(channelId)));

		if (channelId.equals("8")) {
			// caseType is a static field set outside this class; if unset, concatenation writes
			// the text "null".
			query.append("&caseType=" + caseType);
		}

		return query.toString();
	}
	

	public String getChannelName(final String signChannel) {
		return SignatureUtils.sign(signChannel);
	}
	
	/**
	 * Replacements run in order, so "shape" turns into "kind" only after "kind" has already become
	 * "purpose" and is not changed again. Matching is by substring, so any key containing these
	 * names is rewritten too.
	 */
	public String toApiParamName(String key){
		String str = key;
		str = str.replace("region_id", "rid");
		str = str.replace("section_id", "did");
		str = str.replace("kind", "purpose");
		str = str.replace("room", "pattern");
		str = str.replace("shape", "kind");
		return str;
	}	
	
	/**
	 * 计算order及orderType
	 */
	public String buildOrderQuery(String o){
		// Codes with no branch, including the default "90", and a null code give an empty string.
		StringBuilder str = new StringBuilder();
		
		if (o != null) {
			if(o.equals("11")){//价格最低 order=price&orderType=asc
				str.append("&order=price&orderType=asc");
			}else if(o.equals("12")){//价格最高 order=price&orderType=desc
				str.append("&order=price&orderType=desc");
			}else if(o.equals("21")){//面积最低 order=area&orderType=asc
				str.append("&order=area&orderType=asc");
			}else if(o.equals("22")){//面积最高 order=area&orderType=desc
				str.append("&order=area&orderType=desc");
			}else if(o.equals("31")){//时间最旧 order=time&orderType=asc
				str.append("&order=time&orderType=asc");
			}else if(o.equals("32")){//时间最新 order=time&orderType=desc
				str.append("&order=time&orderType=desc");
			}
		}
		
		return str.toString();
	}

	/***********************
	 * 分享
	 **********************/

	/**
	 * 分享
	 */
	public void shareHouse(House house) {
		// Every exception, such as a null category or missing map entry, is swallowed and no
		// chooser is shown.
		try {
			String type = house.getRegionName();// 分類
			String aid = "";

			// aid stays empty for categories other than "1" and "2".
			if (type.equals("1")) {
				aid = "198 ";
			} else if (type.equals("2")) {
				aid = "199";
			}

			String id = house.getHouseCodeSuffix();
			// The link host and path segment come from LookupTables entries keyed by the category,
			// plus the app version and aid.
			String uri = "http://" + LookupTables.typeShortNames.get(type) + ".samplehome.example/"
					+ LookupTables.typeEnglishNames.get(type) + "-detail-" + id + ".html?v="
					+ AppInfo.getInstance().getVersion() + "&aid=" + aid;

			String title = house.getAddress();
			String area = house.getArea();
			String price = house.getPrice();
			StringBuilder s = new StringBuilder();
			s.append(title + " ");
			s.append(area + " ");
			s.append(price + "，");
			s.append("鏈接：" + uri + " ");
			s.append("（分享自SampleHomeAndroid版）");
			String shareTxt = s.toString();

			// The share text is address, area and price followed by the link, sent as plain text
			// through the system chooser.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "分享資訊");
			intent.putExtra(Intent.EXTRA_TEXT, shareTxt);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(Intent.createChooser(intent, "分享給好友"));
		} catch (Exception e) {

		}
	}

	/***********************
	 * ListHouse Button
	 **********************/
	/**
	 * 跳转详情页
	 */
	public void openHouseDetail(View v, House item, String url, String listSize) {
		// A DetailStateStore flag chooses the pager-style list activity or the single detail
		// activity; both receive the house, the list URL and the item total in the bundle.
		Intent intent = new Intent();
		if (DetailStateStore.getInstance(context).isJumpDetailList()) {
			intent.setClass(context, HouseDetailListActivity.class);
		} else {
			intent.setClass(context, HouseDetailActivity.class);
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("house",item);
		bundle.putString("list_url", url);
		bundle.putString("item_total",listSize);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
}
