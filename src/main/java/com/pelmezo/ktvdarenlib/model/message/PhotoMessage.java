/*
 * Keeps a map of named file entries, each with a local file name and an uploaded address, and
 * converts it into and out of the message's JSON hint. Subclasses choose where each key's file
 * lives through resolveFile. refresh walks every entry, checks that its file exists under that
 * folder, uploads it with the callback given to setCallback, and only when all succeed writes the
 * body to the database. The uploader is transient, so after deserialization it must be set again
 * before refresh can succeed.
 */
package com.pelmezo.ktvdarenlib.model.message;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;

/**
 * Message backed by named files. In JSON, the "main" entry sits at the top level and the other
 * keys go in a "more" array. refresh uploads each file through the message's Uploader and stores
 * the address it returns as its entry's url.
 */
public abstract class PhotoMessage extends JsonMessage implements MediaMessage {

	private transient Uploader uploader;
	/**
	 * Keyed by file role, with "main" stored specially; the map is created lazily by the setters,
	 * so null means no files at all.
	 */
	private Map<String, FileEntry> entries;

	public PhotoMessage(int msgId, int msgType, String senderCode,
			String targetCode, String title, double timestamp, double value,
			String packetInfo, int version) {
		super(msgId, msgType, senderCode, targetCode, title, timestamp, value,
				packetInfo, version);
	}

	@Override
	protected JSONObject getHint() {
		JSONObject object = null;
        // A null map gives a null hint, while an empty map still gives an empty object.
        if (entries != null) {
            object = new JSONObject();
            try {
                FileEntry entry = entries.get("main");
                // The main entry's fields go to the top level; with org.json, putting a null name
                // or url leaves that key out.
                if (entry != null) {
                    object.put("name", entry.name);
                    object.put("url", entry.url);
                }
                final Set<Entry<String, FileEntry>> entrySet = entries.entrySet();
                JSONArray array = null;
                for (Entry<String, FileEntry> item : entrySet) {
                    entry = item.getValue();
                    // Each entry other than "main" becomes a {key, name, url} object, and "more"
                    // is written only when at least one exists.
                    if (entry != null) {
                        final JSONObject subobject = new JSONObject();
                        final String key = item.getKey();
                        if ("main".equals(key))
                            continue;
                        subobject.put("key", key);
                        subobject.put("name", entry.name);
                        subobject.put("url", entry.url);
                        if (array == null) {
                            array = new JSONArray();
                        }
                        array.put(subobject);
                    }
                }
                if (array != null) {
                    object.put("more", array);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                object = null;
            }
        }
		return object;
	}

	@Override
	protected void fromJson(JSONObject object) {
		// A null object leaves the existing entries untouched.
		if (object == null)
			return;
		// optString returns the empty string for missing keys, so even a hint without these fields
		// creates a main entry.
		setEntry("main", object.optString("name"),
				object.optString("url"));
		JSONArray array = object.optJSONArray("more");
		if (array != null) {
			final int size = array.length();
			JSONObject element;
			for (int i = 0; i < size; ++i) {
				element = array.optJSONObject(i);
				if (element == null)
					continue;
                String key = element.optString("key");
				if (key != null) {
					setEntry(key, element.optString("name"),
							element.optString("url"));
				}
			}
		}
	}

	public final void setMainName(String name) {
		setEntryName("main", name);
	}

	public final String getMainName() {
		return getEntryName("main");
	}

	public final String getMainUrl() {
		return getEntryUrl("main");
	}

	/**
	 * Ignores a null key or name; an existing url is kept, so a renamed file keeps its old address
	 * until the next refresh.
	 */
	protected final void setEntryName(String key, String name) {
		if (key == null || name == null)
			return;
		if (entries == null) {
			entries = new HashMap<String, FileEntry>();
		}
		FileEntry entry = entries.get(key);
		if (entry != null) {
			entry.name = name;
		} else {
			entry = new FileEntry();
			entry.name = name;
			entries.put(key, entry);
		}
	}

	/**
	 * Unlike setEntryName, this accepts null and creates the entry when absent; readFiles calls it
	 * only for keys already in the map.
	 */
	private void setEntryUrl(String key, String url) {
		if (entries == null) {
			entries = new HashMap<String, FileEntry>();
		}
		FileEntry entry = entries.get(key);
		if (entry != null) {
			entry.url = url;
		} else {
			entry = new FileEntry();
			entry.url = url;
			entries.put(key, entry);
		}
	}

	/**
	 * Overwrites both fields, so a null name or url clears the old value.
	 */
	protected final void setEntry(String key, String name, String url) {
		if (entries == null) {
			entries = new HashMap<String, FileEntry>();
		}
		FileEntry entry = entries.get(key);
		if (entry != null) {
			entry.name = name;
			entry.url = url;
		} else {
			entry = new FileEntry();
			entry.name = name;
			entry.url = url;
			entries.put(key, entry);
		}
	}

	protected final String getEntryName(String key) {
		if (entries != null) {
			final FileEntry entry = entries.get(key);
			if (entry != null) {
				return entry.name;
			}
		}
		return null;
	}

	protected final String getEntryUrl(String key) {
		if (entries != null) {
			final FileEntry entry = entries.get(key);
			if (entry != null) {
				return entry.url;
			}
		}
		return null;
	}

	/**
	 * Fixed at 1 whatever version the constructor received, so getUnreadCount also reports 1.
	 */
	@Override
	public int getOrder() {
		return 1;
	}

	@Override
	public boolean refresh(Context context) {
		// Fails without touching the database when no uploader is set or any file cannot be uploaded.
		if (!readFiles())
			return false;
		// A null context skips the database write but still reports success.
		if (context != null)
			IMDatabaseHelper.updateMessageText(context, getMode(),
					getBody());
		return true;
	}

	private boolean readFiles() {
		// No uploader fails before anything is sent; no entries is a success with nothing to do.
		if (uploader == null)
			return false;
		if (entries == null)
			return true;
		String content;
		FileEntry entry;
		Set<Entry<String, FileEntry>> set = entries.entrySet();
		Entry<String, FileEntry> data;
		String key;
		for (Iterator<Entry<String, FileEntry>> e = set.iterator(); e.hasNext();) {
			data = e.next();
			key = data.getKey();
			entry = data.getValue();
			// Example: base /voices with name ../x.amr resolves to /x.amr, whose parents never
			// equal /voices, so the walk fails before any upload.
			File base = resolveFile(key);
			File file = new File(base, entry.name);
			if (!isWithin(base, file) || !file.exists())
				return false;
			// An upload failure stops the walk, and urls already replaced for earlier keys stay
			// replaced.
			content = uploader.upload(file);
			if (content == null)
				return false;
			// The url field is replaced by the uploaded file's address.
			setEntryUrl(key, content);
		}
		return true;
	}

	/**
	 * Compares canonical paths, so ".." segments and symlinks are resolved before the check; a
	 * null base means the working directory. Any ancestor may match, so files in subfolders of
	 * base pass.
	 */
	private static boolean isWithin(File base, File file) {
		try {
			File dir = (base == null ? new File("") : base).getAbsoluteFile().getCanonicalFile();
			File target = file.getAbsoluteFile().getCanonicalFile();
			for (File f = target.getParentFile(); f != null; f = f.getParentFile()) {
				if (f.equals(dir))
					return true;
			}
			return false;
		} catch (IOException e) {
			// A path that cannot be made canonical counts as outside.
			return false;
		}
	}

	@Override
	public Uploader getCallback() {
		return uploader;
	}

	@Override
	public void setCallback(Uploader uploader) {
		this.uploader = uploader;
	}

	/**
	 * Returns the folder that the key's file name is resolved against and must stay within.
	 */
	protected abstract File resolveFile(String key);

	/**
	 * Non-static, so each entry holds a reference to its message and is serialized along with it.
	 */
	protected class FileEntry implements Serializable {
		String name;
		String url;
	}

}
