/*
 * Runs one video upload as a chain of three server requests: createVideo gets an upload URL,
 * uploadVideo sends the local file there, and commitVideo finishes the task. Each step's handler
 * starts the next step with the same VideoObject, so a task moves from create to upload to commit.
 * Along the way its status and byte progress are set on that VideoObject and posted on the default
 * EventBus: 2 when the task starts, 3 after a good commit, 1 on any failure. A task leaves
 * taskArray when it commits, fails or is cancelled.
 */
package com.drarono.lecargemproj.upload;

import android.content.Context;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.drarono.lecargemproj.control.UploadVideoController;
import com.drarono.lecargemproj.mode.BaseJsonModel;
import com.drarono.lecargemproj.mode.CreateVideo;
import com.drarono.lecargemproj.mode.VideoObject;

import de.greenrobot.event.EventBus;

import java.io.FileNotFoundException;

import org.apache.http.Header;

public class UploadManger {
    private final static String TAG = UploadManger.class.getSimpleName();
    private Context context;
    private EventBus controlBus;
    private VideoObject mVideoObject;
    private UploadVideoController mVideoController;
    /**
     * Holds tasks in flight by id; mVideoObject and id name the latest task, and each handler
     * below keeps the task that its request belongs to.
     */
    private SparseArray<VideoObject> taskArray;
    private int id;
    private Gson gson;
    /**
     * The stored context is passed to every controller call, including the ones made from handlers
     * long after addNewUpload returns.
     */
    public UploadManger(Context context){
        this.context=context;
        controlBus = EventBus.getDefault();
        mVideoController=UploadVideoController.getInstance();
        gson=new Gson();
        taskArray=new SparseArray<VideoObject>();
    }

    /**
     * A new call replaces mVideoObject and id even when the size check refuses the task; handlers
     * still running go on with their own task.
     */
    public void addNewUpload(VideoObject videoObject){
        mVideoObject = videoObject;
        id=videoObject.getId();
        // With 0 or 1 tasks held the new one is accepted, so at most two are tracked at once; a
        // third is dropped and no event is posted for it. Re-adding an id that is already held
        // replaces that entry without growing the array.
        if (taskArray.size()<=1){
            taskArray.put(id,videoObject);
            // The status is posted before the create request is sent, so listeners see the task
            // start even if that request fails at once.
            mVideoObject.setStatus(2);
            controlBus.post(mVideoObject);
            mVideoController.createVideo(context,videoObject,new CreateVideoHandler(videoObject));
        }
    }

    /**
     * Cancels every upload request in flight; a cancelled request calls no handler, so its task
     * leaves taskArray here.
     */
    public void cancel(boolean bool){
        mVideoController.cancel(context,bool);
        taskArray.clear();
    }
    /**
     * Marks the task failed, tells listeners, and frees its slot in taskArray so addNewUpload can
     * accept another task.
     */
    private void handlErr(VideoObject videoObject,String error){
        videoObject.setStatus(1);
        controlBus.post(videoObject);
        taskArray.remove(videoObject.getId());
    }

    /**
     * Success test for the create and commit steps: HTTP 200, a parsed body, and a code of 0 in
     * it. For example, status 200 with code 5 counts as a failure.
     */
    private boolean checkResult(int statusCode,BaseJsonModel model)
    {
        return ((statusCode == 200) && (model != null)&&(model.getCode()==0));
    }


    /**
     * Handles the file transfer; unlike the other two steps it judges success by the body's status
     * being 1 rather than by its code being 0.
     */
    private class UploadVideoHandler extends BaseJsonHttpResponseHandler<BaseJsonModel>{
        private final VideoObject mVideoObject;

        UploadVideoHandler(VideoObject videoObject){
            mVideoObject=videoObject;
        }

        @Override
        public void onStart() {
            super.onStart();
            mVideoObject.setStatus(2);
        }

        @Override
        public void onProgress(int bytesWritten, int totalSize) {
            super.onProgress(bytesWritten, totalSize);
            // Every progress callback posts the same VideoObject again, so listeners read the
            // latest byte counts from it.
            mVideoObject.setProgress((int) bytesWritten);
            mVideoObject.setTotalSize((int) totalSize);
            controlBus.post(mVideoObject);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseJsonModel response) {
            if ((statusCode == 200) && (response != null)&&(response.getStatus()==1)){
                // The commit is sent only after the file transfer is accepted, and it reuses the
                // same task object.
                mVideoController.commitVideo(context,mVideoObject,new CommitHandler(mVideoObject));
            }else{
                handlErr(mVideoObject,"返回状态值错误");
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseJsonModel errorResponse) {
            handlErr(mVideoObject,rawJsonData);
        }

        /**
         * Success and failure bodies both go through Gson here, so errorResponse in onFailure has
         * the same model type.
         */
        @Override
        protected BaseJsonModel parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
            return gson.fromJson(rawJsonData,BaseJsonModel.class);
        }
    }

    /**
     * First step: the server's reply supplies the upload URL, token and video id that later steps
     * read from the VideoObject.
     */
    private class CreateVideoHandler extends BaseJsonHttpResponseHandler<CreateVideo>{
        private final VideoObject mVideoObject;

        CreateVideoHandler(VideoObject videoObject){
            mVideoObject=videoObject;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, CreateVideo response) {
            // data is read before the check so that a null response does not throw here;
            // checkResult then rejects that response.
            CreateVideo.CreateVideoJson data = response != null ? response.getData() : null;
            if (checkResult(statusCode,response)){
                mVideoObject.setUploadUrl(data.getUploadurl());
                mVideoObject.setUploadToken(data.getToken());
                mVideoObject.setVideoId(data.getVideoId());

                try {
                    // A missing local file shows up as FileNotFoundException and ends the task
                    // like any other error.
                    mVideoController.uploadVideo(context,mVideoObject.getLocalPath(),response.getData().getUploadurl(),  new UploadVideoHandler(mVideoObject));
                } catch (FileNotFoundException e) {
                    handlErr(mVideoObject,e.toString());
                }
            }else
            {
                handlErr(mVideoObject,"返回状态值错误");
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CreateVideo errorResponse) {
            handlErr(mVideoObject,rawJsonData);
        }

        @Override
        protected CreateVideo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
            return gson.fromJson(rawJsonData,CreateVideo.class);
        }
    }

    /**
     * Last step: on success the task gets status 3, is posted to listeners and is removed from
     * taskArray.
     */
    private class CommitHandler extends BaseJsonHttpResponseHandler<BaseJsonModel>
    {
        private final VideoObject mVideoObject;

        CommitHandler(VideoObject videoObject){
            mVideoObject=videoObject;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseJsonModel response) {
            if (checkResult(statusCode,response)){
                mVideoObject.setStatus(3);
                controlBus.post(mVideoObject);
                taskArray.remove(mVideoObject.getId());
            }else
            {
                handlErr(mVideoObject,"返回状态值错误");
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseJsonModel errorResponse) {
            handlErr(mVideoObject,rawJsonData);
        }

        @Override
        protected BaseJsonModel parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
            return gson.fromJson(rawJsonData,BaseJsonModel.class);
        }
    }

    private void logVideoInfo(VideoObject videoObject)
    {
        String description=videoObject.getDescription();
        int categoryId = videoObject.getCategoryId();
        String tag = videoObject.getTag();
        int uploadType=videoObject.getUploadType();
        int videoId=videoObject.getVideoId();
        String uploadToken = videoObject.getUploadToken();
        int status=videoObject.getStatus();
        String localPath = videoObject.getLocalPath();
        String uploadUrl = videoObject.getUploadUrl();
        String thumbPath=videoObject.getThumbPath();
        int duration = videoObject.getDuration();
        int progress = videoObject.getProgress();
        int totalSize = videoObject.getTotalSize();
        long time = videoObject.getTime();
        String userId = videoObject.getUserId();
        int id=videoObject.getId();

    }
}
