package com.quameria.bedchampslib.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quameria.bedchampslib.App;
import com.quameria.bedchampslib.Champion;
import com.quameria.bedchampslib.ChampionsWall;
import com.quameria.bedchampslib.GATrackerName;
import com.quameria.bedchampslib.R;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.List;

/**
 * This class implements the list of all Champions register at the app.
 *
 */
public class WallListActivity extends BaseActivity{

    //Vars for the extras of the intents
    public static final String SESSION_HISTORY_LIST_ITEM = "item";
    /**
     * Defines a default ordering of 0, but loadData always receives the spinner position.
     */
    private static final int DEFAULT_DATA_ORDER = 0;

    //Views
    private ListView listView;
    private WallListAdapter adapter;
    private Spinner spinnerOrderBy;
    private TextView tvNoRecords;

    //General vars
    private List<Champion> list;
    private ChampionsWall wall;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wall_list);
        //Google analytics
        ((App)getApplication()).getTracker(GATrackerName.APP_TRACKER);
        //Build the view
        buildView();
    }

    /**
     * Hook method called every time the activity is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Send a screen view.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    /**
     * Hook method called every time the activity is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Rebuilds the adapter from the cached list, or hides the list while no data exists yet.
     * loadData also calls this directly after a load, so it doubles as the refresh routine.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (list != null){
            listView.setVisibility(View.VISIBLE);
            adapter = new WallListAdapter(this, R.layout.wall_list_item, list);
            listView.setAdapter(adapter);
        }
        else{
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * This method build the initial view, preparing all elements.
     */
    private void buildView(){
        //ListView
        listView = (ListView)findViewById(R.id.ListViewWall);
        // list is still null on first creation, so the adapter is normally attached only later by
        // onRestart.
        if (list != null ){
            this.adapter = new WallListAdapter(this, R.layout.wall_list_item, list);
            listView.setAdapter(this.adapter);
            listView.setClickable(false);

        }
        //Spinner to order the data
        spinnerOrderBy = (Spinner)findViewById(R.id.SpinnerWallListOrderBy);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.wall_list_order_by, R.layout.spinner_general_item);
        adapter.setDropDownViewResource(R.layout.spinner_general_list);
        spinnerOrderBy.setAdapter(adapter);
        spinnerOrderBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
                ((TextView)parent.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView) parent.getChildAt(0)).setTextSize(16);
                // Each order selection starts a fresh load; the spinner index is the order code
                // passed to ChampionsWall.
                loadData(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //TextView for no records
        tvNoRecords = (TextView)findViewById(R.id.TextViewSessionListNoRecords);
    }

    /**
     * This method loads the champions list in the given order and refreshes the list view
     * once the data is loaded.
     */
    private void loadData(int orderBy){
        // A new ChampionsWall per load; only the latest load fills the list, so an earlier load
        // that finishes first does not empty it.
        wall = new ChampionsWall();
        final ChampionsWall thisWall = wall;
        wall.setOnDataLoadedListener(new ChampionsWall.OnDataLoadedListener() {

            @Override
            public void onLoaded() {
                if (thisWall != wall) return;
                //We process the data and save in memory
                list = wall.getChampionsList();
                //We update the list view
                onRestart();
            }
        });
        // The load may finish asynchronously; the UI is updated only through onLoaded.
        wall.load(orderBy);
    }
}
