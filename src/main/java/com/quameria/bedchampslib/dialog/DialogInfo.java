package com.quameria.bedchampslib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quameria.bedchampslib.App;
import com.quameria.bedchampslib.ISharedPreferencesItems;
import com.quameria.bedchampslib.R;

/**
 * Help message dialog with an OK button and an optional checkbox that stays hidden until
 * setCheckbox is called.
 */
public class DialogInfo extends Dialog implements View.OnClickListener , ISharedPreferencesItems {

	private TextView tvHelpMessage;
	private Button buttonOk;
	private CheckBox checkbox;
	private boolean isCheck=false;
	private Context context = null;

	public DialogInfo(Context context) {
		super(context, R.style.MyDialog);
		this.context = context;
		setContentView(R.layout.dialog_info);
		buildView();
	}
	
	private void buildView(){
		tvHelpMessage = (TextView) findViewById(R.id.TextViewMessage);
		// The font is loaded from assets each time a dialog is built. A missing asset makes
		// construction fail.
		Typeface typeFace = Typeface.createFromAsset(context.getAssets(),App.DEFAULT_FONT_LIGHT);
		tvHelpMessage.setTypeface(typeFace);
		
		buttonOk = (Button) findViewById(R.id.ButtonOK);
		buttonOk.setOnClickListener(this);
		
		checkbox = (CheckBox) findViewById(R.id.CheckboxDialogInfo);
		// INVISIBLE rather than GONE, so the checkbox keeps its place in the layout while hidden.
		checkbox.setVisibility(View.INVISIBLE);	
		checkbox.setTypeface(typeFace);
	}
	
	@Override
	public void onClick(View view) {
		// check if the buttonOk was clicked
		if (view.getId() == R.id.ButtonOK) {
			dismiss();
		}
	}
		
	public void setMessage(int resId){
		tvHelpMessage.setText(resId);
	}
	
	
	/**
	 * get the value of the checkbox
	 * @return true if it was checked, false elsewise
	 */
	public boolean isChecked(){
		// This reads the checkbox even while it is hidden, and it is false unless setCheckbox set
		// it.
		return checkbox.isChecked();
	}

	/**
	 * make the checkbox visible
	 * @param resId the resource id for the checkbox message
	 * @param isChecked the initial state of the checkbox
	 */
	public void setCheckbox(int resId, boolean isChecked){
		checkbox.setText(resId);		
		checkbox.setChecked(isChecked);		
		checkbox.setVisibility(View.VISIBLE);
	}


}
