/*
 * Sends HTTP requests to a server and turns each one-line JSON reply into a display string, and
 * moves files between the server and a local directory. The GET, POST, PUT and DELETE helpers
 * share one pattern: open a connection with a five-second read timeout, read the first line of the
 * body, parse it as JSON, and report its "Code" field. Any exception becomes a string starting
 * with an error prefix instead of being thrown. The command name given to the constructor switches
 * on extra reply handling in the GET and DELETE helpers. The download and upload methods resolve
 * file names against rootFile first, and downloads report progress through a Handler.
 */
package com.drarono.lecargemproj.tools;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpdConnect {

	public static final String TAG = "zyw";
	/**
	 * Command name checked with startsWith: "FileList" selects the file-list formatting in
	 * getHtmlByGet, and "DeleteFile" adds the success text in getHtmlByDelete; a null value makes
	 * those checks throw, which their catch blocks turn into error strings.
	 */
	private String mCmdAPI = null;
	/**
	 * Local directory that DownloadFile writes into and UploadFile reads from; every file name is
	 * checked against it by resolveInRoot.
	 */
	private String rootFile = "/sdcard/Hipad";
	
	public HttpdConnect(String API){
		mCmdAPI = API;
	}
	// Execute a HTTP Get request
	public String getHtmlByGet(String _url) {
		String result = null;
		Log.d(TAG, "getHtmlByGet,_url is "+_url);
		HttpURLConnection connection = null;
		try {
			URL url = new URL(_url);
			// Connect
			connection = (HttpURLConnection) url.openConnection();
			connection.setReadTimeout(5000);
			connection.setRequestMethod("GET");
			connection.connect();
			
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),"UTF-8"));  //防止中文乱码
            // Only the first line of the body is parsed, so the server must send the whole JSON
            // object on a single line.
            String lines = reader.readLine();
            Log.d(TAG,"reader"+reader.toString());
            reader.close();
            
            JSONObject josonobj = new JSONObject(lines);
            // getString throws when "Code" is missing, and the catch then returns the "-2," error
            // string instead of a partial result.
            result = " josonobj: "+java.net.URLDecoder.decode(josonobj.toString(),"UTF-8")+"\r\nResult="+josonobj.getString("Code");
            if(mCmdAPI.startsWith("FileList"))
            {
            	//获取目录下文件列表
            	if(josonobj.getString("Code").toString().equals("-1")){
            		result = "No New File!";
            		return result;
            	}
            	else
            	{
            		if(josonobj.getString("Code").equals("0")){
                		String message = "0,";
                		JSONArray temp = josonobj.getJSONArray("Data");
                		// Each entry is URL-decoded and ends with a newline, so Data ["a%20b","c"]
                		// gives "0,a b\nc\n"; an empty array leaves just "0,".
                		for ( int i = 0; i <temp.length(); i++)
                			message = message + URLDecoder.decode(temp.getString(i),"UTF-8")+"\n";
                			
                		
                		result = message;
                	}
                	else{
                		result = URLDecoder.decode(josonobj.toString(),"UTF-8");
                	}
            	}
            }
		}
		catch (Exception e) {
			// GET failures start with "-2,", while the other request helpers use "-1,".
			result = "-2,"+ e.toString();
			Log.e(TAG, result);
		} finally {
			if (connection != null) {
				
				connection.disconnect();
			}
		}

		Log.d(TAG,"getHtmlByGet result is : "+result);
		return result;
	}
	
	// Execute a HTTP post request
	public String getHtmlByPost(String _url) {
		String result = null;
		Log.d(TAG,"getHtmlByPost,_url is "+_url);
		HttpURLConnection connection = null;
		try {
			URL url = new URL(_url);
			// Connect
			connection = (HttpURLConnection) url.openConnection();
			connection.setReadTimeout(5000);
			connection.setRequestMethod("POST");
			connection.connect();
			
			
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),"UTF-8"));  //防止中文乱码
            String lines = reader.readLine();
            Log.d(TAG,"reader"+reader.toString());
            reader.close();
            
            JSONObject josonobj = new JSONObject(lines);
            // Unlike getHtmlByGet, the JSON text here is not URL-decoded before it goes into the
            // result.
            result = " josonobj: "+josonobj.toString()+"\r\nResult="+josonobj.getString("Code");
		}
		catch (Exception e) {
			result = "-1,"+ e.toString();
			Log.e(TAG, result);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		Log.d(TAG,"getHtmlByPost result is " + result);
		return result;
	}
	
	// Execute a HTTP put request
	public String getHtmlByPUT(String _url,String key,String value) {
		String result = null;
		
		// Connect
		Log.d(TAG,"gethtmlByput,_url is "+_url+";key is "+key+"; value is "+value);
        HttpURLConnection connection = null;
		try {
			
			// a "device/pin" key is sent as two query parameters
			if(key!=null)
			    if(key.equals("device/pin")){
			    	String [] k = key.split("/");
    				String [] v = value.split("/");
    				String v1 = "\"" + v[0] + "\"";
    				if(k.length >1 && v.length > 1){
    					_url = _url+"?"+k[0]+"="+v[0]+"&"+k[1]+"="+v[1];
    				}
    				
			    }else
			    	_url = _url+"?"+key+"="+value;
			    
			
			Log.d(TAG,"_url is " + _url);
			// Only spaces are percent-encoded; other reserved characters in the key or value pass
			// through unchanged.
			URL url = new URL(_url.replace(" ", "%20"));
			Log.d(TAG,"after modify url is " + url.toString());
			
			connection = (HttpURLConnection) url.openConnection();
			connection.setReadTimeout(5000);
			
			connection.setRequestMethod("PUT");
			// connect() is not called here; getInputStream opens the connection implicitly.
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),"UTF-8"));  //防止中文乱码
            String lines = reader.readLine();
            Log.d(TAG,"reader "+reader.toString());
            reader.close();
            
            JSONObject josonobj = new JSONObject(lines);
            result = " josonobj: "+josonobj.toString()+"\r\nResult="+josonobj.getString("Code");

		} catch (Exception e) {
			result = "-1,"+ e.toString();
			Log.e(TAG, result);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		Log.d(TAG,"getHtmlByPUT,result is : "+result);
		return result;
	}
	private String StringOf(int value){
		return null;	
	}
	
	// Resolves a file name below rootFile, or returns null if it points elsewhere
	private File resolveInRoot(String filename) {
		try {
			// Both paths are made canonical so that ".." segments and symbolic links are resolved
			// before the prefix comparison.
			File base = new File(rootFile).getCanonicalFile();
			File target = new File(base, filename).getCanonicalFile();
			// Adding the separator requires the target to lie strictly inside the root, so "../x"
			// resolves outside and gets null, and a sibling directory whose name merely starts
			// with the root's name is rejected too.
			if (target.getPath().startsWith(base.getPath() + File.separator)) {
				return target;
			}
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}
		return null;
	}
	
	// Execute a HTTP delete request
	public String getHtmlByDelete(String _url) {
		String result = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(_url);
			connection = (HttpURLConnection) url.openConnection();
			connection.setReadTimeout(5000);
			connection.setRequestMethod("DELETE");
			// Connect
			connection.connect();
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),"UTF-8"));  //防止中文乱码
            String lines = reader.readLine();
            Log.d(TAG,"reader"+reader.toString());
            reader.close();
            
            JSONObject josonobj = new JSONObject(lines);
            result = " josonobj: "+josonobj.toString()+"\r\nResult="+josonobj.getString("Code");
            // A Code of "0" under the "DeleteFile" command appends the success text; other codes
            // keep the plain JSON summary.
            if(mCmdAPI.startsWith("DeleteFile"))
            {
            	//删除APP SD卡目录的文件
            	if(josonobj.getString("Code").equals("0")){
            		
                    result = result+"\r\n Delete File successfully!";
        		}
        		
            }
            
		} catch (Exception e) {
			result = "-1,"+e.toString();
			Log.e(TAG, result);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		Log.d(TAG,"getHtmlByDelete,result is : "+result);
		return result;
	}
	
	public String getHtmlByPut(String _url) {
		String result = null;
		Log.d(TAG,"getHtmlByPut,url is "+_url);
		HttpURLConnection connection = null;
		try {
			URL url = new URL(_url);
			// Connect
			connection = (HttpURLConnection) url.openConnection();
			connection.setReadTimeout(5000);
			connection.setRequestMethod("PUT");
			connection.connect();
			
			
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),"UTF-8"));  //防止中文乱码
            String lines = reader.readLine();
            Log.d(TAG,"reader"+reader.toString());
            reader.close();
            
            JSONObject josonobj = new JSONObject(lines);
            result = " josonobj: "+josonobj.toString()+"\r\nResult ="+josonobj.getString("Code");
		}
		catch (Exception e) {
			result = "-1,"+ e.toString();
			Log.e(TAG, result);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		Log.d(TAG,"getHtmlByPut ,result is : " + result);
		return result;
	}

	public String DownloadFile(Handler mhandler,String urlStr,String filename) {
		String result = null;
		OutputStream output = null;
		InputStream input = null;
		HttpURLConnection connection = null;
		
		if(filename!=null){
			try {
				// The name is checked before any network access, so a name that resolves outside
				// rootFile never reaches the server.
				File target = resolveInRoot(filename);
				if (target == null) {
					result = "Invalid file name!";
					return result;
				}
				
				// The raw file name, not the resolved path, is appended to the server URL.
				URL url = new URL(urlStr+"/"+filename);  
				Log.d(TAG,"url is "+url.toString());
				connection = (HttpURLConnection) url.openConnection();
				
				// expect HTTP 200 OK, so we don't mistakenly save error report
	            // instead of the file
				connection.connect();
				
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
	            	result = "Server returned HTTP "+ connection.getResponseCode() + " " + connection.getResponseMessage();
	            	return result;
	            }
					
				int fileLength = connection.getContentLength();
				// An unknown length (-1) or a body under 100 bytes counts as "File is not found!";
				// this also keeps fileLength positive for the progress division below.
				if(fileLength<100){
					result="File is not found!";
					return result;
				}
					
				input = connection.getInputStream();
				
				File file = new File(rootFile);
				Log.d(TAG,"file is : "+file.getName());
				// mkdir creates only rootFile itself; a name with subdirectories needs those
				// directories to exist already, or FileOutputStream throws.
				if(!file.exists()){
					file.mkdir();
				}
				
				output = new FileOutputStream(target);
				 //输出文件的字节
				long total=0;
				byte [] data = new byte[4096];
				int count;
				while ((count = input.read(data)) != -1) {
					total=total+count;
					// Percent done so far: with fileLength 8192, the first 4096-byte read gives
					// 100*4096/8192 = 50.
					int Progress = (int) (100*total/fileLength);
					output.write(data, 0, count);
					// One message with what=100 is sent per chunk read, carrying the percent in
					// arg1, so the handler may get many updates with the same value.
					Message msg = mhandler.obtainMessage(100);
					msg.arg1 = Progress;
					mhandler.sendMessage(msg);
				}
				output.flush();
				output.close();
				input.close();
				result = "Download finish!";
				
			}catch(Exception e){
				e.printStackTrace();
				result = e.toString();
				
			}finally{
				// The streams may already be closed on success; closing them again does no harm,
				// but an IOException here replaces the result string.
				try {
					if (output != null)
						output.close();
					if (input != null) {
						
						input.close();
					}
				}catch(IOException e){
					result = e.toString();
				}
	            if (connection != null) {
	            	connection.disconnect();
	            }
				
			}
			
		}else{
			result = "Please input file name";
		}
		Log.d(TAG,"download result is : "+result);
		return result;
	}
	//上传文件
	public String UploadFile(Handler mhandler,String urlStr,String filename){
		
		String result = null;
		String end = "\r\n"; 
		String twoHyphens = "--"; 
		String boundary = "*****";		
		if(filename!=null){
			File file = resolveInRoot(filename);
			// Both a name that escapes rootFile and a missing file give the same "File is not
			// exist!" message.
			if(file == null || !file.exists())
			{
				result = "File is not exist!";
				return result;
			}
			try {
				FileInputStream fileInputStream = new FileInputStream(file);
				URL url = new URL(urlStr+"/"+filename);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();  
		        /* 允许Input、Output，不使用Cache */ 
		        con.setDoInput(true);  
		        con.setDoOutput(true);  
		        con.setUseCaches(false);  
		        /* 设置传送的method=POST */ 
		        con.setRequestMethod("POST");
		        /* setRequestProperty */ 
		        con.setRequestProperty("Connection", "Keep-Alive");  
		        // The header names the boundary without hyphens, while the body lines below add
		        // the "--" prefix, giving "--*****" between parts and "--*****--" at the end.
		        con.setRequestProperty("Content-Type",  
		                "multipart/form-data;boundary="+ boundary); 
		        /* 设置DataOutputStream */ 
		        DataOutputStream ds = new DataOutputStream(con.getOutputStream());
		        int bufferSize = 1024;  
		        byte[] buffer = new byte[bufferSize];
		                
		        // Multipart layout: boundary line, part headers, a blank line, the raw file bytes,
		        // a CRLF, then the closing boundary.
		        ds.writeBytes(twoHyphens + boundary + end); 
		        ds.writeBytes("Content-Disposition: form-data; " +  
		                "name=\"file\"; filename=\"" + filename + "\"" + end);
		        ds.writeBytes("Content-Type: application/octet-stream" + end); 
		        ds.writeBytes(end); 
		                
		        int length = -1;
		        while((length = fileInputStream.read(buffer))!=-1){
		          ds.write(buffer, 0, length); //将参数中的数据写入到输出流中。
		        }
		               fileInputStream.close(); 
		            ds.writeBytes(end); 
		              ds.writeBytes(twoHyphens + boundary + twoHyphens + end); 
		              ds.flush(); 
		            ds.close();
		            // For an HTTP error status, getInputStream throws, so the catch reports the
		            // exception instead of "Upload finish!".
		            InputStream is = con.getInputStream();
		            BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));  //防止中文乱码
		            // The first reply line is read and discarded; any successful status leads to
		            // "Upload finish!" whatever the body says.
		            reader.readLine();
		            result = "Upload finish!";
			}catch(Exception e){
				e.printStackTrace();
				// Exceptions here do not close fileInputStream or disconnect con, since this
				// method has no finally block.
				result = e.toString();
			}
		}else{
			result ="Please input file name";
		}
		Log.d(TAG,"UploadFile result is : "+result);
	  
		
		return result;
		
	}

}
