/*
 * Sends one JSON string by POST to DataRestore.server_address plus an API path and reduces the
 * reply to a single string. The constructor builds the URL. sendHttpURLConnectionPOST opens the
 * connection and starts a watchdog thread that shares the connecting flag. It then writes the
 * body, reads the whole reply and returns its userMessage, or "error" when the status is error or
 * anything throws.
 */
package com.syrorel.usleepcloud;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class HttpURLConnection_POST {

	/**
	 * Shared with the watchdog thread: true while a request runs, and cleared in finally so the
	 * watchdog loop ends.
	 */
	private Boolean connecting = true;
	Context mContext;
	private URL url;
	private String value;
	private String APIName = "";
	
	/**
	 * 傳送post資料到指定server, 此為單純傳送用
	 * @param mApiName API路徑, 接在server_address之後
	 * @param value 欲傳送的資料，格式為JSON
	 */
	public HttpURLConnection_POST(String mApiName, String value) {

			try {			
				// If the address does not form a URL, url stays null, the later openConnection
				// throws, and the send returns "error".
				url = new URL(DataRestore.server_address + mApiName);
				APIName = mApiName;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		this.value = value;
	}
	
/**
 * 呼叫此方法開啟http連線
 */
public String sendHttpURLConnectionPOST() {
	
        try {
        	final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            StringBuilder Data = new StringBuilder();
            
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestMethod("POST");
            // Zero timeouts mean waiting without limit, so the 10-second watchdog is the only
            // bound on a stalled request.
            conn.setConnectTimeout(0);
            conn.setReadTimeout(0);
            conn.setDoInput(true);         
            conn.setDoOutput(true);       
            conn.setUseCaches(false);
            
            connecting = true;
			
            // 10秒後仍在連線則強制中斷
            new Thread() {
				@Override
				public void run() {
					// After 10 seconds the thread calls disconnect every 200 ms until finally
					// clears connecting; a disconnect during the write or read makes that call
					// throw into the catch below. If the request ended sooner, the loop never
					// runs.
					try {
						sleep(10000);
						while (connecting) {
							conn.disconnect();
							sleep(200);
						}
					} 
					catch (Exception e) {}
				}
			}.start();
			
            OutputStream os = conn.getOutputStream();
            DataOutputStream writer = new DataOutputStream(os);
            // The body is encoded as UTF-8 to match the charset named in the Content-Type header.
            writer.write(value.getBytes("UTF-8"));
            writer.flush();
            writer.close();
            os.close();
           
            InputStream is = conn.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));            
            String line = null;           
            // Lines are joined with '\r' in place of the stripped line ends, which JSON treats as
            // whitespace between tokens.
            while((line = br.readLine()) != null) {
                Data.append(line);
                Data.append('\r');
            }
            br.close();
            
            // The reply must be a JSON object holding both status and userMessage; otherwise
            // getString throws and the method returns "error".
            JSONObject responseJSON = new JSONObject(Data.toString());
            String Status = responseJSON.getString("status");
            String Message = responseJSON.getString("userMessage");		            
            
            Log.i("jordanAPI", APIName + ":" + Status);
            Log.i("jordanAPI", APIName + ":" + Message);	
            
            if(Status.equals("error")){
            	
            	// Each error code only changes the log line; every branch turns the result into
            	// "error".
            	switch(Message){
            		case "1":
            			Log.i("jordanAPI", url+":Insert失敗");
            			Message = "error";	
            			break;
            		case "2":
            			Log.i("jordanAPI", url+":無此帳號");
            			Message = "error";	
            			break; 	
            		case "3":
            			Log.i("jordanAPI", url+":error3");
            			Message = "error";	
            			break;    					
            		case "0":
            			Log.i("jordanAPI", url+":有欄位為空值");      			
            			Message = "error";	
            			break;
            		default:
            			Log.i("jordanAPI", url+":default");
            			Message = "error";	
            }
            }            
            
            // For any status other than error, the server's userMessage is returned unchanged.
            return Message;
        } catch (Exception e) {
            e.printStackTrace();	
            Log.e("jordanAPI", url+":"+e.toString());	
            return "error";
            
        } finally {
        	// Runs on success and on failure alike, releasing the watchdog.
        	connecting = false;
        }
    }
}
