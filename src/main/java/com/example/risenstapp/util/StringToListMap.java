/*
 * Parses a string printed like a list of maps, with full-width "，" separators, back into a list of
 * maps. For example, "[{a=1，b=2}，{a=3}]" splits into the records "[{a=1，b=2" and "{a=3}]", giving
 * {a=1, b=2} and an empty map.
 */
package com.example.risenstapp.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StringToListMap {

	public List<Map<String,String>> getListMap(String resultData){
		List<Map<String,String>> result=new ArrayList<Map<String,String>>();
		String[] allListMap=resultData.split("\\}，");
		for(int i=0;i<allListMap.length;i++){
			Map<String,String> mapAndValue=new HashMap<String,String>();
			String[] eachMap=allListMap[i].split("，");
			for(int j=0;j<eachMap.length;j++){
				String key=eachMap[j].replace("[{", "").replace("}]", "");
				if(key.indexOf("=")!=-1){
					// The key is the text before the first "=", with "{" and surrounding spaces
					// removed.
					key=key.substring(0,key.indexOf("=")).replace("{", "").trim();
					String value=eachMap[j].replace("[{", "").replace("}]", "");
					if(value.indexOf("=")!=-1){
						value=value.substring(value.indexOf("=")+1,value.length()).replace("}", "").trim();
						// A record with a single field adds nothing, which is why {a=3} above
						// becomes an empty map.
						if(eachMap.length>1){
							mapAndValue.put(key, value);
						}
					}else{
						mapAndValue.put(key, "");
					}
				}
			}
			result.add(mapAndValue);
		}
		return result;
	}

}
