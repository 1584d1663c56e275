package com.pelmezo.ktvdaren.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.pelmezo.ktvdaren.packet.RoomPacket;

public class BaseItemArrayAdapter extends ArrayAdapter<RoomPacket>{
	
	protected BaseItemArrayAdapter(Context context){
		
		
		// Passes the given Context and resource 0 to ArrayAdapter.
		super(context, 0);
	}

	
}
