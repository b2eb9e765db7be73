/*
 * Lists the stored sleep sessions, loaded through SessionDAO in an order picked from a spinner.
 * Clicking a row opens SessionDetailActivity with that session's id. When the list is empty, the
 * ListView is hidden and a "no records" text is shown instead. Picking a spinner entry reloads the
 * sessions in that order and then calls onRestart to rebind the list.
 */
package com.quameria.bedchampslib.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quameria.bedchampslib.R;
import com.quameria.bedchampslib.Session;
import com.quameria.bedchampslib.SessionDAO;

import java.util.List;

/**
 * Session list activity presents history of sleep session with every session element shown by @SessionListAdapter
 * Clicking on the list element brings up @SessionDetailActivity with session detail information
 *
 */
public class SessionListActivity  extends BaseActivity {
	private Spinner spinnerOrderBy;
	private List<Session> sessions;
	private SessionListAdapter adapter;
	private ListView listView;
	private TextView tvNoRecords;
	/**
	 * Extra key shared with SessionDetailActivity, which reads the session id under it.
	 */
	public static final String SESSION_HISTORY_LIST_ITEM = "item";
	/**
	 * Order index used for the first load; later loads pass the spinner position as the order.
	 */
	private static final int DEFAULT_DATA_ORDER = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.session_list);
		
		buildView();
 	}
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// update adapter if session list changed
		if(!sessions.isEmpty()){
			tvNoRecords.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			adapter = new SessionListAdapter(this, R.layout.session_list_item, sessions);				
			listView.setAdapter(adapter);
		}
		else{
			listView.setVisibility(View.GONE);
			tvNoRecords.setVisibility(View.VISIBLE);
		}
	}
	
	private void buildView(){
		// loading history sessions data structure 
		loadData(DEFAULT_DATA_ORDER);
			
		listView = (ListView)findViewById(R.id.ListViewSession); 
		// The row click listener is attached only when the first load returned sessions.
		if(!sessions.isEmpty()){
			adapter = new SessionListAdapter(this, R.layout.session_list_item, sessions);
			listView.setAdapter(adapter);
			listView.setClickable(true);
			// open the detail of the clicked session
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			   @Override
			   public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				   // The id is read from the adapter's item at the clicked position, so it follows
				   // the current ordering.
				   int sessionId = ((Session)listView.getAdapter().getItem(position)).getId();
				   Intent i = new Intent(view.getContext(), SessionDetailActivity.class);
			       i.putExtra(SESSION_HISTORY_LIST_ITEM,sessionId);
			       startActivity(i);
			   }
			});
		}

		// spinner reloads the session list in the selected order
		spinnerOrderBy = (Spinner)findViewById(R.id.SpinnerSessionListOrderBy);
		// This local ArrayAdapter shadows the field of the same name; the field keeps the session
		// adapter.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.session_list_order_by, R.layout.spinner_general_item);
		adapter.setDropDownViewResource(R.layout.spinner_general_list);
		spinnerOrderBy.setAdapter(adapter);
		spinnerOrderBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
				((TextView) parent.getChildAt(0)).setTextSize(16);
				// The spinner position is passed directly as the DAO's order value.
				loadData(pos);
				onRestart();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// nothing selected				
			}
			  
			  
		});

		
		tvNoRecords = (TextView)findViewById(R.id.TextViewSessionListNoRecords);
		
	}	
	
	@SuppressWarnings("unchecked")
	private void loadData(int orderby){
		SessionDAO sessionDAO = new SessionDAO();
		sessions = sessionDAO.loadAll(orderby);
	}


}
