/*
 * Download error that carries an int code along with its message. buildMessage turns codes 1 to 9
 * into fixed text and any other code into "Unknown error", and getCode hands the code back to
 * whoever catches it.
 */
package com.beltevel.myradio.pelvolio.download.model;

public class DownloadException extends Exception {
	private static final long serialVersionUID = -3804737584048978515L;
	
    /**
     * Defaults to 256, which buildMessage maps to "Unknown error"; every constructor assigns it
     * again anyway.
     */
    private int mCode = 256;
    
    public DownloadException() {
		super(buildMessage(256));
		mCode = 256;
    }
      
    
    public DownloadException(int code) {
    	super(buildMessage(code));
        mCode = code;
    }
    
    /**
     * Keeps the caller's text as the message but still records code 256, so getCode cannot tell it
     * apart from the no-argument form.
     */
    public DownloadException(String detailMessage) {
        super(detailMessage);
        mCode = 256;
    }
    
    /**
     * Example: code 3 yields "The network is not available", while code 0 or 256 falls through to
     * the default text.
     */
    private static String buildMessage(int type) {
    	String message;
    	switch(type)
    	{
    	case 2:
    		message = "The Context is null or not valid!";
    		break;
    	case 6:
    		message = "Network connection error while downloading";
    		break;
    	case 3:
    		message = "The network is not available";
    		break;
    	case 7:
    		message = "Network read error while downloading";
    		break;
    	case 8:
    		message = "Network resource not found";
    		break;
    	case 9:
    		message = "The sdcard don't have enough space";
    		break;
    	case 5:
    		message = "The sdcard is not available";
    		break;
    	case 1:
    		message = "The URL is null or not valid!";
    		break;
    	case 4:
    		message = "The wifi is not available";
    		break;
    	default:
    		message = "Unknown error";
    		break;
    	}
    	return message;
    }

   public int getCode() {
       return mCode;
   }
 
   
}
