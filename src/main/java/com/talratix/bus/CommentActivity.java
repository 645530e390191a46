/*
 * Screen for submitting a comment or a question about the item whose id arrives in the "id" extra.
 * onCreate sets the title and the input hint from the "need_back" extra, fills in text from
 * "content", and prepares a progress dialog. The publish button posts aid, content and an empty
 * nickname to the commitComment service, and pubHandle closes the dialog and reacts to the
 * returned status.
 */
package com.talratix.bus;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.PhoneUtils;
import com.talratix.http.HttpService;
import com.talratix.http.HttpServiceHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommentActivity extends HeaderActivity {

	static String TITLE = "我有话说";

	String deviceId = null;
	EditText contentEditText;
	TextView titleTextView;
	Button pubButton;
	
	int newsId;
	boolean needback;

	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_setContentView(R.layout.comment);
		Intent intent = this.getIntent();
		// need_back switches the screen to question mode, which changes both the header title and
		// the input hint below.
		needback = intent.getBooleanExtra("need_back",false);
		if (needback) {
			addHeader("问题内容");
		}else{
			addHeader(TITLE);
		}
		overridePendingTransition(R.anim.activity_open_enter, 0);
		deviceId = "";
		// The device id stays empty unless phone-state permission is already granted; no
		// permission is requested here.
		if (ActivityCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
			deviceId = PhoneUtils.getIMEI();
		}
		// A missing id defaults to 0, and that value is sent as aid unchanged.
		newsId = intent.getIntExtra("id", 0);

		pubButton = findViewById(R.id.pub_button);
		contentEditText = findViewById(R.id.comment_content);
		if (needback) {
			contentEditText.setHint("输入您要提的问题内容");
		}else{
			contentEditText.setHint("我来说几句");
		}
		
		String content = getIntent().getStringExtra("content");
		if (content != null && !content.equals("")) {
			contentEditText.setText(content);
			// The cursor goes after the filled-in text so typing continues from its end.
			contentEditText.setSelection(content.length());
		}

		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(false);

		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back closes the dialog but returns false, so the key is not consumed; the
				// request is not cancelled, and its response can still arrive.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					progressDialog.dismiss();
				}
				return false;
			}
		});
		progressDialog.setMessage("通讯中，请稍候...");

		pubButton.setOnClickListener(pubListener);
	}

	private View.OnClickListener pubListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			String content = contentEditText.getText().toString();
			// Empty text shows a toast and sends nothing; text made only of spaces is not rejected
			// and is sent.
			if (!content.equals("") && content != null) {
				progressDialog.show();

				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("aid", Integer.toString(newsId));
				paramMap.put("content", content);
				paramMap.put("nickName", "");

				HttpService.getInstance().callService("Data/commitComment/",
						paramMap, pubHandle, 10);
			}
			else{
				Toast.makeText(CommentActivity.this, "请输入内容" , Toast.LENGTH_SHORT).show();
			}
		}
	};

	private HttpServiceHandler pubHandle = new HttpServiceHandler() {
		protected void init() {
			setContext(CommentActivity.this);
		}

		@Override
		protected boolean handlerJSONResponse(JSONObject response) {
			progressDialog.dismiss();
			String status = response.optString("status");
			// Status "1" returns RESULT_OK with the launching intent, so the caller gets back the
			// extras it passed, and then the screen closes. "2" means duplicate content and
			// anything else means failure; both keep the screen open so the text can be edited.
			if (status.equals("1")) {
				Toast.makeText(CommentActivity.this, "提交成功",
						Toast.LENGTH_SHORT).show();

				CommentActivity.this.setResult(RESULT_OK, getIntent());
				
				finish();

			} else if(status.equals("2")){
				Toast.makeText(CommentActivity.this, "发表内容重复",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(CommentActivity.this, "提交失败",
						Toast.LENGTH_SHORT).show();
			}

			return true;
		}

		@Override
		public void onHttpServiceError(Exception e) {
			// The dialog is closed after the base class handles the error, so the user can press
			// publish again.
			super.onHttpServiceError(e);
			progressDialog.dismiss();
		}

	};
}
