/*
 * Hosts a two-tab search screen, one tab for people and one for songs, where both tabs share one
 * search box above a pager of child activities. onCreate sets the box up for window id 20 (people)
 * and registers tabs 20 and 21. onChildAttached starts SearchPersonActivity or SearchSongActivity
 * for those ids, and selectSearchTab swaps the hint, the highlighted tab and the remembered text
 * when the tab changes. Each tab keeps its own keyword, saved on taps in the box and on submit,
 * and put back when that tab is selected again. submitSearch passes the trimmed text to the child
 * on top of the current tab, while the window focus hooks show or hide the soft keyboard.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.MyViewPager;
import com.pelmezo.ktvdaren.model.TabLayout;
import com.pelmezo.ktvdaren.util.ActivityStack;
import com.pelmezo.ktvdarenlib.util.Logger2;

public class SearchPersonAndSongActivityGroup extends BasicActivityGroup {
	
	/**
	 * Looked up in initViews and again on each tab selection; hideKeyboard, finish and
	 * onWindowUnfocused do no keyboard work while it is still null.
	 */
	InputMethodManager inputMethodManager;
	private MyViewPager viewPager;
	/**
	 * 0 while the person tab is set up, 1 for the song tab, -1 before the first selectSearchTab;
	 * the click handler and submitSearch choose which keyword to use from it and do nothing
	 * tab-specific at -1.
	 */
	int currentTab=-1;
	private int defaultTab=1;
	private int pendingTab=0;
    private TabLayout tabLayout;

	EditText searchEditText;
	private Button backButton;
	private ImageButton searchButton;
	/**
	 * Text last kept for each tab, stored exactly as typed (untrimmed, possibly only spaces) and
	 * put back into the box when that tab is selected again.
	 */
	String personKeyword;
	String songKeyword;
	
	
	/**
	 * Sets up the shared box for tab id 20 (person, currentTab 0) or 21 (song, currentTab 1): it
	 * clears the box, sets the matching hint and highlighted tab, requests focus and the keyboard,
	 * then restores that tab's saved keyword with the cursor at its end; any other id changes
	 * nothing. searchEditText and tabLayout must already have been found by initViews.
	 */
	private void selectSearchTab(int windowId,int id){
		if(id == 20){
            currentTab=0;
            // Clearing first means that moving to a tab with no saved keyword leaves no text from
            // the other tab behind.
            searchEditText.setText("");
            searchEditText.setHint(getResources().getString(R.string.person_searchbar_string));
            tabLayout.setSelected(0);
            inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(searchEditText, 0);
            Logger2.log("BadgesActivityGroup","初始拼音窗口选中，焦点获取");
            searchEditText.setFocusable(true);
            searchEditText.requestFocus();
            searchEditText.requestFocusFromTouch();
            if(personKeyword!=null&&!personKeyword.equals("")){
            	searchEditText.setText(personKeyword);
            	searchEditText.setSelection(personKeyword.length());
            }
        }else if(id == 21){
            currentTab=1;
            searchEditText.setText("");
            searchEditText.setHint(getResources().getString(R.string.song_searchbar_string));
            tabLayout.setSelected(1);
            inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(searchEditText, 0);
            Logger2.log("BadgesActivityGroup","初始拼音窗口选中，焦点获取");
            searchEditText.setFocusable(true);
            searchEditText.requestFocus();
            searchEditText.requestFocusFromTouch();
            if(songKeyword!=null&&!songKeyword.equals("")){
            	searchEditText.setText(songKeyword);
            	searchEditText.setSelection(songKeyword.length());
            }
        }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, or Android throws; the
		// base onCreate then runs with the layout already in place.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchpersonandsong_activity_group);
		super.onCreate(savedInstanceState);
		// 20 is the person tab's window id, the same id passed to setupTabs and handled in
		// onChildAttached.
		int defaultWindow = 20; 
		selectSearchTab(defaultWindow, defaultWindow);
		setupTabs(new int[]{20,21}, defaultWindow);
		ActivityStack.add(this);
	}
	
	@Override
	protected MyViewPager createViewPager() {
		if (viewPager == null) {
			viewPager = (MyViewPager) findViewById(R.id.findpersonandsong_viewpager);
		}
		return viewPager;
	}
	
	@Override
	protected ViewGroup createContainer() {
		return (ViewGroup)findViewById(R.id.findpersonandsong_container);
	}

	@Override
	public void onChildAttached(int id) {
		// Ids 20 and 21 match the window ids given to setupTabs in onCreate; any other id starts
		// no child.
		switch (id) {
		case 20:
		    showActivity(id, 47, SearchPersonActivity.class);
		    break;
		case 21:
		    showActivity(id, 48, SearchSongActivity.class);
		    break;
		default:
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Only DRAGGING does anything more than log, and what it calls is empty in this class.
		switch (state) {
		case ViewPager.SCROLL_STATE_IDLE:
			Logger2.log("BadgesActivityGroup", "滑动结束");
			break;
		case ViewPager.SCROLL_STATE_DRAGGING:
			Logger2.log("BadgesActivityGroup", "滑动开始");
			onWindowDestroyed(getCurrentChildId());
			break;
		case ViewPager.SCROLL_STATE_SETTLING:
			Logger2.log("BadgesActivityGroup", "惯性滑动");
			break;
		}
	}

	@Override
	public void onChildDeselected(int id) {
		// Re-applies the box setup for the id received, which switches the hint and restores that
		// tab's keyword.
		selectSearchTab(getCurrentId(),id);
	}

	@Override
	protected void initViews() {
        tabLayout=(TabLayout)findViewById(R.id.tabmenu_tablayout);

        // Item 0 is the person tab and item 1 the song tab, matching the indexes used by
        // selectSearchTab.
        String[] tabmenu_items=new String[]{"找人","找歌"};
        tabLayout.setItems(tabmenu_items);
        tabLayout.setBoundaryColor(Color.WHITE);
        tabLayout.setDivilerColor(Color.WHITE);
        tabLayout.setTabBackgrounds(getResources().getColor(R.color.griyview_bg),1435011208,1435011208,Color.WHITE);
        tabLayout.setTextColors(Color.WHITE,1435011208,1435011208,Color.GRAY);
        tabLayout.setOnItemClickListener(new SearchModeTabListener(this));

		Intent intent = getIntent();
		// The caller can pick the highlighted tab through the defaultWindow extra: 20 (also the
		// default when absent) highlights the person tab, any other value the song tab.
		int defaultIndex = intent.getIntExtra("defaultWindow", 20);
		if(defaultIndex==20){
	    tabLayout.setSelected(0);
		}else{
	    tabLayout.setSelected(1);
		}
		backButton = (Button) findViewWithTouch(R.id.personandsong_search_back_btn);
		// One ButtonClickListener class serves the back button, the box and the search button,
		// telling them apart by view id.
		backButton.setOnClickListener(new ButtonClickListener());
		searchEditText = (EditText) findViewWithTouch(R.id.personandsong_search_py);
		searchEditText.setOnClickListener(new ButtonClickListener());
		searchButton = (ImageButton) findViewWithTouch(R.id.personandsong_search);
		searchButton.setOnClickListener(new ButtonClickListener());
		searchEditText.setOnKeyListener(new SearchEnterKeyListener(this));
		searchEditText.setSelection(0); 
		inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		Handler handler = new Handler();
		// Showing the keyboard is deferred by 500 ms through a Handler on this thread, run by
		// ShowKeyboardRunnable2.
		handler.postDelayed(new ShowKeyboardRunnable2(this), 500);
		searchEditText.setOnFocusChangeListener(new SearchFocusChangeListener(this));
		
	}
	
	@Override
	protected void onDestroy() {
		// Removed from ActivityStack before super.onDestroy, balancing the add at the end of
		// onCreate.
		ActivityStack.remove(this);
		super.onDestroy();
	}

	/**
	 * Hides the keyboard attached to the box's window; does nothing until both the manager and the
	 * box exist.
	 */
	private void hideKeyboard(){
		if(inputMethodManager!=null&&searchEditText!=null){
			inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		}
	}
	
	
	class ButtonClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.personandsong_search_back_btn:
				finish();
				break;
			case R.id.personandsong_search_py:
				// Focus and the keyboard are requested only once both objects exist; the keyword
				// saving below still runs either way.
				if(inputMethodManager!=null&&searchEditText!=null){
                    Logger2.log("BadgesActivityGroup","点击检索框拼音窗口选中，焦点获取");
                    searchEditText.setFocusable(true);
                    searchEditText.requestFocus();
                    searchEditText.requestFocusFromTouch();
		            inputMethodManager.showSoftInput(searchEditText, 0);
				}
				if(currentTab==0){
					// Saving here lets a later tab switch restore what was typed; writing the same
					// text back moves the cursor to its end.
					personKeyword=searchEditText.getText().toString();
					searchEditText.setText(personKeyword);
					searchEditText.setSelection(personKeyword.length());
				}else if(currentTab==1){
					songKeyword=searchEditText.getText().toString();
					searchEditText.setText(songKeyword);
					searchEditText.setSelection(songKeyword.length());
				}
				break;
			case R.id.personandsong_search:
				submitSearch();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Copies the box into the current tab's keyword and, when the trimmed text is not empty,
	 * clears the child on top of that tab and starts its search, provided the child is of the
	 * expected type. Example: "  abba " is stored as typed and the child searches for "abba"; "
	 * " is stored but no search starts. The song child's search itself waits 200 ms before
	 * running.
	 */
	final void submitSearch(){
		if(currentTab==0){
			personKeyword=searchEditText.getText().toString();
			if(!personKeyword.trim().equals("")){
                searchEditText.setText(personKeyword);
                searchEditText.setSelection(personKeyword.length());
                Activity activity = getTopActivity(getCurrentKey());
                Logger2.log("BadgesActivityGroup", "activity = " + activity.toString());
                if(currentTab==0&&activity instanceof SearchPersonActivity){
                    SearchPersonActivity personActivity=(SearchPersonActivity)activity;
                    personActivity.clearResults();
                    personActivity.scheduleSearch(personKeyword.trim());
                }
			}
		}else if(currentTab==1){
			songKeyword=searchEditText.getText().toString();
			if(!songKeyword.trim().equals("")){
                searchEditText.setText(songKeyword);
                searchEditText.setSelection(songKeyword.length());
                Activity activity = getTopActivity(getCurrentKey());
                Logger2.log("BadgesActivityGroup", "activity = " + activity.toString());
                if(currentTab==1&&activity instanceof SearchSongActivity){
                    SearchSongActivity songActivity=(SearchSongActivity)activity;
                    songActivity.clearResults();
                    songActivity.search(songKeyword.trim());
                }
			}
			// Only the song tab hides the keyboard here, and it does so even when the text was
			// blank.
			hideKeyboard();
		}
	}
	
	@Override
	public void setChangeListener(ActivityChangeListener listener) {
		
	}

	@Override
	public void onWindowCreated(int windowId) {
		
	}
	@Override
	public void onWindowDestroyed(int windowId) {
		
	}

	@Override
	public void onWindowSelected() {
		super.onWindowSelected();
		if(inputMethodManager!=null&&searchEditText!=null){
            Logger2.log("BadgesActivityGroup","拼音窗口选中，焦点获取");
            searchEditText.setFocusable(true);
            searchEditText.requestFocus();
            searchEditText.requestFocusFromTouch();
			inputMethodManager.showSoftInput(searchEditText, 0);
		}
	}

	@Override
	public void onWindowPaused(int windowId) {
		
	}

    @Override
    public boolean isGroupActive() {
        return false;
    }

    /**
     * Hides the keyboard with HIDE_NOT_ALWAYS and makes the box unfocusable; onWindowSelected and
     * a tap in the box make it focusable again.
     */
    @Override
    public void onWindowUnfocused() {
        super.onWindowUnfocused();
        if(inputMethodManager!=null){
            inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            Logger2.log("BadgesActivityGroup","拼音窗口丢失，焦点丧失");
            searchEditText.setFocusable(false);
        }
    }

	@Override
	public void finish() {
		Logger2.log("BadgesActivityGroup","finish");
		// The keyboard is hidden through the box's window token before the group finishes.
		if(inputMethodManager!=null){
			inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics calls are paired: onResume here and onPause below.
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}
	
}
