/*
 * Lets the user set a new Wi-Fi password on the recorder device. Input from two fields must match,
 * be exactly eight characters and contain only digits. The password is then sent as an HTTP PUT on
 * a background AsyncTask. The result is judged by whether the phone's Wi-Fi is still connected
 * afterwards.
 */
package com.drarono.lecargemproj;

import com.drarono.lecargemproj.constants.RecorderConfig;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.drarono.lecargemproj.tools.HttpdConnect;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WifiPasswordSetActivity extends Activity{
	private Context mContext;
	private EditText pwd;
	private EditText confirm_pwd;
	/**
	 * The endpoint is built from RecorderConfig.IP on port 8888; strAPICmd repeats its path for
	 * HttpdConnect.
	 */
	private String urlWifips = "http://" + RecorderConfig.IP + ":8888/Wifi/Password";
	private String key = "password";
	/**
	 * Set by setPassword just before the task starts, and read by doInBackground on the worker
	 * thread.
	 */
	private String value = null;
	private String strAPICmd = "Wifi/Password";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifipasswordset);
		
		mContext = getApplicationContext();
		findViews();
	
	}
    private void findViews() {
        pwd = (EditText)findViewById(R.id.new_pass_text);
        confirm_pwd = (EditText)findViewById(R.id.new_pass_confirm);
    }
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.wifipass_back_icon:
			finish();
			break;
		case R.id.wifipass_complete_btn:
            String pwd_one = pwd.getText().toString();
            String pwd_confirm = confirm_pwd.getText().toString();
            
            // Checks run in order: empty or mismatched input, then length, then digits only. For
            // example, "1234567a" passes the first two but fails the pattern, and the same length
            // toast is shown.
            if (TextUtils.isEmpty(pwd_one) || TextUtils.isEmpty(pwd_confirm) 
                    || !pwd_one.equals(pwd_confirm)) {
                Toast.makeText(mContext, R.string.pwd_check_tips, Toast.LENGTH_SHORT).show();
            } else if (pwd_one.length()!=8) {
                Toast.makeText(mContext, R.string.pwd_eight, Toast.LENGTH_SHORT).show();  
            } else {
                if (pwd_one.equals(pwd_confirm) && pwd_one.length() == 8) {
                    Pattern p = Pattern.compile("[0-9]*");
                    Matcher m = p.matcher(pwd_one);
                    if (!m.matches()) {
                        Toast.makeText(mContext, R.string.pwd_eight, Toast.LENGTH_SHORT).show(); 
                        // This break leaves the switch, so setPassword is not reached for
                        // non-numeric input.
                        break;
                    }
                }
                setPassword(pwd_one);
            }
			
			break;
		}
	}
	
    private void setPassword(String password) {
        value = password;
        new HttpAsyncTask().execute(urlWifips, strAPICmd);
    }
    
	private class HttpAsyncTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... urls) {
	        publishProgress(0);
			HttpdConnect httpdCon = new HttpdConnect(strAPICmd);
			// Sends "password" with the new value as a PUT to urls[0]. The response string only
			// reaches onPostExecute for logging.
			return httpdCon.getHtmlByPUT(urls[0], key, value);
		}
		
        @Override
        protected void onPreExecute() {}
        
        @Override
        protected void onProgressUpdate(Integer... progress) {}
		
        @Override
        protected void onPostExecute(String result) {
            Log.d("wifipwd", "onPostExecute,result is : " + result);
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // A dropped Wi-Fi connection is shown as success and a still-connected one as failure.
            // The HTTP response is not used in the check.
            if (!wifiNetworkInfo.isConnected()) {
                Toast.makeText(mContext, R.string.modify_wifi_sucess, Toast.LENGTH_SHORT)
                                                                          .show();
            } else {
                Toast.makeText(mContext, R.string.modify_wifi_fail, Toast.LENGTH_SHORT)
                      .show();
            }
        }
        @Override
        protected void onCancelled() {}
	}
}
