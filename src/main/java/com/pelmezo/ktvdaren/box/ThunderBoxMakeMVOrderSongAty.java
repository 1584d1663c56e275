/*
 * Lets the user pick a song for making an MV, then opens a photo-picking screen for that song. It
 * reuses the base song list with its right button hidden. Songs chosen in the list, the artist
 * screen or the MV search all go through onSongSelected. The artist and search screens return
 * their choice under request 101 as a "make_mv_song" extra. The photo screen uses request 100, and
 * an OK or unexpected result there closes this screen.
 */
package com.pelmezo.ktvdaren.box;

import android.content.Intent;
import android.os.Bundle;

import com.pelmezo.command.ServiceBridge;
import com.pelmezo.ktvdaren.activities.FenleidiangeTabActivity;
import com.pelmezo.ktvdarenlib.model.TDBoxRecommendSongEntity;

public class ThunderBoxMakeMVOrderSongAty extends ThunderBoxOrderSongBaseAty {

	private TDBoxRecommendSongEntity selectedSong;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setRightButtonVisible(false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Checked on each resume, so coming back from a child screen also closes this one if the
		// bridge state is no longer 4.
		if (ServiceBridge.getInstance(this).getState() != 4) {
			finish();
		}
	}
	
	@Override
	protected void onSongSelected(TDBoxRecommendSongEntity song) {
		selectedSong = song;
		Intent intent = new Intent(ThunderBoxMakeMVOrderSongAty.this, MediaShareAty.class);
		intent.putExtra("title", "选择照片");
		intent.putExtra("make_mv_song", song);
		intent.putExtra("flag", 3);
		// Request code 100 marks the reply as coming from the photo screen in onActivityResult.
		startActivityForResult(intent, 100);
	}
	
	@Override
	protected void openArtistList() {
		Intent intent = new Intent(ThunderBoxMakeMVOrderSongAty.this, FenleidiangeTabActivity.class);
    	intent.putExtra("class_id", 1);
    	intent.putExtra("class_title", "歌星");
    	intent.putExtra("for_box", true);
    	intent.putExtra("make_mv", true);
    	// Started for result with 101, so onActivityResult expects the chosen song back under
    	// "make_mv_song".
    	startActivityForResult(intent, 101);
	}
	
	@Override
	protected void openMvSearch() {
		Intent myIntent = new Intent(this, ThunderBoxMVSearchActivity.class);
		myIntent.putExtra("stb_type", 1);
		myIntent.putExtra("make_mv", true);
    	startActivityForResult(myIntent, 101);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_CANCELED leaves this screen open so another song can be picked. Any other code
		// except OK closes it.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				finish();
			} else if (resultCode == RESULT_CANCELED) {
				
			} else {
				finish();
			}
		} else if (requestCode == 101) {
			if (resultCode == RESULT_OK) {
				// data is read without a null check, so an OK reply must carry an Intent. The song
				// then takes the same path as a tap in the list.
				TDBoxRecommendSongEntity song = (TDBoxRecommendSongEntity) data.getSerializableExtra("make_mv_song");
				onSongSelected(song);
			} else if (resultCode == RESULT_CANCELED) {
				
			} else {
				finish();
			}
		}
	}

}
