/*
 * Collects a feedback message and an optional contact, then posts them to the service's advice
 * endpoint. A text watcher shows how many of the 200 allowed characters are left and trims any
 * excess. The commit click checks for empty content, shows the spinner, sends the request through
 * the shared loader and hides the keyboard. MyResponseListener dismisses the spinner and toasts
 * the outcome, closing the screen on success.
 */
package com.drarono.lecargemproj;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drarono.lecargemproj.mode.JsonModelRequest;
import com.drarono.lecargemproj.mode.LeCarModelLoader;
import com.drarono.lecargemproj.result.Result;
import com.drarono.lecargemproj.tools.JsonParseUtil;
import com.drarono.lecargemproj.tools.ParametersUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FeedbackActivity extends Activity {
	private TextView textNumber;
	private TextView commit;
	private EditText editText;
	private EditText contactText;
	private Context mContext;
	private ProgressDialog progressDialog;
	private LeCarModelLoader loader;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_feedback);
		mContext = getApplicationContext();
		textNumber = (TextView) findViewById(R.id.text_number);
		commit = (TextView) findViewById(R.id.commit);
		editText = (EditText) findViewById(R.id.editText);
		contactText = (EditText) findViewById(R.id.context_leave);
		loader = LeCarModelLoader.getInstance(FeedbackActivity.this);
		setListenner();
		progressDialog = new ProgressDialog(this);		
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_bar));
		progressDialog.setMessage(getResources().getString(R.string.loading));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(true);
	}

	private void setListenner() {
		editText.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int editStart;
			private int editEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Keeps a reference to the text so afterTextChanged can compare its length with
				// the 200 limit.
				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int number = s.length();
				// Can show a negative count briefly, e.g. 205 characters shows -5 until
				// afterTextChanged trims the text.
				int showNumber = 200 - number;
				String textShow = String.valueOf(showNumber);
				textNumber.setText(textShow);
			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = editText.getSelectionStart();
				editEnd = editText.getSelectionEnd();
				// Deletes every character past the limit just before the cursor, so a paste that
				// overshoots is trimmed in one pass.
				if (temp.length() > 200) {
					Toast.makeText(
							FeedbackActivity.this,
							getResources().getString(R.string.text_too_long),
							Toast.LENGTH_SHORT).show();
					// Example: 205 characters with the cursor at 50 gives over 5 and from 45, so
					// characters 45 to 50 are removed and the cursor lands on 45. With the cursor
					// at 3, from clamps to 0 and the deleted range reaches past the cursor.
					int over = temp.length() - 200;
					int from = Math.max(0, editStart - over);
					s.delete(from, from + over);
					int tempSelection = from;
					// setText runs the watcher again, but the text now has 200 characters, so no
					// second trim happens and the counter shows 0.
					editText.setText(s);
					editText.setSelection(tempSelection);
				}
			}
		});

		commit.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = editText.getText().toString();
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(
							mContext,
							getResources().getString(R.string.feedback_input),
							Toast.LENGTH_SHORT).show();
				} else {

					String contact = contactText.getText().toString();
					showProgressDialog();
					feedbackContent(content, contact);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden after the request is queued, using the window token
					// of the focused view.
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
	}
	
	public void feedbackContent(String content,String contact) {
		Map<String,Object> map=ParametersUtil.getBaseParams();
		map.putAll(ParametersUtil.getBaseMobileInfoParams());
		map.put("Content", content);
		// An empty contact is left out of the body entirely rather than sent as an empty value.
		if(!TextUtils.isEmpty(contact)){
			map.put("ContactWay", contact);
		}
		JSONObject jsonObject = JsonParseUtil.buildJsonObject(map);
		loader.addRequest(Result.class, "https://api.carservice.example/OtherService.svc/Advice", jsonObject,
					new MyResponseListener());
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	public void showProgressDialog() {
		progressDialog.show();
	}
	public void dismissProgressDialog() {
		progressDialog.dismiss();
	}
	private final class MyResponseListener implements
			JsonModelRequest.ResponseListener<Result> {

		@Override
		public void onResponse(String uri, List<Result> data) {
			dismissProgressDialog();
			if(data == null || data.size() == 0)
				return;
			Result r = data.get(0);
			// Only a negative status counts as failure here; zero and above show the success
			// toast.
			if(r.getStatus() < 0){
				Toast.makeText(mContext,
						"意见反馈失败", Toast.LENGTH_SHORT)
						.show();
			}else{
				Toast.makeText(mContext,
						"意见反馈成功",
						Toast.LENGTH_SHORT).show();
				// Queues message 0 so the handler calls finish a second later, then finishes
				// straight away as well.
				handler.sendEmptyMessageDelayed(0, 1000);
				finish();
			}
		}

		@Override
		public void onErrorResponse() {
			dismissProgressDialog();
			Toast.makeText(mContext,
					"意见反馈失败",
					Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity; message
	 * 0 is the only one it acts on.
	 */
	private final Handler handler =new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			
			case 0:
				finish();
				break;
			}
			
		}
	}; 
}
