/*
 * Starts a Gapping ad request. The constructor records the caller's Context on the shared
 * GappingManager. loadAd then checks the listener, approval, the chosen endpoint and the
 * downloaded engine file, and hands an options JSONObject to GappingManager.httpConnection. Every
 * failure found here is reported through adListener.onAdError with a numeric code rather than
 * thrown, so adListener must be set before loadAd is called.
 */
package com.rentanix.adlib.gapping;

import android.content.Context;
import android.util.Log;

import com.rentanix.adlib.AdlibConfig;
import com.rentanix.adlib.platform.AdlibPlatform;
import com.rentanix.adlib.util.LogUtil;

import java.io.File;

import org.json.JSONObject;

public final class GappingAdLoader {

	/**
	 * Receives every result of loadAd; when it is null, loadAd only logs.
	 */
	public AdListener adListener ;
	/**
	 * Sent as the key parameter. If it is left null, JSONObject.put drops the mediaKey entry,
	 * httpConnection's getString then throws, and the listener receives error 100.
	 */
	public String mediaKey = null;
	// 광고형태 리얼(0), 데모(1)
    public int adType = 0;
    /**
     * When true, the request carries house=Y.
     */
    public boolean isHouseAd = false;

	
	/**
	 * @brief 생성자
	 * @param context	부모 액티비티 객체
	 */
	public GappingAdLoader(Context context) {
		this ( context, (byte)0 );
	}

	/**
	 * @brief 생성자
	 * @param context	부모 액티비티 객체	
	 * @param b			(예비)
	 */
	private GappingAdLoader(Context context, byte b) {

		// A null context only logs, and the shared manager keeps whatever context it had before.
		if (context == null) {
			Log.e("ADLIB_SDK", "Context cannot be null.");
			return;
		}

		this.mediaKey = null;

		GappingManager.getInstance().context = context;

	}

	

	/**
	 * @brief 광고 로드하기
	 * 
	 * @param prodType
	 *            광고구분 (배너/전면) 을 결정한다.
	 * 
	 */
	public final void loadAd ( int prodType) {
	    
		if( adListener == null ) {
			Log.e ( "ADLIB_SDK", "You must set ad listener before loading an ad." );
			return;
		}

	    if ( !AdlibConfig.getInstance().approved  ) {
            adListener.onAdError( 502 );
	        
            return;
	    }

		try {

			String targetUrl = AdlibPlatform.getInstance().adConfig.getGappingUrl();
			
            // Any adType other than 0 or 1 keeps the real URL read above.
            switch( adType ) {
                case 0 :
                    targetUrl = AdlibPlatform.getInstance().adConfig.getGappingUrl();
                    break;
                case 1 :
                    targetUrl = AdlibPlatform.getInstance().adConfig.getGappingDemoUrl();
                    break;
            }
	        

			if (targetUrl == null || targetUrl.equals("")) {
				
				adListener.onAdError(0);
				
				return;
			}

			JSONObject options = new JSONObject();
	        options.put ( "adListener", adListener );
	        /**
	         * @brief	경로 - 광고 갱신 WebService 주소값
	         */   
	        options.put ( "url", targetUrl );
	        
	        /**
	         * @brief	mediaKey - 매체 Key
	         */   
	        options.put ( "mediaKey", mediaKey );
	        
	    	/**
	    	 * @brief	제품코드 전면(2), 배너(1)
	    	 */				
	        options.put ( "prod", prodType );
	        
	    	/**
	    	 * @brief	디바이스 타입
	    	 */				
	        options.put ( "type", 4 );
	        
	    	/**
	    	 * @brief	광고형태 리얼(0), 데모(1)
	    	 */				
	        if( adType == 1 )
	        	options.put ( "isDemo", true );
	        
	    	/**
	    	 * @brief	1회 Request 로 Response 받는 광고 컨텐츠(수량)
	    	 */				
	        options.put ( "count", 1 );
	        
            options.put ( "isHouseAd", isHouseAd );
	        
            LogUtil.getInstance().debug( getClass(), "isInitializedConfig() : " + AdlibPlatform.getInstance().configLoaded );
			// Needs both the loaded config and a device id; without them the listener gets 300 and
			// no network call is made.
			if(  AdlibPlatform.getInstance().configLoaded && AdlibPlatform.getInstance().udid != null ) {//init 성공한 후
	
			    String enginePath = AdlibPlatform.getInstance().adConfig.getEnginePath();
			    int engineVersion = AdlibPlatform.getInstance().adConfig.getEngineVersion();
			    
			    LogUtil.getInstance().debug( getClass(), "enginePath : " + enginePath + ", engineVersion : " + engineVersion );			   
			    // The request goes out only when a non-zero engine version is configured and the
			    // engine file is already on disk; otherwise the result is 500.
			    if( engineVersion != 0 && enginePath != null  ) { 
			        
			        boolean engineExists = new File ( enginePath ).exists();
			        
			        if( engineExists ) {
			            GappingManager.getInstance().httpConnection( options );    
			        } else {
			            adListener.onAdError( 500 );
			            
			            LogUtil.getInstance().debug( getClass(), "Not Exist Engine" );
			        }
			            
			    } else {
			        // 실패 처리
			        
		            adListener.onAdError( 500 );
			    }
			    
	        }else{
	        	
	        	adListener.onAdError ( 300 );
			}
			
			
		} catch  ( Exception e ) {
			// 예기치 못한 오류
			adListener.onAdError(400);
			
			LogUtil.getInstance().exception( getClass(), e );
            
		}
		
	}
}
