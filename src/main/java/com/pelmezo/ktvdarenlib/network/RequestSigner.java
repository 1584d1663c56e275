/*
 * Signs and posts API requests using a server time code and a key chosen from a locally stored
 * list of server entries. getServerTimeSeconds syncs with the service clock and returns seconds.
 * pickServerNode loads the stored OptionItem list and refreshes it from the validate endpoint when
 * it is missing or has two or more entries with sort 0; it then picks a random entry with sort 1.
 * sendSignedRequest joins the fields and hashes them with computeSignature, using the chosen
 * entry's title as key. It then posts with op, ki, mcode and tcode in the query string.
 */
package com.pelmezo.ktvdarenlib.network;

import android.content.Context;

import com.pelmezo.ktvdarenlib.XMLHandler.ValidationKeyHandler;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.model.OptionItem;
import com.pelmezo.ktvdarenlib.util.Md5Utils;
import com.pelmezo.ktvdarenlib.util.RequestInfoStore;
import com.pelmezo.ktvdarenlib.util.ServerTimeSync;
import com.pelmezo.ktvdarenlib.util.TDCryptUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;
import java.util.Random;
import java.util.StringTokenizer;

public class RequestSigner
{
    // 返回服务器当前时间（秒）
    public static long getServerTimeSeconds(Context context)
    {
        // Syncs only the first time for this URL; later calls skip the sync.
        if(!ServerTimeSync.hasSync(ServerUrls.serviceV2Url))
        {
        	ServerTimeSync.sync(ServerUrls.serviceV2Url);
        }
        long serverTime = ServerTimeSync.currentServerTime(ServerUrls.serviceV2Url) ;
        
        // Converts milliseconds to whole seconds, e.g. 12345678 ms gives 12345.
        return serverTime / 1000 ;
    }
    
    
    public static OptionItem pickServerNode(Context context)
    {
    	OptionItem serverItem = null ;
    	
    	if(context != null)
    	{
    		RequestInfoStore store = new RequestInfoStore(context);
    		
    		ArrayList<OptionItem> addresses = store.loadInfoList();
    		
    		// Counts entries with sort 0; two or more trigger a refresh below.
    		int idle = 0 ;
    		if(addresses != null && addresses.size() > 0)
    		{
    			for(int i=0; i<addresses.size(); i++)
    			{
    				if(addresses.get(i) != null)
    				{
    					if(addresses.get(i).getSort() == 0)
    					{
    						idle++ ;
    					}
    				}
    			}
    		}
    		
    		
            if(addresses == null || (addresses != null && addresses.size() == 0) || idle >= 2) 
    		{
                // 获取对码串
    			String url = ApiRequests.getValidateStr().getUrl();
    			
    			url = RequestSpec.appendCommonParams(0, url);
    			
    			// Plain GET with the common parameters in the URL and no body.
    			byte[] bytes = HttpHelper.requestWithMap(HttpHelper.HttpMethod.GET, url, null ,
                                                         null, null);
    			
    			// A failed fetch returns null at once, even when a usable stored list exists.
    			if(bytes == null)
    			{
    				return serverItem ;
    			}
    			
    			XmlParser<ValidationKeyHandler> xmlParser = new XmlParser<ValidationKeyHandler>();
	            
    			ValidationKeyHandler keyHandler = (ValidationKeyHandler) xmlParser.parse(new ValidationKeyHandler(), bytes);
	            
    			String responseKey = keyHandler.getValidataKey();
	            
	            // A blank key leaves the stored list as it was.
	            if(responseKey != null && !responseKey.trim().equals(""))
                {
	                byte[] string = TDCryptUtils.Decryt_Type_First(responseKey, TDCryptUtils.getKeyForResponsekey());
	                
	                responseKey = new String(string);
	                if(responseKey != null  && !responseKey.equals(""))
	                {
	                	StringTokenizer toke = new StringTokenizer(responseKey, ";");
                        
	                	if(toke != null && toke.countTokens() > 0)
                        {
                        	// The old list is dropped only once the decrypted text splits into at
                        	// least one token.
                        	if(addresses != null)
                        	{
                        		addresses.clear();
                        		addresses = null ;
                        	}
                        	
	                		while(toke.hasMoreElements()){
	                			String ipAdress = (String) toke.nextElement();
                                
	                            if(ipAdress != null && ipAdress.contains(","))
                                {
	                                int index = ipAdress.indexOf(",");
                                	
	                                // Each token is "k,v": the part before the first comma becomes
	                                // the int k and the rest becomes the title. E.g. "3,abc" gives
	                                // OptionItem(3, "abc", 1), while a token ending in a comma has
	                                // an empty title and is skipped.
	                                int k = Integer.parseInt(ipAdress.substring(0, index)) ;
	                                String v = "" ;
                                	
                                	if(index < ipAdress.length())
                                	{
                                		v = ipAdress.substring(index+1) ;
                                	}
                                    
	                                if(v != null && !v.equals(""))
                                    {
	                                	OptionItem oi = new OptionItem(k, v, 1);
	                                	if(addresses == null)
	                                	{
	                                		addresses = new ArrayList<OptionItem>();
	                                	}
	                                	addresses.add(oi) ;
                                    }
                                }
	                		}
	                	
	                		// Only a non-empty result is saved, so a refresh that yields nothing
	                		// leaves storage unchanged.
	                		if(addresses != null && addresses.size() > 0)
	                		{
	                			store.saveInfoList(addresses);
	                		}
                        }
	                	
	                }
                }
    			
    		}
            
    		if(addresses != null && addresses.size() > 0)
    		{
    			idle = 0 ;
    			
    			for(int i=0; i<addresses.size(); i++)
				{
    				if(addresses.get(i) != null)
					{
						if(addresses.get(i).getSort() == 0)
						{
							idle++ ;
						}
					}
				}
    			
    			// 记录中存在可选的地址
    			if(idle < addresses.size())
    			{
    				Random random = new Random();
                	
    				// max counts entries whose sort is not 0, but only sort 1 entries can match
    				// below. Example: sorts [0,1,1] give max 2; i = 1 skips the sort-1 entry at
    				// position 1 and picks position 2.
    				int max = addresses.size() - idle ;
    				
                	int i = random.nextInt(max);
                	
                	int index = -1 ;
                    
                    for(int pos=0; pos<addresses.size(); pos++)
                    {
                    	if(addresses.get(pos).getSort() == 1)
                    	{
                    		if(i == 0)
                            {
                                index = pos ;
                                break ;
                            }
                     	    else
                     	    {
                     		    i-- ;
                     	    }
                    	}
                         
                    }
                     
                    // When the picked entry has a blank title or a type of 0 or less, null is
                    // returned rather than trying another entry.
                    if(index >= 0)
                    {
                    	if(addresses.get(index) != null && addresses.get(index).getTitle() != null
                    			&& !addresses.get(index).getTitle().trim().equals(""))
		        		{
                    		if(addresses.get(index).getType() > 0)
                    		{
                    			serverItem = addresses.get(index) ;
                    		}
                            
		        		}
                    }
    			}
    		}
    	}
    	
    	return serverItem ;
    }
    
    
    
    /**
     * Returns the upper-case MD5 hex of params, tcode and key joined in that order, e.g. "a=1",
     * 100 and "k" hash "a=1100k". Returns null when tcode is 0 or less or the key is null or
     * empty.
     */
    public static String computeSignature(String params, long tcode, String raw_key) 
    {
    	String access_token = null;

    	if ((tcode > 0) && (raw_key != null) && !raw_key.equals(""))
    	{
    		if (params == null) {
    			params = "";
    		}

    		String key = params + tcode + raw_key;

    		access_token = Md5Utils.md5Hex(key, "UTF-8");
    		access_token = access_token.toUpperCase();
    	}

    	return access_token;
    }
    
    
    
    public static byte[] sendSignedRequest(Context context, String suffix, String op, String[][] fields)
    {
    	byte[] raw_buff = null;
    	
    	// The time is fetched before the node, so a first call may do both a clock sync and a key
    	// fetch over the network.
    	long tcode = getServerTimeSeconds(context);
    	
    	OptionItem server_node = pickServerNode(context);
    	
    	if ((server_node != null) && (suffix != null) && (fields != null))
    	{
    		String sign_content = "";
    		for (int i = 0; i < fields.length; i++) {
    			// Fields are [name, value] pairs in array order, e.g. {{"a","1"},{"b","2"}} gives
    			// "a=1&b=2" once the trailing ampersand is cut.
    			sign_content = sign_content + fields[i][0] + "=" + fields[i][1] + "&";
    		}
    		sign_content = sign_content.substring(0, sign_content.length() - 1);

    		String mcode = computeSignature(sign_content, tcode, server_node.getTitle());

    		// ki carries the chosen entry's type and mcode the signature; the fields themselves
    		// are sent as the POST body.
    		String api_url = suffix + "?" + "op=" + op + "&" + "ki=" + server_node.getType() + "&" + "mcode=" + mcode + "&" + "tcode=" + tcode + "";
    		
    		raw_buff = HttpHelper.post(api_url, fields);
    	}

    	return raw_buff;
    }
    
}
