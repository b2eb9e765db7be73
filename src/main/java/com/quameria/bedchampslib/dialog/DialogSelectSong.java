package com.quameria.bedchampslib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quameria.bedchampslib.ISharedPreferencesItems;
import com.quameria.bedchampslib.R;
import com.quameria.bedchampslib.SessionController;
import com.quameria.bedchampslib.Song;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lists the songs from the playlist asset, optionally with the recorded sound first.
 * getSelectedSong stays null unless an item is tapped.
 */
public class DialogSelectSong extends Dialog implements View.OnClickListener, ISharedPreferencesItems {

	private ListView listView;
	private Context context;
	private Song selectedSong;
	private DialogSelectSongAdapter adapter;
	private boolean incRecorded=false;
	private static final String PLAYLIST_FILEPATH = "playlist.json";
	private Song[] songs;
	
	public DialogSelectSong(Context context, boolean incRecorded) {
		super(context, R.style.MyDialog);
		this.context = context;
		this.incRecorded = incRecorded;
		setContentView(R.layout.dialog_select_song);
		buildView();
	}

	/**
	 * load the songs and fill the list with them
	 */
	private void buildView() {
		
		listView = (ListView) findViewById(R.id.ListViewSessionSelectSong);
		
		
		try {
			// If loading throws, songs stays null and the length check below throws a
			// NullPointerException.
			loadSongs();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// With an empty playlist, no adapter or click listener is set.
		if (songs.length > 0) {
			adapter = new DialogSelectSongAdapter(context, R.layout.dialog_select_song_item, songs);
			listView.setAdapter(adapter);
			listView.setClickable(true);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The item is stored before dismiss, so a dismiss listener can read it through
					// getSelectedSong.
					selectedSong = (Song) listView.getAdapter().getItem(position);
					dismiss();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
	}

	private void loadSongs() throws IOException {
			
		// load and set the songs from the assets
	    InputStream input;
		input = getContext().getAssets().open(PLAYLIST_FILEPATH);
		// available() is taken as the full asset size. One read call then fills the buffer, and
		// its return count is not checked.
		int size = input.available();
	    byte[] buffer = new byte[size];
		input.read(buffer);
		input.close();
		// byte buffer into a string
		String text = new String(buffer);
		Song recSong = null;
		
		if (incRecorded){
			recSong = addRecordedSoundToList();
		}
		    // convert the Json String to an array of Objects.
		    Gson gson = new Gson();
		   
		    // If the JSON is "null" or empty, Gson returns null, and tempSongs.length throws.
		    Song[] tempSongs = gson.fromJson(text,Song[].class);
		    
		    
		    
	    //create the new array
	    int arraySize = tempSongs.length;
	    // recorded is the offset that shifts playlist songs down one slot. For example, 3 songs
	    // plus a recording gives an array of 4 with the recording at index 0.
	    int recorded=0;
	    if (recSong!=null){
	    	arraySize = arraySize +1;
	    	recorded=1;
	    }
	    songs =new Song[arraySize];
	    
	    //add the recorded sound at the first place.
	    if (recSong!=null){
	    	songs[0] = recSong;
	    }
	    
	    //add all the rest (if there are)
	    for(int i=0;i<tempSongs.length;i++){
	    	songs[i+recorded] = tempSongs[i];
	    }
	    
	    
	   
		
	}
	

	/**
	 * create a song entry for the recorded sound
	 * @return the recorded song, or null if no recording exists
	 */
	private Song addRecordedSoundToList(){
		
		//get the recorded file (also will check if exists)
		File temp_file;
		// Must match the path DialogSave writes and renames from.
		String filePath = context.getFilesDir().getAbsolutePath() + "/" + SessionController.AUDIO_RECORDER_OUTPUT_FILE;
		temp_file =  new File(filePath);
		
		Song recSong=null;		
		if(temp_file.exists()){
			recSong = new Song();
			recSong.setName("recorded sound");
			recSong.setDesc("sound recorded during your session");
			// The sound is the bare file name, not the full path.
			recSong.setSound(SessionController.AUDIO_RECORDER_OUTPUT_FILE);
			recSong.setImage("mic_img");
			recSong.setPrivate(true);
		}
		
		return recSong;
	}
	
	public Song getSelectedSong(){
		return selectedSong;
	}

	
}
