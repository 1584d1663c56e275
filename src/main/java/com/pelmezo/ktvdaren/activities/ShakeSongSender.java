/*
 * Runnable that submits one media lookup command for each song on a five-entry page of the shared
 * room list. Each lookup uses the entry's version, as a string, as its key. While recording,
 * pageCount picks the page and songCount decides how many entries it holds. Otherwise currentPage
 * picks the page, clipped at the list's end. Pages are 1-based, so page p starts at index (p - 1)
 * * 5, and submissions are spaced 40 ms apart on the running thread.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.command.DataLoader;
import com.pelmezo.ktvdaren.command.MediaLookupCommand;
import com.pelmezo.ktvdaren.net.NetworkState;
import com.pelmezo.ktvdarenlib.util.Logger2;

/**
 * 根据SerialNO转化为MediaID(VersionCode)发送查询命令
 */
class ShakeSongSender implements Runnable {
	final ShakeSongActivity activity;

	ShakeSongSender(ShakeSongActivity activity) {
		this.activity = activity;
	}

	public void run() {
		Logger2.i("ShakeSongActivity", "用SerialNO--->MediaID");

		// With an empty room list there is nothing to look up.
		if (NetworkState.roomList.size() == 0) {
			return;
		}
		if (NetworkState.recording) {
			// A remainder means the last page is partial. With songCount 12 and pageCount 3, it
			// reads 12 % 5 = 2 entries, at indexes 10 and 11.
			if (ShakeSongActivity.songCount % 5 != 0) {
				for (int i = 0; i < ShakeSongActivity.songCount % 5; i++) {
					Logger2.i("ShakeSongActivity",
							"1原数据-->"
									+ NetworkState.roomList.get((ShakeSongActivity.pageCount - 1) * 5 + i).getName()
									+ "..."
									+ NetworkState.roomList.get((ShakeSongActivity.pageCount - 1) * 5 + i)
											.getVersion() + "..."
									+ NetworkState.roomList.get((ShakeSongActivity.pageCount - 1) * 5 + i).getCode());

					MediaLookupCommand command = new MediaLookupCommand(
							NetworkState.roomList.get((ShakeSongActivity.pageCount - 1) * 5 + i).getVersion() + "");
					DataLoader.getInstance(activity.getApplication()).submitCommand(command);

					try {
						// Pause between submissions. An interrupt is only printed, and the loop
						// goes on with the next entry.
						Thread.sleep(40);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} else {
				// When songCount is a multiple of 5, the page is full. With pageCount 2, it reads
				// indexes 5 to 9.
				for (int i = 0; i < 5; i++) {
					Logger2.i("ShakeSongActivity",
							"2原数据-->"
									+ NetworkState.roomList.get((ShakeSongActivity.pageCount - 1) * 5 + i).getName()
									+ "..."
									+ NetworkState.roomList.get((ShakeSongActivity.pageCount - 1) * 5 + i)
											.getVersion() + "..."
									+ NetworkState.roomList.get((ShakeSongActivity.pageCount - 1) * 5 + i).getCode());

					MediaLookupCommand command = new MediaLookupCommand(
							NetworkState.roomList.get((ShakeSongActivity.pageCount - 1) * 5 + i).getVersion() + "");
					DataLoader.getInstance(activity.getApplication()).submitCommand(command);

					try {
						Thread.sleep(40);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// Reads up to five entries, stopping at the end of roomList when the last page is short.
			for (int i = 0; i < 5 && (ShakeSongActivity.currentPage - 1) * 5 + i < NetworkState.roomList.size(); i++) {
				// currentPage 1 starts at index 0, and currentPage 3 at index 10.
				String mediaName = NetworkState.roomList.get((ShakeSongActivity.currentPage - 1) * 5 + i).getName();
				Logger2.i("ShakeSongActivity",
						"3原数据-->"
								+ mediaName
								+ "..."
								+ NetworkState.roomList.get((ShakeSongActivity.currentPage - 1) * 5 + i).getVersion()
								+ "..."
								+ NetworkState.roomList.get((ShakeSongActivity.currentPage - 1) * 5 + i).getCode());
				Logger2.d("XXXXXXXX", "medianame = " + mediaName);

				MediaLookupCommand command = new MediaLookupCommand(
						NetworkState.roomList.get((ShakeSongActivity.currentPage - 1) * 5 + i).getVersion() + "");
				DataLoader.getInstance(activity.getApplication()).submitCommand(command);

				try {
					Thread.sleep(40);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}
}
