/*
 * Sends Gapping ad requests, caches their outcomes, and manages downloaded ad packages and the
 * engine file. httpConnection builds form parameters from the options made by GappingAdLoader. It
 * first checks cacheEntries for a recent result under the MD5 of the full request URL, and
 * otherwise posts through FormPostTask. The Handler it creates parses the reply, records failures
 * or empty results with putEntry, and passes a chosen ad to parseContents. parseContents either
 * reports a ready local package through onAdLoaded, or reports 200 and starts downloading the
 * package so a later request can find it.
 */
package com.rentanix.adlib.gapping;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;

import com.rentanix.adlib.http.FormPostTask;
import com.rentanix.adlib.platform.AdConfig;
import com.rentanix.adlib.platform.AdlibPlatform;
import com.rentanix.adlib.platform.NetworkConfig;
import com.rentanix.adlib.gapping.util.GappingPaths;
import com.rentanix.adlib.util.ImageDownloader;
import com.rentanix.adlib.util.LogUtil;

import java.io.File;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GappingManager {

	/**
	 * Created lazily by getInstance and shared by every loader, so context and cacheEntries
	 * persist across requests.
	 */
	public static GappingManager instance = null;

	public Hashtable<String, String> localPaths = new Hashtable<String, String>();
	
	/**
	 * Set by the GappingAdLoader constructor; used for the common request parameters and the Wi-Fi
	 * checks.
	 */
	Context context = null;
	
	/**
	 * Holds the outcome of the last request per cache key. httpConnection reads it to suppress
	 * repeat requests, and only putEntry writes it.
	 */
	public Hashtable<String, CacheEntry> cacheEntries = new Hashtable<String, CacheEntry>();
	
	public static GappingManager getInstance() {
		if ( instance == null )
			instance = new GappingManager();
		return instance;
	}
	
	/**
	 * Results arrive only through the listener stored in options, never as a return value or
	 * exception. Any exception while preparing the request is reported as 100.
	 */
	final void httpConnection ( final JSONObject options ) {
		
		try {
			AdListener adListener = ( AdListener ) options.get( "adListener" );
			String url = options.getString( "url" );
			String mediaKey = options.getString( "mediaKey" );
			int type = options.getInt( "type" );
			int count = options.getInt( "count" );
			int prodType = options.getInt( "prod" );
			
			// When these are missing or count is zero, nothing is reported and the call just ends.
			if ( url == null || mediaKey == null || count == 0 || adListener == null ) {
				return;
			}
			
			List<NameValuePair> params = AdlibPlatform.getInstance().getCommonParams( context );
			params.add( new BasicNameValuePair( "key", mediaKey ) );
			params.add( new BasicNameValuePair( "type", String.valueOf( type ) ) );
			params.add( new BasicNameValuePair( "count", String.valueOf( count ) ) );
			params.add( new BasicNameValuePair( "prod", String.valueOf( prodType ) ) );
			
			if ( AdlibPlatform.getInstance().adConfig.getEngineVersion() > 0 ) {
				// For example, engine version 3 adds engine=trid3.
				params.add( new BasicNameValuePair( "engine", "trid" + AdlibPlatform.getInstance().adConfig.getEngineVersion() ) );
			}
			
			if ( !options.isNull( "isHouseAd" ) && options.getBoolean( "isHouseAd" ) ) {
				params.add( new BasicNameValuePair( "house", "Y" ) );
			}
			
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity( params, "UTF-8" );
			// The encoded body is appended to the URL only to form the cache key; the post itself
			// sends entity as the body to url.
			String requestUrl = url + "?" + EntityUtils.toString( entity );
			
			final String cacheKey = AdlibPlatform.md5( requestUrl );
			
			// Built without a Looper argument, so it binds to the calling thread's Looper, and
			// httpConnection must run on a thread that has one. Message what 1 is handled as a
			// transport failure, and 2 as success carrying the response text.
			Handler handler = new Handler() {
				@Override
				public void handleMessage( Message message ) {
					AdListener listener = null;
					try {
						listener = ( AdListener ) options.get( "adListener" );
					} catch ( JSONException e ) { }
					
					switch ( message.what ) {
						case 1:
							LogUtil.getInstance().error( getClass(), "HTTP Connection : Error - " + ( message.obj != null ? message.obj.toString() : "" ) );
							
							// Caching 300 starts or advances the retry back-off that
							// httpConnection checks before the next request.
							putEntry( cacheKey, 300, -1 );
							
							if ( listener != null ) {
								listener.onAdError( 300 );
							}
							break;
						case 2:
							LogUtil.getInstance().debug( getClass(), "HTTP Connection : Success" );
							
							String response = ( String ) message.obj;
							
							try {
								JSONObject result = new JSONObject( response );
								int interval;
								boolean noAd;
								
								// Only result "0" carries data. Any other result is cached as 200
								// with interval -1, which leaves the entry's intervalSec at its
								// default.
								if ( result.getString( "result" ).equals( "0" ) ) {
									JSONObject data = result.getJSONObject( "data" );
									interval = data.getInt( "interval" );
									
									boolean isDemo = !options.isNull( "isDemo" ) && options.getBoolean( "isDemo" );
									int prod = options.getInt( "prod" );
									
									JSONArray ads = data.getJSONArray( "ads" );
									
									if ( ads != null && ads.length() != 0 ) {
										// 데모 광고는 무작위로 하나를 고른다
										JSONObject ad = ads.getJSONObject( isDemo ? new Random().nextInt( ads.length() ) : 0 );
										parseContents( GappingManager.this, ad, listener, prod );
										noAd = false;
									} else {
										noAd = true;
									}
								} else {
									interval = -1;
									noAd = true;
								}
								
								if ( noAd ) {
									// A server-supplied interval such as 60 makes httpConnection
									// answer 200 from cache for the next 60 seconds without
									// posting.
									putEntry( cacheKey, 200, interval );
									
									if ( listener != null ) {
										listener.onAdError( 200 );
									}
								}
							} catch ( Exception e ) {
								// Malformed JSON or missing fields are cached as 400 with no
								// interval, so later requests follow the same cache rules.
								LogUtil.getInstance().error( getClass(), "[Receive Data Parsing Error] e:" + e.toString() + ", msg:" + e.getMessage() );
								
								putEntry( cacheKey, 400, -1 );
								
								if ( listener != null ) {
									listener.onAdError( 400 );
								}
							}
							break;
						default:
							break;
					}
				}
			};
			
			boolean useCache = false;
			
			if ( cacheEntries.containsKey( cacheKey ) ) {
				CacheEntry cacheEntry = cacheEntries.get( cacheKey );
				Date now = new Date();
				
				// Entries flagged useServerInterval are removed whether or not their interval has
				// passed, and the request proceeds; putEntry always clears this flag.
				if ( cacheEntry.useServerInterval ) {
					if ( cacheEntry.time.getTime() < now.getTime() - cacheEntry.serverInterval * 1000 ) {
						cacheEntries.remove( cacheKey );
						useCache = false;
					} else {
						cacheEntries.remove( cacheKey );
						useCache = false;
					}
				} else if ( cacheEntry.status == 300 ) {
					// 서버 오류 후에는 재시도 간격 동안 요청하지 않는다
					if ( cacheEntry.time.getTime() >= now.getTime() - NetworkConfig.NETWORK_INTERVAL[cacheEntry.retryIndex] * 1000 ) {
						// Inside the back-off window the cached 300 is reported immediately. Once
						// the window has passed, the entry is kept rather than removed, so the
						// next failure's putEntry can read its retryIndex and move to the next
						// NETWORK_INTERVAL step.
						useCache = true;
						
						if ( adListener != null ) {
							adListener.onAdError( cacheEntry.status );
						}
					}
				} else if ( cacheEntry.time.getTime() < now.getTime() - cacheEntry.intervalSec * 1000 ) {
					// If the entry is older than intervalSec seconds, it is dropped and a fresh
					// request is posted; within that time the cached status is replayed to the
					// listener instead.
					cacheEntries.remove( cacheKey );
					useCache = false;
				} else {
					useCache = true;
					
					if ( adListener != null ) {
						adListener.onAdError( cacheEntry.status );
					}
				}
			}
			
			if ( !useCache ) {
				// Posted only when no cached result was replayed; the reply arrives on handler.
				new FormPostTask( handler ).post( url, entity );
			}
			
		} catch ( Exception e ) {
			try {
				AdListener adListener = ( AdListener ) options.get( "adListener" );
				
				if ( adListener != null )
					adListener.onAdError( 100 );
				
			} catch ( Exception ex ) { }
			
			LogUtil.getInstance().exception( getClass(), e );
		}
	}
	
	/**
	 * Turns one ad object into either onAdLoaded or a 200 error. The package counts as ready only
	 * when it exists locally and its size matches contents.length; a length of 0 or less skips the
	 * size check. Otherwise 200 is reported first, and a download to the computed path starts
	 * unless Wi-Fi-only mode is on without Wi-Fi.
	 */
	static void parseContents ( final GappingManager manager, final JSONObject ad, final AdListener adListener, final int prodType ) throws Exception {
		
        JSONObject contents = ad.getJSONObject( "contents" );
        
        long serverPakSize = contents.getInt("length") ;
        String url = contents.getString("main");
        
        String path = buildLocalPath ( url, prodType );
        
        LogUtil.getInstance().debug( manager.getClass(), "[parseContents] url:" + url + ", path:" + path + " ->  serverPakSize : " + serverPakSize );
        
        // An empty path means the URL's file name could not be split into a name and a suffix.
        if( path == null || path.equals("") ) {
            
            // main pak path error
            if( adListener != null ) {
                adListener.onAdError( 200 );
            }
            
            return;
        }

        File localPak = new File( path );
        boolean isPakExist = localPak.exists();
        
        
        
        if( isPakExist ) {
            // main pak exists
            long localPakSize = localPak.length();
            
            LogUtil.getInstance().debug( manager.getClass(), "[parseContents] path:" + path +" ->  localPakSize : " + localPakSize + ", serverPakSize : " + serverPakSize );
            
            if( serverPakSize > 0 && localPakSize != serverPakSize ) {
                
                // size different, redownload
                if( adListener != null ) {
                    adListener.onAdError( 200 );
                }
                
                // main pak Download
                if ( AdlibPlatform.getInstance().adConfig.isWifiOnly() && !AdlibPlatform.getInstance().isWifiConnected( manager.context) ) {
                    return;
                }
                
                // Downloads to the same path that the size check reads, so the next request checks
                // it again.
                new ImageDownloader().download( url, path );
                
            } else {
                JSONObject adPakInfo = new JSONObject();
                adPakInfo.put("pak_path", path );
                adPakInfo.put("length", serverPakSize);
                adPakInfo.put("ad", ad);
                
                if( adListener != null ) {
                    adListener.onAdLoaded( adPakInfo );
                }
            }
            
        } else {
            // main pak not exists
            
            if( adListener != null ) {
                adListener.onAdError( 200 );
            }
            
            // main pak Download
            if ( AdlibPlatform.getInstance().adConfig.isWifiOnly() && !AdlibPlatform.getInstance().isWifiConnected( manager.context) ) {
                return;
            }
            
            new ImageDownloader().download( url, path );
        }
        
	}

    /**
     * Takes the file name up to its first underscore, or up to .pak when there is no underscore
     * past position 0. For example, abc_main.pak gives abc, and abc.pak gives abc. A name with
     * neither yields an empty string, because the failed substring call is caught.
     */
    private static String getPakName (String url) {
    	
    	String key = "";
        try {
            String fileName = url.substring(url.lastIndexOf("/")+1);
            
            if( fileName.indexOf("_") > 0 ) {
                key = fileName.substring(0, fileName.indexOf("_"));
            } else {
                key = fileName.substring(0, (fileName.indexOf(".pak")));
            }

        } catch (Exception e) { }
        
        return key;
    }
    
    /**
     * Takes the file name after its first underscore, or the whole file name otherwise. For
     * example, abc_main.pak gives main.pak, and abc.pak gives abc.pak.
     */
    private static String getPakSuffix (String url) {
        
        String key = "";
        try {
            key = url.substring(url.lastIndexOf("/")+1);
            
            if( key.indexOf("_") > 0 ) {
                key = key.substring( key.indexOf("_")+1 );
            }
            
        } catch (Exception e) {}
        
        return key;
    }
    

	
	/**
	 * Places both parts under basePath/banner for product 1 or basePath/inters for product 2. For
	 * example, .../abc_main.pak with product 1 gives basePath/banner/abc/main.pak. An empty or ..
	 * part yields an empty path, which parseContents reports as 200.
	 */
	private static String buildLocalPath ( String url, int prodType ) {		

		String pakName = getPakName ( url );
		String pakSuffix = getPakSuffix ( url );

        String filePath = "";
	    
		try {
            String savingPath = "";
            
            if ( prodType == 1 ){
                savingPath  = GappingPaths.basePath + "/banner";
            } else if( prodType == 2 ){
                savingPath  = GappingPaths.basePath + "/inters";
            }

	        if ( pakName != null && !pakName.equals("") && !pakName.equals("..")
	                && pakSuffix != null && !pakSuffix.equals("") && !pakSuffix.equals("..") ){
	            filePath = savingPath + "/" + pakName + "/" + pakSuffix;
	        }
		} catch  ( Exception e ) { }    
		
		return filePath;
		
	}
	
	/**
	 * Downloads the engine when it is missing, or when its size differs from a positive configured
	 * length. Nothing happens if both 3D modes are 0, or if Wi-Fi-only mode is on without Wi-Fi.
	 * Errors are only logged.
	 */
	public final void checkEngineUpdate () {
	    
	    try {
            
            AdConfig adConfig = AdlibPlatform.getInstance().adConfig;
            
            LogUtil.getInstance().debug( getClass(), "setGappingSource - engine path ::: " + adConfig.getEnginePath() );
            LogUtil.getInstance().debug( getClass(), "setGappingSource - engine version ::: " + adConfig.getEngineVersion() );
            LogUtil.getInstance().debug( getClass(), "setGappingSource - engine length ::: " + adConfig.getEngineLength() );
            
            if( adConfig.getBanner3dMode() == 0 && adConfig.getInters3dMode() == 0 ) {
                LogUtil.getInstance().warn( getClass(), "The 3D advertising of Adlib is disable!" );
                
                return;
            }
            
            if ( AdlibPlatform.getInstance().adConfig.isWifiOnly() && !AdlibPlatform.getInstance().isWifiConnected( context) ) {
                return;
            }
            
            File engine = new File( adConfig.getEnginePath() );
            boolean isEngineExist = engine.exists();
            
            if( isEngineExist ) {
                
                long engineLength = engine.length();
                long serverLength = adConfig.getEngineLength();
                
                if( serverLength > 0 && engineLength != serverLength ) {
                    // size different, redownload
                    
                    new ImageDownloader().downloadEngine();
                }
                
            } else {
                // engine not exists, download
                
                new ImageDownloader().downloadEngine();
            }
            
        } catch (Exception e) {
            LogUtil.getInstance().exception( getClass(), e );
        }
	     
	}
	
	/**
	 * Returns the part after the last slash, or the whole string when there is no slash; a null
	 * argument yields an empty string.
	 */
	public static String getFileName(String pathUrl) {
		
		String filename = "";
		
		try {
		    filename = pathUrl.substring(pathUrl.lastIndexOf("/")+1,pathUrl.length());
		} catch (Exception e) { }
		
		return filename;
		
	}
	

	/**
	 * Parses the characters after the first four of the file name's part before its first dot. For
	 * example, .../page12.png gives 12; any parse failure returns 0.
	 */
	public static int parseIndex(String filepath) {
		
		int index = 0;
		
		try {
			String filename = filepath.substring(filepath.lastIndexOf("/")+1);
			String num = filename.substring(0, filename.indexOf("."));
			index = Integer.parseInt(num.substring(4));
		} catch (Exception e) {
			
		}

		return index;
	}
	
	/**
	 * Deletes every entry of dirPath except the one named exceptFile. A missing or non-directory
	 * path does nothing, and File.delete leaves non-empty subdirectories in place.
	 */
	public final void deleteOtherFiles( String dirPath, String exceptFile ) {

	    try {
    	    File deletedDir = new File( dirPath );
    	    File[] list = deletedDir.listFiles();
    	    
    	    if( list == null )
    	    	return;
    	    
    	    for( int i = 0; i < list.length; i++ ) {
    	        File file = list[i];
    	        
    	        if( !file.getName().equals( exceptFile ) ) {
    	        	file.delete();
    	        }
    	    }
	    } catch  ( Exception e ) {
	    	LogUtil.getInstance().exception( getClass(), e );
	    }
	    
	}	
	

	/**
	 * Replaces the entry for key with a fresh one stamped now. A positive interval is stored as
	 * intervalSec; zero or a negative value leaves the default. For status 300 the retry index
	 * steps up from the previous entry's and wraps to 0 after the last NETWORK_INTERVAL slot, so
	 * three slots give 0, 1, 2, 0. Other statuses do not carry it over.
	 */
	final void putEntry(String key, int status, int interval) {

		try {
			CacheEntry cacheEntry = new CacheEntry();
			cacheEntry.useServerInterval = false;
			cacheEntry.status = status;
			cacheEntry.extra = null;			
			cacheEntry.time = new Date();

			if (interval > 0)
				cacheEntry.intervalSec = interval;

			if (status == 300) {
				CacheEntry oldEntry = cacheEntries.get(key);

				if (oldEntry != null) {
					if (oldEntry.retryIndex < NetworkConfig.NETWORK_INTERVAL.length - 1) {
						cacheEntry.retryIndex = oldEntry.retryIndex + 1;
					} else {
						cacheEntry.retryIndex = 0;
					}
				}

			}

			cacheEntries.put(key, cacheEntry);

		} catch (Exception e) {

		}

	}
	
	/**
	 * Wipes all Gapping resources on the first call, when no date is stored yet (0), and again
	 * whenever a week or more has passed since the stored date, resetting that date to now each
	 * time. The preference key must stay exactly as written for saved dates to be found.
	 */
	public static void deleteStaleResources ( Context context ) {
	    
	    long curTime = new Date().getTime();
	    long resourceDeleteDate = AdlibPlatform.getInstance().getDefaultLong ( context, "3D_resouce_delete_date" );

	    if ( resourceDeleteDate == 0 ) {
	        AdlibPlatform.getInstance().saveDefaultLong ( context, "3D_resouce_delete_date", curTime );

	        GappingPaths.reset();
            GappingPaths.deleteAll ( context );
	    } else {
	        long interval = curTime - resourceDeleteDate;
	        
	        // one week in milliseconds
	        if ( interval >= DateUtils.WEEK_IN_MILLIS ) {
	            // update date
	            AdlibPlatform.getInstance().saveDefaultLong ( context, "3D_resouce_delete_date", curTime );

	            GappingPaths.reset();
	            GappingPaths.deleteAll ( context );
	        }
	    }
	}
}
