/*
 * Shows a champion's rank as text and image in a dialog. The constructor inflates dialog_score,
 * then looks up both views and gives the text the app's light font. After that, setRank can fill
 * them from any Champion.
 */
package com.quameria.bedchampslib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.TextView;

import com.quameria.bedchampslib.App;
import com.quameria.bedchampslib.Champion;
import com.quameria.bedchampslib.R;

public class DialogScore extends Dialog {

	private TextView tvRank;
	private ImageView imgRank;
	private Context context;

	public DialogScore(Context context) {
		super(context, R.style.MyDialog);
		this.context = context;
		setContentView(R.layout.dialog_score);
		buildView();
	}
	private void buildView(){
		// The font is loaded from the assets each time a dialog is built, using the path held in
		// App.DEFAULT_FONT_LIGHT.
		Typeface typeFace = Typeface.createFromAsset(context.getAssets(),App.DEFAULT_FONT_LIGHT);
		tvRank = (TextView) findViewById(R.id.TextViewRank);
		tvRank.setTypeface(typeFace);
		
		imgRank = (ImageView) findViewById(R.id.ImageRank);
	}
	
	/**
	 * show the rank text and image of the given champion
	 * @param champ the champion whose rank is shown
	 */
	public void setRank(Champion champ){
		// Both views are filled straight from the champion's getters, so calling setRank again
		// replaces the previous rank.
		tvRank.setText(champ.getRank());
		imgRank.setImageResource(champ.getRankImageBig());
	}
}
