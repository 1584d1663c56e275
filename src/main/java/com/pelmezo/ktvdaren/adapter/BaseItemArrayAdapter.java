package com.pelmezo.ktvdaren.adapter;

import android.widget.ArrayAdapter;

import com.pelmezo.ktvdaren.packet.RoomPacket;

public class BaseItemArrayAdapter extends ArrayAdapter<RoomPacket>{
	
	protected BaseItemArrayAdapter(){
		
		
		// Passes a null Context and resource 0 to ArrayAdapter.
		super(null, 0);
	}

	
}
