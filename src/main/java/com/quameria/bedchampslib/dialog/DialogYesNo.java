/*
 * Asks a yes/no question in a dialog and reports the answer through a callback. The constructor
 * stores the title and message, inflates dialog_yes_no and fills the views. A caller then
 * registers an OnButtonClickListener, and each button passes true or false to it before the dialog
 * dismisses itself.
 */
package com.quameria.bedchampslib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quameria.bedchampslib.R;

public class DialogYesNo extends Dialog implements View.OnClickListener {

	private TextView tvMessage;
	private Button buttonYes;
	private Button buttonNo;
	private String title;
	private TextView tvTitle;
	private String message;
	private OnButtonClickListener listener;

	public void setOnButtonClickListener(OnButtonClickListener listener){
		this.listener = listener;
	}
	public DialogYesNo(Context context, String title, String message) {
		super(context, R.style.MyDialog);
		this.title = title;
		this.message = message;
		setContentView(R.layout.dialog_yes_no);
		buildView();		
	}

	private void buildView() {
		RelativeLayout titleContainer = (RelativeLayout) findViewById(R.id.DialogYesNoContainer);
		tvMessage = (TextView) findViewById(R.id.TextViewDialogMessage);
		tvMessage.setText(message);
		
		tvTitle = (TextView) findViewById(R.id.DialogYesNoTitle);
		tvTitle.setText(title);
		// An empty title hides the whole title container instead of showing a blank header; title
		// must be non-null because isEmpty is called on it.
		if (title.isEmpty()){
			titleContainer.setVisibility(View.GONE);
		}
		buttonYes = (Button) findViewById(R.id.ButtonYes);
		buttonYes.setOnClickListener(this);

		buttonNo = (Button) findViewById(R.id.ButtonNo);
		buttonNo.setOnClickListener(this);
		
		
	}
	
	public interface OnButtonClickListener {
		public void OnButtonClick(boolean isYes);
	}

	@Override
	public void onClick(View view) {
		// check if the yes or the no button was clicked
		if (view.getId() == R.id.ButtonYes) {
			// The listener is called without a null check, so setOnButtonClickListener must run
			// before the user can press a button.
			listener.OnButtonClick(true);
			this.dismiss();
		} else if (view.getId() == R.id.ButtonNo) {
			listener.OnButtonClick(false);
			this.dismiss();
		}
	}

}
