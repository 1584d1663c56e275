/*
 * Keeps option lists and time info in a private SharedPreferences file. Each sits under the key
 * "PrivateInfo" or "TimeInfo" as a JSON envelope that holds a lowercase-named array and a Version
 * field. saveInfoList turns OptionItems into JSON, encrypts it through TDCryptUtils with the
 * keyfile key and wraps the ciphertext in a single "detail" object; loadInfoList reverses these
 * steps. Time fields are written one at a time through updateField, which loads the envelope,
 * edits its single object and rewrites it. Every write goes through saveJsonArray, which calls
 * migrate when the stored version is below 1 and then marks it version 1.
 */
package com.pelmezo.ktvdarenlib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelmezo.ktvdarenlib.model.OptionItem;
import com.pelmezo.ktvdarenlib.model.TimeRangeInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RequestInfoStore provide the store access for request info.
 * 
 */
public class RequestInfoStore {

    private SharedPreferences prefs;
    /**
     * One editor is reused for every write, and saveJsonArray commits after each putString.
     */
    private SharedPreferences.Editor editor;

    /**
     * key names the preferences file, so stores built with different keys do not share data.
     */
    public RequestInfoStore(Context context, String key) {
        prefs = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public RequestInfoStore(Context context) {
        // Uses "RequwstInfo" as the default file name, exactly as spelled.
        this(context, "RequwstInfo");
    }

    /**
     * 保存私有信息
     * 
     * @param optList 传入私有信息项
     * @return 加密保存成功返回true，否则false
     */
    public boolean saveInfoList(ArrayList<OptionItem> optList) {
        // An empty list leaves arJson null, so info stays empty and the method returns false
        // without writing.
        if (optList != null && !optList.equals("")) {
            JSONArray arJson = null;
            for (int i = 0; i < optList.size(); i++) {
                // Each item is stored as {type, info: title, status: sort}; buildInfoJson keeps
                // status to 0 or 1, so a sort of 5 is saved as 1.
                arJson = appendInfo(arJson, optList.get(i).getType(), optList.get(i).getTitle(),
                        optList.get(i).getSort());
            }
            String info = "";
            if (arJson != null) {
                info = arJson.toString();
            }
            if (info != null && !info.equals("")) {
                try {
                    // 以加密的形式存入SharedPreferences文件中
                    String encrypt = TDCryptUtils.Encryt_Type_First(info.getBytes("UTF-8"),
                            TDCryptUtils.getKeyForKeyfile());
                    // Only a non-empty ciphertext counts as success and returns true.
                    if (encrypt != null && !encrypt.equals("")) {
                        return savePrivateDetail(encrypt);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // When encoding throws, or encryption gives null or empty text, the plain JSON is
                // stored under detail and the method returns false.
                savePrivateDetail(arJson.toString());
            }
        }
        return false;
    }

    /**
     * 序列化私有信息
     */
    private boolean savePrivateDetail(String info) {
        // Builds [{"detail": info}], the single-element array that loadInfoList and updateField
        // read at index 0.
        JSONArray root = new JSONArray();
        JSONObject privateInfo = null;
        try {
            privateInfo = new JSONObject();
            privateInfo.put("detail", info);
        } catch (JSONException e) {
            e.printStackTrace();
            privateInfo = null;
        }
        root.put(privateInfo);
        // getVersion gives 0 when nothing is stored yet, so the first save runs migrate and then
        // records Version 1.
        saveJsonArray("PrivateInfo", getVersion("PrivateInfo"), root);
        return true;
    }

    /**
     * 读取保存的列表信息
     * 
     * @return 返回信息项数组
     */
    public ArrayList<OptionItem> loadInfoList() {
        JSONArray root = loadJsonArray("PrivateInfo");
        // Stays null, not an empty list, when nothing is stored, detail is empty, the decrypted
        // text does not parse, or it holds no objects.
        ArrayList<OptionItem> loadItems = null;
        if (root != null && root.length() > 0 && root.opt(0) instanceof JSONObject) {
            JSONObject obj = (JSONObject) root.opt(0);
            String info = obj.optString("detail", "");
            if (info != null && !info.equals("")) {
                // Uses the same keyfile key that saveInfoList encrypts with.
                byte[] decrypt = TDCryptUtils.Decryt_Type_First(info,
                        TDCryptUtils.getKeyForKeyfile());
                String decryptJsonStr = new String(decrypt);
                if (decryptJsonStr != null && !decryptJsonStr.equals("")) {
                    try {
                        JSONArray jsArray = new JSONArray(decryptJsonStr);
                        if (jsArray != null && jsArray.length() > 0) {
                            for (int i = 0; i < jsArray.length(); i++) {
                                // Entries that are not objects are skipped, and the load goes on
                                // with the rest.
                                if (jsArray.opt(i) instanceof JSONObject) {
                                    OptionItem item = parseInfo((JSONObject) jsArray.opt(i));

                                    if (loadItems == null) {
                                        loadItems = new ArrayList<OptionItem>();
                                    }
                                    loadItems.add(item);// 保存
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return loadItems;
    }

    /**
     * 生成Info
     */
    private JSONObject buildInfoJson(int type, String info, int status) {
        // A null info becomes "" and any non-zero status becomes 1; for example, status -3 is
        // stored as 1.
        JSONObject infojson = null;
        try {
            infojson = new JSONObject();
            infojson.put("type", type);
            infojson.put("info", info == null ? "" : info);
            infojson.put("status", status == 0 ? 0 : 1);
        } catch (JSONException e) {
            e.printStackTrace();
            infojson = null;
        }
        return infojson;
    }

    /**
     * 添加Info
     */
    private JSONArray appendInfo(JSONArray array, int type, String info, int status) {
        JSONObject infoJson = buildInfoJson(type, info, status);
        // The array is created on the first call, so saveInfoList passes null once and then gets
        // back the same array each time.
        if (array == null) {
            array = new JSONArray();
        }
        array.put(infoJson);
        return array;
    }

    /**
     * 从InfoJSONObject中解析信息项到OptionItem
     */
    private OptionItem parseInfo(JSONObject jsonObj) {
        // The stored keys info and status map back to title and sort; missing keys fall back to
        // type 0, title "" and sort 0.
        OptionItem item = new OptionItem();
        int type = jsonObj.optInt("type", 0);
        item.setType(type);
        String title = jsonObj.optString("info", "");
        item.setTitle(title);
        int sortNum = jsonObj.optInt("status", 0);
        item.setSort(sortNum);
        return item;
    }

    public void saveIsSyn(int issyn) {
        // Other values are ignored, so saveIsSyn(2) writes nothing.
        if (issyn == 0 || issyn == 1) {
            updateField("TimeInfo", "issyn", issyn);
        }
    }

    public void saveCurTime(long curtime) {
        // The long is boxed to Long, which is the type updateField casts to for this field name.
        updateField("TimeInfo", "curtime", curtime);
    }

    public void saveCompensate(long compensate) {
        updateField("TimeInfo", "compensate", compensate);
    }

    /**
     * 从JSONObject中解析时间信息
     */
    private TimeRangeInfo parseTimeInfo(JSONObject jsonObj) {
        // The JSON names map to the setters as localtime to begin time, networktime to finish
        // time, curtime to start time and compensate to end time; missing keys read as 0.
        TimeRangeInfo item = new TimeRangeInfo();
        int status = jsonObj.optInt("issyn", 0);
        item.setStatus(status);
        long beginTime = jsonObj.optLong("localtime", 0L);
        item.setBeginTime(beginTime);
        long finishTime = jsonObj.optLong("networktime", 0L);
        item.setFinishTime(finishTime);
        long startTime = jsonObj.optLong("curtime", 0L);
        item.setStartTime(startTime);
        long endTime = jsonObj.optLong("compensate", 0L);
        item.setEndTime(endTime);
        return item;
    }

    /**
     * 读取TimeInfo信息
     */
    public TimeRangeInfo loadTimeInfo() {
        // Returns null when no TimeInfo entry exists or its first element is not an object.
        JSONArray root = loadJsonArray("TimeInfo");
        TimeRangeInfo timeInfo = null;
        if (root != null && root.length() > 0 && root.opt(0) instanceof JSONObject) {
            JSONObject obj = (JSONObject) root.opt(0);
            timeInfo = parseTimeInfo(obj);

        }
        return timeInfo;
    }

    /**
     * 处理同时需要保存多个数据Json信息，特意列出
     */
    private boolean saveJsonArray(String key, int version, JSONArray array) {
        // Only the keys PrivateInfo and TimeInfo are accepted; any other key returns false and
        // writes nothing.
        boolean ret = false;
        JSONObject saveValue = new JSONObject();
        try {
            String name = "";
            if ("PrivateInfo".equals(key)) {
                name = "privateinfo";
            } else if ("TimeInfo".equals(key)) {
                name = "timeinfo";
            } else {
                return ret;
            }
            JSONArray saveArray = array;
            // A version below 1 means old or absent data, so migrate runs first; it returns the
            // array it was given, so saveArray stays the same.
            if (version < 1) {
                JSONArray upgradeArray = migrate(key, array);
                if (upgradeArray != null && !upgradeArray.equals(array)) {
                    saveArray = upgradeArray;
                }
            }

            // The result looks like {"timeinfo":[...],"Version":1}; a null array is stored as "",
            // which loadJsonArray later cannot read as an array, so it yields null.
            saveValue.put(name, saveArray == null ? "" : saveArray);
            saveValue.putOpt("Version", 1);

            editor.putString(key, saveValue.toString());// save
            // commit writes synchronously, but its result is not checked, so ret becomes true once
            // the puts succeed.
            editor.commit();
            ret = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 处理同时需要读取多个数据Json信息，特意列出
     */
    private JSONArray loadJsonArray(String key) {
        JSONArray saveArray = null;
        try {
            String jsonstr = null;
            // A missing key and a stored literal "null" are both treated as no data.
            if (prefs.contains(key)) {
                jsonstr = prefs.getString(key, "null");
            }
            if (jsonstr == null || jsonstr.equals("null")) {
                return saveArray;
            }
            JSONObject jsonObj = new JSONObject(jsonstr);
            String name = "";
            if ("PrivateInfo".equals(key)) {
                name = "privateinfo";
            } else if ("TimeInfo".equals(key)) {
                name = "timeinfo";
            } else {
                return saveArray;
            }

            // An envelope without a Version field counts as version 0 and goes through migrate;
            // the migrated array is saved again only when it differs from the stored one.
            int version = jsonObj.optInt("Version", 0);
            // Throws when the named array is absent, and the catch then returns null.
            saveArray = jsonObj.getJSONArray(name);
            if (version >= 1) {// 如果当前版本小于最新，则更新保存到文件中
                return saveArray;
            }
            JSONArray upgradeArray = migrate(key, saveArray);
            if (upgradeArray != null && !upgradeArray.equals(saveArray)) {
                saveJsonArray(key, version, upgradeArray);
                return upgradeArray;
            } else {
                return saveArray;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return saveArray;
    }

    /**
     * 每次读取都返回版本号
     */
    private int getVersion(String key) {
        // Returns 0 for a missing key, a stored "null", a missing Version field or JSON that does
        // not parse.
        int ret = 0;
        try {
            String jsonstr = null;
            if (prefs.contains(key)) {
                jsonstr = prefs.getString(key, "null");
            }
            if (jsonstr == null || jsonstr.equals("null")) {
                return ret;
            }

            JSONObject jsonObj = new JSONObject(jsonstr);
            ret = jsonObj.optInt("Version", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 更新各个字段专用的重载方法
     * 
     * @param key eg:PrivateInfo,TimeInfo
     * @param filedName 字段名
     * @param value 参数值
     */
    public boolean updateField(String key, String filedName, Object value) {
        // A blank key or field name is rejected before anything is read.
        if (key == null || key.trim().equals("")) {
            return false;
        }
        if (filedName == null || filedName.trim().equals("")) {
            return false;
        }
        JSONArray loadArray;
        try {
            loadArray = loadJsonArray(key);
            // The TimeInfo entry is made by its first write; a PrivateInfo entry only by
            // saveInfoList, and false means none was stored.
            if ("TimeInfo".equals(key) && (loadArray == null || loadArray.length() == 0)) {
                loadArray = new JSONArray().put(new JSONObject());
            }
            if (loadArray != null && loadArray.length() > 0) {
                // Fields are edited only when the array holds exactly one object; otherwise the
                // array is saved again unchanged and true is still returned.
                if ("TimeInfo".equals(key) && loadArray.length() == 1
                        && loadArray.opt(0) instanceof JSONObject) {
                    JSONObject obj = (JSONObject) loadArray.opt(0);
                    if ("issyn".equals(filedName)) {
                        // issyn needs an Integer; a Long throws ClassCastException, which the
                        // outer catch turns into false.
                        obj.put(filedName, (Integer) value);
                    } else if ("localtime".equals(filedName) || "networktime".equals(filedName)
                            || "curtime".equals(filedName) || "compensate".equals(filedName)) {
                        // Time fields need a Long, so an Integer such as 5 fails the cast and
                        // returns false; unknown field names are ignored, but the entry is still
                        // saved.
                        obj.put(filedName, (Long) value);
                    }
                } else if ("PrivateInfo".equals(key) && loadArray.length() == 1
                        && loadArray.opt(0) instanceof JSONObject) {
                    JSONObject obj = (JSONObject) loadArray.opt(0);
                    if ("detail".equals(filedName)) {
                        // A null value stores "" for detail, and a value that is not a String
                        // fails the cast and returns false.
                        obj.put(filedName, value == null ? "" : (String) value);
                    }
                }
                // Saves with the current version, so an unversioned entry goes through migrate and
                // is marked version 1.
                saveJsonArray(key, getVersion(key), loadArray);
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 从0到1，什么都不处理。只打印日志
     */
    private JSONArray migrate(String key, JSONArray array) {
        // Only logs and returns the same array object, so the equals checks in the callers find no
        // change.
        Log.d("NetworkRequestJSONHelperLog", "更新版本   key = " + key);
        return array;
    }
}
