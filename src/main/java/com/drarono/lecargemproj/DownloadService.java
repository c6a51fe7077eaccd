/*
 * Runs as a started Android service that fetches file listings from the device at
 * RecorderConfig.IP on port 8888 and saves up to three files per category to local storage. The
 * work is a chain. onStart requests the locked-video listing, and each worker thread posts one
 * result code to myHandler, whose handleMessage starts the picture listing, then the shot listing,
 * and then each download in turn. The three name lists and a set of boolean flags are shared
 * between the worker threads and the handler, and they record which listing, category and position
 * is in progress. The chain ends with stopSelf when no files remain or on a network or download
 * failure.
 */
package com.drarono.lecargemproj;

import com.drarono.lecargemproj.constants.RecorderConfig;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.drarono.lecargemproj.constants.FileConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadService extends Service
{
    private final String TAG = "DownloadService";
    /**
     * The listing endpoints are built from RecorderConfig.IP when the instance is constructed.
     * getUrlConnection tells them apart only by the last path segment, so the suffixes SortedLock,
     * SortedPic and SortedShot must stay as they are.
     */
    private String urlSortLock = "http://" + RecorderConfig.IP + ":8888/FileList/SortedLock";
    private String urlSortPic = "http://" + RecorderConfig.IP + ":8888/FileList/SortedPic";
    private String urlShort = "http://" + RecorderConfig.IP + ":8888/FileList/SortedShot";
    /**
     * This is the download base. getdownLoadUrl appends a slash and the file name, so fetching
     * a.jpg requests .../File/Download/a.jpg.
     */
    private String downloadUrl = "http://" + RecorderConfig.IP + ":8888/File/Download";
    /**
     * Locked and shot videos are both written under lockVideoPath, and pictures under
     * localPicturePath. File names are appended directly, so each root path is expected to end
     * with a separator, or isInsideFolder rejects every name.
     */
    private String lockVideoPath = FileConfig.StorageDir.SD_VIDEO_ROOT_PATH;
    private String localPicturePath = FileConfig.StorageDir.SD_PIC_ROOT_PATH;
    /**
     * These are the message codes posted to myHandler, and they only need to differ from one
     * another. NOFILE also reports a failed listing. NETERROR and DOWNLOADFAIL carry a String in
     * msg.obj.
     */
    private final int NOFILE = 567;
    private final int OBTAINLOCKNAME = 568;
    private final int OBTAINSHOTNAME = 569;
    private final int OBTAINPICTURENAME = 570;
    private final int FILEEXIST = 571;
    private final int NETERROR = 572;
    private final int DOWNLOADOK = 573;
    private final int DOWNLOADFAIL = 574;
    /**
     * Holds the name being downloaded. It is set in handleMessage before each downloadFiles call
     * and read on the worker thread, and it does not change again until that worker's result
     * message is handled.
     */
    private String fileName;
    /**
     * Holds the names from the latest listings. Locked videos and pictures are capped at three
     * when filled. Shot videos are not capped, but only positions 0 to 2 are ever fetched. A
     * listing that fails before reaching its parsing branch leaves the old list, which starts
     * empty.
     */
    private ArrayList<String> allLockedVideo = new ArrayList<String>();
    private ArrayList<String> allPicture = new ArrayList<String>();
    private ArrayList<String> allShotVideo = new ArrayList<String>();
    /**
     * Marks the category being downloaded. Once downloads begin, each transition clears the
     * previous category flag, so at most one is true, and FILEEXIST and DOWNLOADOK test them in
     * the order locked, picture, shot.
     */
    private boolean downloadLockVideo;
    private boolean downloadPicture;
    private boolean downloadShotVideo;
    /**
     * Marks the position within the current category: first, second and third mean list indexes 0,
     * 1 and 2. Moving to a new category leaves or sets downloadFirst true, so that category's
     * index 0 counts as its first.
     */
    private boolean downloadFirst;
    private boolean downloadSecond;
    private boolean downloadThird;
    /**
     * Marks which listing request is in flight. NOFILE uses these flags to decide whether to fetch
     * the next listing or to start downloading.
     */
    private boolean obtainLockVideoName;
    private boolean obtainPictureName;
    private boolean obtainShotVideoName;

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    /**
     * Each start request marks the locked-video listing as in flight and fetches it, which begins
     * the message chain in myHandler.
     */
    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
        Log.d("zyw","service start...");
        obtainLockVideoName = true;
        getNames(urlSortLock);
    }

    /**
     * Returns null, so clients cannot bind. The service lives only while started and ends itself
     * with stopSelf.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Runs getUrlConnection on a new thread so the network call stays off the handler's thread.
     * The outcome comes back only as a message to myHandler.
     */
    private void getNames(final String url) {
        new Thread(){
            @Override
            public void run() {
                getUrlConnection(url);
            }
        }.start();
    }

    /**
     * Starts one download of the current fileName on a new thread, with isVideo choosing the
     * folder. The flags the handler sets right after this call are in place before the result is
     * handled, because the result goes to the same handler and is processed after the current
     * message returns.
     */
    private void downloadFiles(final String url,final boolean isVideo){
        Log.d(TAG,"download file : "+fileName);
        new Thread(){
            @Override
            public void run() {
                getdownLoadUrl(url,isVideo);
            }
        }.start();
    }

    /**
     * Fetches one listing and turns it into names. The reply must be a JSON object with Code -1
     * for no files, or Code 0 with a Data array, and the URL suffix picks the list to fill. For
     * the three listing URLs, each outcome posts one message, except a Code other than -1 or 0,
     * which posts none and leaves the chain waiting.
     */
    public void getUrlConnection(String requestUrl) {
        Log.d(TAG,"getHtmlByGet,_url is " + requestUrl);
        HttpURLConnection connection = null;
        try {
            URL url = new URL(requestUrl);
            connection = (HttpURLConnection) url.openConnection();
            // Only a read timeout is set: 30000 ms means up to 30 seconds of waiting for data.
            connection.setReadTimeout(30000);
            connection.setRequestMethod("GET");
            connection.connect();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));

            // Only the first line is read, so a reply spread over several lines fails to parse and
            // ends in the catch as NOFILE.
            String jsonString = reader.readLine();

            Log.d(TAG,"reader" + reader.toString());
            reader.close();

            JSONObject jsonObj = new JSONObject(jsonString);
            if (jsonObj.getString("Code").toString().equals("-1")) {
                Log.d(TAG,"return..");
                myHandler.obtainMessage(NOFILE).sendToTarget();
                return;
            }
            else if(jsonObj.getString("Code").equals("0")) {
                JSONArray jsArray = jsonObj.getJSONArray("Data");
                Log.d(TAG,"jsArray is " + jsArray);
                Log.d(TAG, "jsArray size is : " + jsArray.length());
                // An empty Data array counts as no files, so the chain moves on just as it does
                // for Code -1.
                if (jsArray.length() == 0) {
                    myHandler.obtainMessage(NOFILE).sendToTarget();
                    return;
                }
                if (requestUrl.endsWith("SortedLock")) {
                    allLockedVideo = new ArrayList<String>();
                    // Only the first element of Data is read, and its List holds the entries with
                    // their names.
                    JSONObject jo = (JSONObject) jsArray.opt(0);
                    Log.d(TAG,"jo is " + jo.toString());
                    JSONArray singleArray = jo.getJSONArray("List");
                    // The value is discarded, but the call throws if the entry has no date key.
                    // That sends the whole listing to the catch, which posts NOFILE.
                    jo.getString("date");
                    for (int j = 0; j < singleArray.length(); j++) {
                        JSONObject jsonA = singleArray.getJSONObject(j);
                        String name = jsonA.getString("Name");
                        allLockedVideo.add(name);
                        // Stops after three names, so a List of five keeps only its first three,
                        // matching the handler's positions 0 to 2.
                        if (allLockedVideo.size() == 3) {
                            break;
                        }
                    }
                    Log.d(TAG, "lock video size is : " + allLockedVideo.size());
                    myHandler.obtainMessage(OBTAINLOCKNAME).sendToTarget();
                } else if (requestUrl.endsWith("SortedPic")) {
                    JSONObject jo = (JSONObject) jsArray.opt(0);
                    Log.d(TAG,"jo is " + jo.toString());
                    JSONArray singleArray = jo.getJSONArray("List");
                    jo.getString("date");
                    allPicture = new ArrayList<String>();

                    for (int j = 0; j < singleArray.length(); j++) {
                        JSONObject jsonA = singleArray.getJSONObject(j);
                        String name = jsonA.getString("Name");
                        // Keeps only entries whose Lock is 1, and the three-name cap counts kept
                        // entries only. For example, entries with Lock values 0,1,1,0,1 keep the
                        // second, third and fifth. A missing Lock key throws and the listing
                        // becomes NOFILE.
                        int lockStatus = jsonA.getInt("Lock");
                        if (lockStatus == 1) {
                            allPicture.add(name);
                        }
                        if (allPicture.size() == 3) {
                            break;
                        }
                    }
                    Log.d(TAG, "picture size is : " + allPicture.size());
                    myHandler.obtainMessage(OBTAINPICTURENAME).sendToTarget();
                } else if (requestUrl.endsWith("SortedShot")) {
                    // Unlike the other two branches, the shot list has no cap, and an empty List
                    // is reported as NOFILE. The locked and picture branches post their OBTAIN
                    // code even when no name was kept.
                    allShotVideo = new ArrayList<String>();
                    JSONObject jo = (JSONObject) jsArray.opt(0);
                    Log.d(TAG,"jo is " + jo.toString());
                    JSONArray singleArray = jo.getJSONArray("List");
                    Log.d(TAG,"singleArray.length() is : "+singleArray.length());
                    if (singleArray.length() == 0) {
                        myHandler.obtainMessage(NOFILE).sendToTarget();
                        return;
                    }
                    jo.getString("date");
                    for (int j = 0; j < singleArray.length(); j++) {
                        JSONObject jsonA = singleArray.getJSONObject(j);
                        String name = jsonA.getString("Name");
                        allShotVideo.add(name);
                    }
                    Log.d(TAG, "shot video  size is : " + allShotVideo.size());
                    myHandler.obtainMessage(OBTAINSHOTNAME).sendToTarget();
                }
            }
        } catch (Exception e) {
            // Any failure here, such as a connect error, a timeout, bad JSON or a missing key, is
            // reported as NOFILE, so the chain skips this listing instead of stopping.
            e.printStackTrace();
            myHandler.obtainMessage(NOFILE).sendToTarget();
        } finally {
            // Runs on every exit path, including the early NOFILE returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Downloads fileName and posts one result: NETERROR for a non-200 reply, FILEEXIST if the
     * local file already exists, DOWNLOADOK after a full copy, or DOWNLOADFAIL with the exception
     * text. With a null fileName it posts nothing.
     */
    private void getdownLoadUrl(String urlStr,boolean isVideo){
        if(fileName!=null){
            InputStream input = null;
            OutputStream output = null;
            File partFile = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(urlStr + "/" + fileName);
                Log.d(TAG,"url is " + url.toString());
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                Log.d(TAG,"connection.getResponseCode() = "+connection.getResponseCode());
                // Any status other than 200, including a redirect, counts as a network error, and
                // the handler then stops the service.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    String result =    "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                    myHandler.obtainMessage(NETERROR,result).sendToTarget();
                    return;
                }

                // May be -1 when the server sends no length. The value is only logged and never
                // limits the copy.
                int fileLength = connection.getContentLength();
                Log.d(TAG,"file length is " + fileLength);
                input = connection.getInputStream();
                String newFileName;
                File f;
                // Shot videos also pass isVideo true, so they land in the same folder as locked
                // videos.
                if(isVideo){
                    newFileName = lockVideoPath + fileName;
                    f = new File(lockVideoPath);
                }else{
                    newFileName = localPicturePath + fileName;
                    f = new File(localPicturePath);
                }
                Log.d(TAG,"file is : "+f.getName());
                Log.d(TAG,"new filename is "+newFileName);
                // The mkdirs result is not checked. If the folder cannot be created, opening the
                // output stream throws and the result is DOWNLOADFAIL.
                if(!f.exists()){
                    f.mkdirs();
                }

                File file = new File(newFileName);
                // Rejects names that resolve outside the target folder, such as ones with ..
                // segments. The IOException is caught below and reported as DOWNLOADFAIL.
                if (!isInsideFolder(f, file)) {
                    throw new IOException("Invalid file name: " + fileName);
                }
                // An existing file is never overwritten or compared by size. It is reported as
                // FILEEXIST, which the handler treats like a finished download.
                if (file.exists()) {
                    myHandler.obtainMessage(FILEEXIST).sendToTarget();
                } else {
                    // partFile marks a file being written. If anything throws before it is
                    // cleared, the finally block deletes the partly written file.
                    partFile = file;
                    output = new FileOutputStream(newFileName);
                    byte data[] = new byte[4096];
                    long downloadSize = 0;
                    int count;
                    // Copies in 4096-byte chunks until the stream ends. downloadSize is only
                    // logged.
                    while ((count = input.read(data)) != -1) {
                        downloadSize += count;
                        output.write(data, 0, count);
                    }
                    Log.d(TAG,"download size is : " + downloadSize);
                    output.flush();
                    output.close();
                    input.close();
                    // Cleared only after both streams are closed, so a complete file is kept.
                    partFile = null;
                    myHandler.obtainMessage(DOWNLOADOK).sendToTarget();
                }
            } catch (Exception e) {
                e.printStackTrace();
                String result = e.toString();
                myHandler.obtainMessage(DOWNLOADFAIL,result).sendToTarget();
            } finally {
                // On the success path the streams are already closed, and closing them again has
                // no effect. A failure to close is ignored.
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                }
                catch (IOException e) {
                    e.toString();
                }
                // Removes the incomplete file after a failure during the copy, or when the output
                // stream could not be opened.
                if (partFile != null) {
                    partFile.delete();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    /**
     * Compares canonical paths, which resolve . and .. segments and symbolic links. The trailing
     * separator stops a sibling with the same prefix from passing. For folder /sd/pic the prefix
     * is /sd/pic/, so /sd/pic/a.jpg passes while /sd/pics/a.jpg and /sd/a.jpg fail. The folder
     * itself also fails, because its path lacks the separator.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * Created on the thread that constructs the service, so messages from all worker threads are
     * handled there one at a time, and every flag and list change happens on that thread.
     */
    Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG,"msg.what is : "+ msg.what);
            switch (msg.what){
                // NOFILE comes only from the listing step, and its effect depends on which listing
                // was in flight. The locked and picture stages move to the next listing. The shot
                // stage starts downloading from the locked or picture list, or stops when both are
                // empty.
                case NOFILE:
                    if(obtainLockVideoName){
                        obtainLockVideoName = false;
                        obtainPictureName = true;
                        getNames(urlSortPic);
                    }else if(obtainPictureName){
                        obtainPictureName = false;
                        obtainShotVideoName = true;
                        getNames(urlShort);
                    }else if(obtainShotVideoName){
                        // In this path the list flag is set as in OBTAINSHOTNAME, so a later
                        // FILEEXIST or DOWNLOADOK advances the chain.
                        if(allLockedVideo != null && allLockedVideo.size()>0){
                            fileName = allLockedVideo.get(0);
                            downloadLockVideo = true;
                            downloadFirst = true;
                            downloadFiles(downloadUrl,true);
                        }else if(allPicture != null && allPicture.size() > 0){
                            fileName = allPicture.get(0);
                            downloadPicture = true;
                            downloadFirst = true;
                            downloadFiles(downloadUrl,false);
                        }
                        else{
                            stopSelf();
                        }
                    }
                    break;
                // A successful listing moves on exactly as NOFILE does in these two stages. The
                // lists are only used once the shot listing has returned.
                case OBTAINLOCKNAME:
                    obtainLockVideoName = false;
                    obtainPictureName = true;
                    getNames(urlSortPic);
                    break;
                case OBTAINPICTURENAME:
                    obtainPictureName = false;
                    obtainShotVideoName = true;
                    getNames(urlShort);
                    break;
                // This case assumes the lock and picture lists were both created. If a listing
                // failed, its list stays empty.
                case OBTAINSHOTNAME:
                    // Picks the first non-empty list in the order locked, picture, shot, and
                    // starts at its index 0. allShotVideo is never empty here, because an empty
                    // shot List posts NOFILE instead, so one branch always starts a download.
                    if(allLockedVideo.size() > 0){
                        fileName = allLockedVideo.get(0);
                        downloadFiles(downloadUrl,true);
                        downloadLockVideo = true;
                        downloadFirst = true;
                    }else if(allPicture.size() > 0){
                        fileName = allPicture.get(0);
                        downloadFiles(downloadUrl,false);
                        downloadPicture = true;
                        downloadFirst = true;
                    }else if(allShotVideo.size() > 0){
                        fileName = allShotVideo.get(0);
                        downloadFiles(downloadUrl,true);
                        downloadShotVideo = true;
                        downloadFirst = true;
                    }
                    break;
                // FILEEXIST and DOWNLOADOK run the same steps, so a file already on disk advances
                // the chain like a finished one. Each step takes the next position in the current
                // category or moves to index 0 of the next non-empty category, and stops when
                // nothing remains. For example, with two locked names, one picture and no shots,
                // the order is lock 0, lock 1, then picture 0 because the size is not 3, then
                // stopSelf.
                case FILEEXIST:
                    if(downloadLockVideo){
                        if(downloadFirst){
                            if(allLockedVideo.size() > 1){
                                fileName = allLockedVideo.get(1);
                                downloadFirst = false;
                                downloadSecond = true;
                                downloadFiles(downloadUrl,true);
                            }else if(allPicture.size() > 0){
                                downloadLockVideo = false;
                                downloadPicture = true;
                                fileName = allPicture.get(0);
                                downloadFiles(downloadUrl,false);
                            }
                            else if(allShotVideo.size() > 0){
                                downloadLockVideo = false;
                                downloadPicture = false;
                                downloadShotVideo = true;
                                fileName = allShotVideo.get(0);
                                downloadFiles(downloadUrl,true);
                            }
                            else{
                                stopSelf();
                            }
                        }else if(downloadSecond){
                            // The locked and picture lists hold at most three names, so a size of
                            // 3 is the only case that has an index 2.
                            if (allLockedVideo.size() == 3) {
                                fileName = allLockedVideo.get(2);
                                downloadSecond = false;
                                downloadThird = true;
                                downloadFiles(downloadUrl,true);
                            }else if(allPicture.size() > 0){
                                downloadLockVideo = false;
                                downloadPicture = true;
                                fileName = allPicture.get(0);
                                downloadFirst = true;
                                downloadSecond = false;
                                downloadFiles(downloadUrl,false);
                            }else if(allShotVideo.size() > 0){
                                downloadLockVideo = false;
                                downloadPicture = false;
                                downloadShotVideo = true;
                                fileName = allShotVideo.get(0);
                                downloadFirst = true;
                                downloadSecond = false;
                                downloadFiles(downloadUrl,true);
                            }
                            else{
                                stopSelf();
                            }
                        }else if(downloadThird){
                            if(allPicture.size() > 0){
                                downloadLockVideo = false;
                                downloadPicture = true;
                                fileName = allPicture.get(0);
                                downloadFirst = true;
                                downloadThird = false;
                                downloadFiles(downloadUrl,false);
                            }else if(allShotVideo.size() > 0){
                                downloadLockVideo = false;
                                downloadPicture = false;
                                downloadShotVideo = true;
                                fileName = allShotVideo.get(0);
                                downloadFirst = true;
                                downloadThird = false;
                                downloadFiles(downloadUrl,true);
                            }
                            else{
                                stopSelf();
                            }
                        }
                    }else if(downloadPicture){
                        if(downloadFirst){
                            if(allPicture.size() > 1){
                                fileName = allPicture.get(1);
                                downloadFirst = false;
                                downloadSecond = true;
                                downloadFiles(downloadUrl,false);
                            } else if(allShotVideo.size() > 0){
                                downloadPicture = false;
                                downloadShotVideo = true;
                                fileName = allShotVideo.get(0);
                                downloadFiles(downloadUrl,true);
                            }
                            else{
                                stopSelf();
                            }
                        }else if(downloadSecond){
                            if (allPicture.size() == 3) {
                                fileName = allPicture.get(2);
                                downloadSecond = false;
                                downloadThird = true;
                                downloadFiles(downloadUrl,false);
                            }else if(allShotVideo.size() > 0){
                                downloadLockVideo = false;
                                downloadPicture = false;
                                downloadShotVideo = true;
                                fileName = allShotVideo.get(0);
                                downloadFirst = true;
                                downloadSecond = false;
                                downloadFiles(downloadUrl,true);
                            }
                            else{
                                stopSelf();
                            }
                        }else if(downloadThird){
                            if(allShotVideo.size() > 0){
                                downloadLockVideo = false;
                                downloadPicture = false;
                                downloadShotVideo = true;
                                fileName = allShotVideo.get(0);
                                downloadFirst = true;
                                downloadThird = false;
                                downloadFiles(downloadUrl,true);
                            }
                            else{
                                stopSelf();
                            }
                        }
                    }else if(downloadShotVideo){
                        // Shot videos are the last category, so when they run out the service
                        // stops.
                        if(downloadFirst){
                            if(allShotVideo.size() > 1){
                                downloadFirst = false;
                                downloadSecond = true;
                                fileName = allShotVideo.get(1);
                                downloadFiles(downloadUrl,true);
                            }else{
                                stopSelf();
                            }
                        }else if(downloadSecond){
                            // Uses a size above 2 rather than equal to 3 because the shot list is
                            // not capped, and anything past index 2 is never fetched.
                            if(allShotVideo.size() > 2){
                                downloadSecond = false;
                                downloadThird = true;
                                fileName = allShotVideo.get(2);
                                downloadFiles(downloadUrl,true);
                            }else{
                                stopSelf();
                            }
                        }else if(downloadThird){
                            stopSelf();
                        }
                    }
                    break;
                // A non-200 reply stops the whole service, and the remaining names in every list
                // are not attempted.
                case NETERROR:
                    Log.d(TAG,"download "+fileName+" encounter net error...");
                    String error  = (String) msg.obj;
                    Log.d(TAG,"error message is : "+error);
                    stopSelf();
                    break;
                // These are the same steps as FILEEXIST above, and both cases need to stay alike
                // so that an existing file and a new download advance the chain the same way.
                case DOWNLOADOK:
                    if(downloadLockVideo){
                        if(downloadFirst){
                            if(allLockedVideo.size() > 1){
                                fileName = allLockedVideo.get(1);
                                downloadFirst = false;
                                downloadSecond = true;
                                downloadFiles(downloadUrl,true);
                            }else if(allPicture.size() > 0){
                                downloadLockVideo = false;
                                downloadPicture = true;
                                fileName = allPicture.get(0);
                                downloadFiles(downloadUrl,false);
                            }
                            else if(allShotVideo.size() > 0){
                                downloadLockVideo = false;
                                downloadPicture = false;
                                downloadShotVideo = true;
                                fileName = allShotVideo.get(0);
                                downloadFiles(downloadUrl,true);
                            }
                            else{
                                stopSelf();
                            }
                        }else if(downloadSecond){
                            if (allLockedVideo.size() == 3) {
                                fileName = allLockedVideo.get(2);
                                downloadSecond = false;
                                downloadThird = true;
                                downloadFiles(downloadUrl,true);
                            }else if(allPicture.size() > 0){
                                downloadLockVideo = false;
                                downloadPicture = true;
                                fileName = allPicture.get(0);
                                downloadFirst = true;
                                downloadSecond = false;
                                downloadFiles(downloadUrl,false);
                            }else if(allShotVideo.size() > 0){
                                downloadLockVideo = false;
                                downloadPicture = false;
                                downloadShotVideo = true;
                                fileName = allShotVideo.get(0);
                                downloadFirst = true;
                                downloadSecond = false;
                                downloadFiles(downloadUrl,true);
                            }
                            else{
                                stopSelf();
                            }
                        }else if(downloadThird){
                            if(allPicture.size() > 0){
                                downloadLockVideo = false;
                                downloadPicture = true;
                                fileName = allPicture.get(0);
                                downloadFirst = true;
                                downloadThird = false;
                                downloadFiles(downloadUrl,false);
                            }
                            else if(allShotVideo.size() > 0){
                                downloadLockVideo = false;
                                downloadPicture = false;
                                downloadShotVideo = true;
                                fileName = allShotVideo.get(0);
                                downloadFirst = true;
                                downloadThird = false;
                                downloadFiles(downloadUrl,true);
                            }
                            else{
                                stopSelf();
                            }
                        }
                    }else if(downloadPicture){
                        if(downloadFirst){
                            if(allPicture.size() > 1){
                                fileName = allPicture.get(1);
                                downloadFirst = false;
                                downloadSecond = true;
                                downloadFiles(downloadUrl,false);
                            }else if(allShotVideo.size() > 0){
                                downloadPicture = false;
                                downloadShotVideo = true;
                                fileName = allShotVideo.get(0);
                                downloadFiles(downloadUrl,true);
                            }
                            else{
                                stopSelf();
                            }
                        }else if(downloadSecond){
                            if (allPicture.size() == 3) {
                                fileName = allPicture.get(2);
                                downloadSecond = false;
                                downloadThird = true;
                                downloadFiles(downloadUrl,false);
                            }else if(allShotVideo.size() > 0){
                                downloadLockVideo = false;
                                downloadPicture = false;
                                downloadShotVideo = true;
                                fileName = allShotVideo.get(0);
                                downloadFirst = true;
                                downloadSecond = false;
                                downloadFiles(downloadUrl,true);
                            }
                            else{
                                stopSelf();
                            }
                        }else if(downloadThird){
                            if(allShotVideo.size() > 0){
                                downloadLockVideo = false;
                                downloadPicture = false;
                                downloadShotVideo = true;
                                fileName = allShotVideo.get(0);
                                downloadFirst = true;
                                downloadThird = false;
                                downloadFiles(downloadUrl,true);
                            }
                            else{
                                stopSelf();
                            }
                        }
                    }else if(downloadShotVideo){//shot video
                        if(downloadFirst){
                            if(allShotVideo.size() > 1){
                                downloadFirst = false;
                                downloadSecond = true;
                                fileName = allShotVideo.get(1);
                                downloadFiles(downloadUrl,true);
                            }else{
                                stopSelf();
                            }
                        }else if(downloadSecond){
                            if(allShotVideo.size() > 2){
                                downloadSecond = false;
                                downloadThird = true;
                                fileName = allShotVideo.get(2);
                                downloadFiles(downloadUrl,true);
                            }else{
                                stopSelf();
                            }
                        }else if(downloadThird){
                            stopSelf();
                        }
                    }
                    break;
                // Any exception during a download, including a rejected file name, ends the
                // service. msg.obj holds the exception's text.
                case DOWNLOADFAIL:
                    String result  = (String) msg.obj;
                    Log.d(TAG,"download "+fileName+" fail ,error is : "+result);
                    stopSelf();
                    break;
                default:
                    break;
            }
            // Handler's own handleMessage does nothing, so this call does not affect the chain.
            super.handleMessage(msg);
        }
    };
}
