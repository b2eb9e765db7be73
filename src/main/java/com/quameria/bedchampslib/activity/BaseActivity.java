/*
 * Shared base for the app's screens. It fills the options menu and sends each menu item to another
 * activity. It also replaces the support action bar with a custom view that holds the app name, an
 * overflow popup and an upgrade button. onCreateOptionsMenu reads the paid flag from App before it
 * calls initActionBar, so the popup and the upgrade button are built only after that flag is
 * known. Subclasses inherit both the menu routing and the action-bar setup, and initActionBar is
 * protected so they can override it.
 */
package com.quameria.bedchampslib.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quameria.bedchampslib.App;
import com.quameria.bedchampslib.R;

public abstract class BaseActivity extends ActionBarActivity {

    /**
     * Key for the URL extra that the overflow popup's contact and help items put on the
     * WebActivity intent.
     */
    public static String EXTRA_URL="URL";
    /**
     * Cached paid flag. It stays false until onCreateOptionsMenu reads it, and it decides whether
     * the upgrade menu entry and the upgrade button are removed.
     */
    private boolean isPaid=false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.action, menu);

        // Read before initActionBar, because initActionBar uses the flag to drop the upgrade entry
        // and hide the upgrade button.
        isPaid=((App)getApplication()).isPaid();
        initActionBar();

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret=true;
        int id = item.getItemId();

        // The session and player screens use only REORDER_TO_FRONT, so an existing instance is
        // brought forward instead of a new one being stacked. The other screens also add
        // NO_HISTORY, so they leave the back stack once the user moves away from them.
        if (id == R.id.item_menu_session) {
            Intent i = new Intent(this, SessionActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);
        } else if (id == R.id.item_menu_player) {
            Intent i = new Intent(this, SessionNoiseActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);
        } else if (id == R.id.item_menu_history) {
            Intent i = new Intent(this, SessionListActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);
        } else if (id == R.id.item_menu_stats) {
            Intent i = new Intent(this, StatsActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);
        } else if (id == R.id.item_menu_champs) {
            Intent i = new Intent(this, WallListActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);
        } else if (id == R.id.item_menu_settings) {
            Intent i = new Intent(this, PreferencesActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);
        } else {
            // Unhandled ids go to the superclass and its result is returned. Every id handled
            // above reports true.
            ret= super.onOptionsItemSelected(item);
        }

        return ret;
    }

    protected void initActionBar(){
        // The theme must supply a support action bar. DISPLAY_SHOW_CUSTOM makes the inflated
        // actionbar_top layout appear next to the home icon.
        ActionBar ab=getSupportActionBar();
        ab.setCustomView(R.layout.actionbar_top);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);

        final View v=getSupportActionBar().getCustomView();
        final ImageButton overflowMenuButton= (ImageButton)v.findViewById(R.id.item_menu_overflow);
        TextView appName=(TextView)v.findViewById(R.id.TextViewAppName);
        appName.setText(getResources().getString(R.string.app_name));

        // The contact and help items share one intent. Each click overwrites the URL extra before
        // WebActivity starts.
        final Intent intentWebActivity=new Intent(this, WebActivity.class);
        final PopupMenu popup = new PopupMenu(this, overflowMenuButton);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.overflow, popup.getMenu());

        // Paid users never see the upgrade entry, so the listener's upgrade branch can only run in
        // the free version.
        if (isPaid){
            popup.getMenu().removeItem(R.id.overflow_menu_upgrade);
        }

        // Every path returns true, so each click is reported as handled, even for ids not listed.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id=item.getItemId();

                if (id == R.id.overflow_menu_contact) {
                    intentWebActivity.putExtra(EXTRA_URL, App.URL_CONTACT);
                    startActivity(intentWebActivity);
                    return true;
                }
                else if (id == R.id.overflow_menu_upgrade) {
                    startActivity(new Intent(v.getContext(), UpgradeActivity.class));
                    return true;
                }
                else if (id == R.id.overflow_menu_help) {
                    intentWebActivity.putExtra(EXTRA_URL, App.URL_HELP);
                    startActivity(intentWebActivity);
                    return true;
                }
                else if (id == R.id.overflow_menu_rate) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The store URL comes from App, and ACTION_VIEW lets the system choose which
                    // app opens it.
                    String url=((App)getApplication()).getAppGooglePlayURL();

                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
                else if (id == R.id.overflow_menu_settings) {
                    Intent intent = new Intent(BaseActivity.this, PreferencesActivity.class);
                    startActivity(intent);
                }

                return true;
            }
        });

        // The popup is anchored to the overflow button and opens only when that button is clicked.
        overflowMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.show();//display the popup menu
            }
        });

        // Hidden for paid users, but the click listener is attached in either case.
        ImageButton b=(ImageButton) v.findViewById(R.id.ImageGoPro);
        if (isPaid){
            b.setVisibility(View.GONE);
        }
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // v here is the captured custom bar view, not the clicked view; it is used only as
                // the context.
                startActivity(new Intent(v.getContext(), UpgradeActivity.class));
            }
        });
    }
}
