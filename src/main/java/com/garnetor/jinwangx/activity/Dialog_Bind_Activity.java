/*
 * Offers a choice of how to bind an account. Both bind options set the global Common.IS_BIND flag,
 * so binding can happen after the next successful login, as the toasts tell the user. Binding to
 * an existing account closes this screen so the user can log in. Binding to a new account opens
 * Register and leaves this screen open. Cancel closes the screen without setting the flag.
 */
package com.garnetor.jinwangx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garnetor.jinwangx.R;
import com.garnetor.jinwangx.common.Common;
import com.garnetor.jinwangx.util.UIUtil;

public class Dialog_Bind_Activity extends Activity{
	
	
	private Button btnBindOld;
	private Button btnBindNew;
	private Button btnCancel;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_bind);
		initView();
		
	}

	private void initView() {
		btnBindOld = (Button)findViewById(R.id.dialog_bind_btnBindOld);
		btnBindOld.setOnClickListener(viewClick);
		btnBindNew = (Button)findViewById(R.id.dialog_bind_btnBindNew);
		btnBindNew.setOnClickListener(viewClick);
		btnCancel = (Button)findViewById(R.id.dialog_bind_btnCancel);
		btnCancel.setOnClickListener(viewClick);
		
	}
	


	View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_bind_btnBindOld:
				// The flag is set before finish so it is already true when the login completes.
				Common.IS_BIND=true;
				UIUtil.toastShow(Dialog_Bind_Activity.this, "请直接登录原有账号，登陆成功后将会自动绑定");
				finish();
				break;
			case R.id.dialog_bind_btnBindNew:
				Common.IS_BIND=true;
				UIUtil.toastShow(Dialog_Bind_Activity.this, "请注册一个账号，登陆成功后将会自动绑定");
				Intent intent =new Intent(Dialog_Bind_Activity.this, Register.class);
				startActivity(intent);
				break;
			case R.id.dialog_bind_btnCancel:
				
				finish();
				break;
			default:
				break;
			}
		}
	};

}
