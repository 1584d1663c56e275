/*
 * Stores app configuration as flat key-value pairs in a private SharedPreferences file named
 * "ConfigurationInfo" and rebuilds the model objects from it. Each save method copies one model
 * object's getters into keys with a fixed or caller-supplied prefix. It then calls commit or apply
 * on a single editor that every method shares. Each load method creates a fresh object and sets
 * only the fields whose keys exist. loadAppState is the one method that gathers every loaded part
 * into a SessionState. Save and load must use the same key strings and value types, or a stored
 * value is never read back.
 */
package com.pelmezo.ktvdarenlib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.pelmezo.ktvdarenlib.model.BasicSystemConfigEntity;
import com.pelmezo.ktvdarenlib.model.CityConfigEntity;
import com.pelmezo.ktvdarenlib.model.SingerConfigEntity;
import com.pelmezo.ktvdarenlib.model.SystemConfigEntityV2;
import com.pelmezo.ktvdarenlib.model.ListState;
import com.pelmezo.ktvdarenlib.model.LocationInfo;
import com.pelmezo.ktvdarenlib.model.ClientConfig;
import com.pelmezo.ktvdarenlib.model.ValueHolder;
import com.pelmezo.ktvdarenlib.model.NamedCounter;
import com.pelmezo.ktvdarenlib.model.SongSummary;
import com.pelmezo.ktvdarenlib.model.SessionState;

/**
 * Helper class used to store configuration data in shared preferences.
 * 
 */
public class SharedPrefsConfig {
	/**
	 * Opened once in the constructor; every load method reads through it.
	 */
	private SharedPreferences prefs;
	/**
	 * One editor shared by all save methods, so puts staged by one method are also written by the
	 * next commit or apply from any method.
	 */
	private SharedPreferences.Editor editor;

	/**
	 * A non-null context is a precondition for every other method, because each one reads prefs or
	 * writes through editor and both are set only here.
	 */
	public SharedPrefsConfig(Context application) {
		if (null != application) {
			prefs = application.getSharedPreferences("ConfigurationInfo",
					Context.MODE_PRIVATE);
			editor = prefs.edit();
		}
	}

	/**
	 * 保存软件状态配置数据
	 * 
	 * @param appState
	 */
	public boolean saveAppState(SessionState appState) {
		// A null argument skips all writes, but the method still returns true; the boolean from
		// commit is not passed on.
		if (appState != null) {
			editor.putBoolean("FirstLoginSoftware", appState.isEnabled());// 保存软件状态信息
			editor.putInt("historyVerCode", appState.getRetryCount());// 保存历史版本号
			// commit writes synchronously on the calling thread, together with any puts already
			// pending on the shared editor.
			editor.commit();
		}

		return true;
	}

	/**
	 * 保存欢迎图片相关信息
	 * 
	 * @param songSummary
	 * 
	 */
	public void saveWelcomePicture(String prefix, SongSummary songSummary) {
		// Nothing is written unless both arguments are non-null. With prefix "WelcomePicture" the
		// keys become "WelcomePicture_Enable", "WelcomePicture_PhotoUrl" and so on, which are the
		// names loadWelcomePicture reads; any other prefix writes keys that no load method here
		// reads.
		if ((prefix != null) && (songSummary != null)) {
			// The key suffixes do not follow the getter names (songCode goes to _Enable, title to
			// _PhotoUrl, singer to _CreateDate), and loadWelcomePicture applies the same pairing
			// in reverse.
			editor.putInt(prefix + "_Enable", songSummary.getSongCode());
			editor.putString(prefix + "_PhotoUrl", songSummary.getTitle());
			editor.putString(prefix + "_CreateDate", songSummary.getSinger());
			editor.putInt(prefix + "_MaxUseTime", songSummary.getPlayCount());
			editor.putInt(prefix + "_ShowWay", songSummary.getScore());
			editor.putInt(prefix + "_ShowTime", songSummary.getRank());

			// apply updates the in-memory preferences at once and queues the disk write, so a
			// following load in this process already sees the values.
			editor.apply();
		}
	}

	/**
	 * 保存版本相关信息
	 * 
	 * @param currentVersion
	 */
	public void saveVersionInfo(String prefix, NamedCounter currentVersion) {
		// Same null rule as saveWelcomePicture; only prefix "VersionInfo" produces keys that
		// loadVersionInfo reads, for example "VersionInfo_Number" for the count.
		if ((prefix != null) && (currentVersion != null)) {
			editor.putString(prefix + "_Name", currentVersion.getName());
			editor.putInt(prefix + "_Number", currentVersion.getCount());
			// total is stored under the _IsVirtualVersion suffix and loadVersionInfo passes it
			// back to setTotal.
			editor.putInt(prefix + "_IsVirtualVersion", currentVersion.getTotal());

			editor.apply();
		}
	}
	/**
	 * 保存基础系统内容
	 * 
	 * @param basicSystemConfigEntity
	 */
	public void saveBasicConfig(BasicSystemConfigEntity basicSystemConfigEntity) {
		// The entity is not null-checked, so it must be non-null; every key passes through
		// prefixKey, e.g. "_isShowKtv" becomes "NetConfigPlatfrom_isShowKtv".
		editor.putInt(prefixKey("_isShowKtv"),
				basicSystemConfigEntity.getKtvisshow());
		editor.putString(prefixKey("_NoShowMarkets"),
				basicSystemConfigEntity.getNoshowmarkets());
		editor.putInt(prefixKey("_Zhoupaihang"),
				basicSystemConfigEntity.getZhoumusicranking());
		editor.putInt(prefixKey("_Zhouxinren"),
				basicSystemConfigEntity.getZhouuserranking());
		editor.putInt(prefixKey("_Recommendsinger"),
				basicSystemConfigEntity.getRecommendsinger());
		editor.putInt(prefixKey("_AdsIsCut"),
				basicSystemConfigEntity.getAdsiscut());
		editor.putInt(prefixKey("_AdsCircleModel"),
				basicSystemConfigEntity.getAdscirclemodel());
		// Stored as an int, and loadSystemConfig reads it back with getInt; changing the put type
		// of any key here without changing the matching getter there makes SharedPreferences throw
		// ClassCastException on load.
		editor.putInt(prefixKey("_IsPush"), basicSystemConfigEntity.isIspush());
		editor.putString(prefixKey("_TimingPush"),
				basicSystemConfigEntity.getTimingpush());
		editor.putInt(prefixKey("_TimingPushMargin"),basicSystemConfigEntity.getTimingpushmargin());
		editor.putInt(prefixKey("_CirclePush"),basicSystemConfigEntity.getCirclepush());

		editor.putInt(prefixKey("_MusicTimeLimit"),basicSystemConfigEntity.getMusictimelimit());
		editor.putInt(prefixKey("_StickLimit"),basicSystemConfigEntity.getMusicsticklimit());
		editor.putInt(prefixKey("_RecordUploadMode"),basicSystemConfigEntity.getMusicupway());

		// The long size goes under _PicSizeChang and the square size (zheng) under _PicSizeFang;
		// loadSystemConfig uses these same key names.
		editor.putString(prefixKey("_PicSizeChang"), basicSystemConfigEntity.getPicsize_chang());
		editor.putString(prefixKey("_PicSizeFang"), basicSystemConfigEntity.getPicsize_zheng());

		editor.putInt(prefixKey("_pictureCount"), basicSystemConfigEntity.getPicturecount());

		editor.putInt(prefixKey("_newestmusic"), basicSystemConfigEntity.getNewestmusic());
		editor.putInt(prefixKey("_familyrecommendmusic"),
				basicSystemConfigEntity.getFamilyrecommendmusic());
		editor.putInt(prefixKey("_bztopranking"), basicSystemConfigEntity.getBztopranking());
		editor.putInt(prefixKey("_bznewranking"), basicSystemConfigEntity.getBznewranking());
		editor.putInt(prefixKey("_hotmusic"), basicSystemConfigEntity.getHotmusic());

		editor.putInt(prefixKey("_PhotoUpWay"), basicSystemConfigEntity.getPhotoupway());
		editor.putInt(prefixKey("_RTMPServerMode"), basicSystemConfigEntity.getRoomuseway());

		// The two boolean keys here must be read back with getBoolean, as loadSystemConfig does.
		editor.putBoolean(prefixKey("_isyanzheng"),basicSystemConfigEntity.isIsyanzheng());
		editor.putString(prefixKey("_uplink"), basicSystemConfigEntity.getUplink());
		editor.putString(prefixKey("_downlink"), basicSystemConfigEntity.getDownlink());
		editor.putString(prefixKey("_rtmproomids"), basicSystemConfigEntity.getRtmproomids());

		editor.putBoolean(prefixKey("_RemoteLogEnabled"), basicSystemConfigEntity.isEnablelog());
		editor.putString(prefixKey("_RemoteLogRoomIds"), basicSystemConfigEntity.getRoomids());
		editor.putString(prefixKey("_RemoteLogUserIds"), basicSystemConfigEntity.getUserids());

		// Synchronous commit of all staged basic-config keys.
		editor.commit();
	}

	/**
	 * 保存根据地区获取系统内容
	 * 
	 * @param cityBasicConfigEntity
	 */
	public void saveCityConfig(CityConfigEntity cityBasicConfigEntity) {
		// No null check; the entity must be non-null. The two keys are read back in the city part
		// of loadSystemConfig.
		editor.putString(prefixKey("_FileCreateTime"),
				cityBasicConfigEntity.getCityfilecreatetime());
		editor.putString(prefixKey("_LocationFilePath"),
				cityBasicConfigEntity.getCityfilepath());
		editor.commit();
	}

	/**
	 * 保存歌手信息
	 * 
	 * @param singerConfigEntity
	 */
	public void saveSingerConfig(SingerConfigEntity singerConfigEntity) {
		// The singer id is an int key; loadSystemConfig reads it with getInt and a -1 fallback.
		editor.putInt(prefixKey("_singerid"),
				singerConfigEntity.getSingerid());
		editor.putString(prefixKey("_SingerInfoDbTime"),
				singerConfigEntity.getSingeraddtime());
		editor.putString(prefixKey("_SingerInfoDbPath"),
				singerConfigEntity.getSingerfilepath());
		editor.commit();
	}

	/**
	 * 加前缀
	 *
	 * @param key
	 */
	private String prefixKey(String key) {
		// Rejects null, empty and whitespace-only suffixes, so a blank key such as "  " throws
		// IllegalArgumentException rather than producing the bare prefix.
		if (key == null || key.trim().equals(""))
			throw new IllegalArgumentException("key must not be null or empty");
		// Every network-config key written or read in this class goes through here, so changing
		// this prefix orphans all values already stored under the old one.
		return "NetConfigPlatfrom" + key;
	}

	/**
	 * 保存客户端本地配置信息
	 * 
	 * @param localConfig
	 */
	public void saveLocalConfig(ListState localConfig) {
		// A null argument writes nothing. Each ListState field is stored under a fixed
		// "LocalConfigPlatfrom_" key whose name does not follow the getter: getKey goes to
		// _FBD_Sidebar_Ktv, getName to _LocationFileTime, getPage to _SingerFileState.
		if (localConfig != null) {
			editor.putInt("LocalConfigPlatfrom_FBD_Sidebar_Ktv",
					localConfig.getKey());
			editor.putString("LocalConfigPlatfrom_LocationFileTime",
					localConfig.getName());
			editor.putString("LocalConfigPlatfrom_LocationFilePath",
					localConfig.getImageUrl());
			editor.putString("LocalConfigPlatfrom_SingerInfoDbTime",
					localConfig.getTitle());
			editor.putString("LocalConfigPlatfrom_SingerInfoDbPath",
					localConfig.getSubtitle());

			editor.putInt("LocalConfigPlatfrom_SingerFileState",
					localConfig.getPage());
			editor.putInt("LocalConfigPlatfrom_PushMessageEnable",
					localConfig.getPageSize());
			editor.putString("LocalConfigPlatfrom_PushMessageType",
					localConfig.getDescription());
			// count and total go to the _a and _b keys; loadLocalConfig maps them back to setCount
			// and setTotal in that order.
			editor.putInt("LocalConfigPlatfrom_PushMessageLastId_a",
					localConfig.getCount());
			editor.putInt("LocalConfigPlatfrom_PushMessageLastId_b",
					localConfig.getTotal());
			editor.putInt("LocalConfigPlatfrom_AutoCheckTime_Month",
					localConfig.getStatus());
			editor.putInt("LocalConfigPlatfrom_AutoCheckTime_Day",
					localConfig.getLevel());
			editor.putBoolean("LocalConfigPlatfrom_ShowLKBox", localConfig.isEnabled());

			// Asynchronous write, same visibility as in saveWelcomePicture.
			editor.apply();
		}
	}

	/**
	 * 保存定位信息
	 * 
	 * @param locationInfo
	 */
	@SuppressLint("NewApi")
	public boolean saveLocationInfo(LocationInfo locationInfo) {
		// A null argument skips all writes, yet the method still returns true.
		if (locationInfo != null) {
			// Coordinates and radius are stored with putFloat, so loadLocationInfo must read them
			// with getFloat.
			editor.putFloat("LocationInfo_Longitude", locationInfo.getLongitude());// 保存经度
			editor.putFloat("LocationInfo_Latitude", locationInfo.getLatitude());// 保存纬度
			editor.putFloat("LocationInfo_Radius", locationInfo.getRadius());// 保存半径

			editor.putString("LocationInfo_Province",
					locationInfo.getProvince());// 保存省份
			editor.putString("LocationInfo_City", locationInfo.getCity());// 保存城市
			editor.putString("LocationInfo_Area", locationInfo.getArea());// 保存地区
			editor.putString("LocationInfo_Addr", locationInfo.getAddr());// 保存地址信息

			editor.putInt("LocationInfo_TargetArea",
					locationInfo.getTargetArea());// 保存目标区域编码
			editor.putString("LocationInfo_TargetCity",
					locationInfo.getTargetCity());// 保存目标地区
			editor.putString("LocationInfo_TargetCityJC",
					locationInfo.getTargetCityJc());// 保存目标城市简称

			// Synchronous commit; its result is not returned.
			editor.commit();
		}

		return true;
	}

	/**
	 * 加载徽章信息
	 */
	public ValueHolder loadBadgeInfo() {
		// The holder is returned as constructed when "SaveAllBadgeTime_Time" is absent; no save
		// method in this class writes that key.
		ValueHolder valueHolder = new ValueHolder();

		if (prefs.contains("SaveAllBadgeTime_Time")) {
			valueHolder.setValue(prefs.getString("SaveAllBadgeTime_Time", ""));
		}

		return valueHolder;
	}

	/**
	 * 加载欢迎图片配置信息
	 */
	private SongSummary loadWelcomePicture() {
		// Reads the fixed "WelcomePicture" prefix. Each field keeps the SongSummary default unless
		// its key exists, so a partly saved set yields a partly filled object.
		SongSummary welcomePhotoInfo = new SongSummary();

		if (prefs.contains("WelcomePicture_Enable")) {
			welcomePhotoInfo.setSongCode(prefs.getInt("WelcomePicture_Enable",
					0));
		}
		if (prefs.contains("WelcomePicture_PhotoUrl")) {
			welcomePhotoInfo.setTitle(prefs.getString("WelcomePicture_PhotoUrl",
					""));
		}
		if (prefs.contains("WelcomePicture_CreateDate")) {
			welcomePhotoInfo.setSinger(prefs.getString(
					"WelcomePicture_CreateDate", ""));
		}
		if (prefs.contains("WelcomePicture_MaxUseTime")) {
			welcomePhotoInfo.setPlayCount(prefs.getInt(
					"WelcomePicture_MaxUseTime", 0));
		}
		if (prefs.contains("WelcomePicture_ShowWay")) {
			welcomePhotoInfo.setScore(prefs.getInt("WelcomePicture_ShowWay", 0));
		}
		if (prefs.contains("WelcomePicture_ShowTime")) {
			welcomePhotoInfo.setRank(prefs
					.getInt("WelcomePicture_ShowTime", 0));
		}

		return welcomePhotoInfo;
	}

	/**
	 * 加载版本信息
	 */
	private NamedCounter loadVersionInfo() {
		// Reads the fixed "VersionInfo" prefix; absent keys leave NamedCounter defaults in place.
		NamedCounter currentVerInfo = new NamedCounter();

		if (prefs.contains("VersionInfo_Name")) {
			currentVerInfo.setName(prefs.getString("VersionInfo_Name", ""));
		}
		if (prefs.contains("VersionInfo_Number")) {
			currentVerInfo.setCount(prefs.getInt("VersionInfo_Number", 0));
		}
		if (prefs.contains("VersionInfo_IsVirtualVersion")) {
			currentVerInfo.setTotal(prefs.getInt("VersionInfo_IsVirtualVersion",
					0));
		}
		return currentVerInfo;
	}

	/**
	 * 加载系统配置信息
	 */
	private ClientConfig loadSystemConfigWrapper() {
		// The ClientConfig is built from a freshly loaded SystemConfigEntityV2 on every call.
		SystemConfigEntityV2 systemConfigEntity= loadSystemConfig();
		return new ClientConfig(systemConfigEntity);
	}

	/**
	 * 加载系统配置信息
	 */
	public SystemConfigEntityV2 loadSystemConfig() {
		// Builds the parent entity and its three sub-entities, attaches them, then fills each
		// sub-entity key by key.
		SystemConfigEntityV2 systemConfigEntity = new SystemConfigEntityV2();

		BasicSystemConfigEntity basicSystemConfigEntity = new BasicSystemConfigEntity();
		CityConfigEntity cityBasicConfigEntity = new CityConfigEntity();
		SingerConfigEntity singerConfigEntity = new SingerConfigEntity();

		systemConfigEntity.setBasic(basicSystemConfigEntity);
		systemConfigEntity.setCity(cityBasicConfigEntity);
		systemConfigEntity.setSinger(singerConfigEntity);

		// 加载基础配置信息
		String keyString = prefixKey("_isShowKtv");
		// Because contains() has already confirmed the key, the fallback passed to each getter
		// (-1, 0, 60, 3 and so on) is never returned here. A missing key leaves the entity's own
		// initial value, not that fallback.
		if (prefs.contains(keyString)) {
			basicSystemConfigEntity.setKtvisshow(prefs.getInt(keyString, -1));
		}
		keyString = prefixKey("_NoShowMarkets");
		if (prefs.contains(keyString)) {
			basicSystemConfigEntity.setNoshowmarkets(prefs.getString(keyString, ""));
		}
		keyString = prefixKey("_Zhoupaihang");
		if (prefs.contains(keyString)) {
			basicSystemConfigEntity.setZhoumusicranking(prefs
					.getInt(keyString, -1));
		}
		keyString = prefixKey("_Zhouxinren");
		if (prefs.contains(keyString)) {
			basicSystemConfigEntity.setZhouuserranking(prefs
					.getInt(keyString, -1));
		}
		keyString = prefixKey("_Recommendsinger");
		if (prefs.contains(keyString)) {
			basicSystemConfigEntity.setRecommendsinger(prefs.getInt(
					keyString, -1));
		}
		keyString = prefixKey("_AdsIsCut");
		if (prefs.contains(keyString)) {
			basicSystemConfigEntity.setAdsiscut(prefs.getInt(keyString, -1));
		}
		keyString = prefixKey("_AdsCircleModel");
		if (prefs.contains(keyString)) {
			basicSystemConfigEntity.setAdscirclemodel(prefs.getInt(
					keyString, -1));
		}
		keyString = prefixKey("_IsPush");
		if (prefs.contains(keyString)) {
			basicSystemConfigEntity.setIspush(prefs.getInt(keyString, 0));
		}
		keyString = prefixKey("_TimingPush");
		if (prefs.contains(keyString)) {
			basicSystemConfigEntity.setTimingpush(prefs.getString(keyString, ""));
		}
		keyString = prefixKey("_TimingPushMargin");
		if (prefs.contains(keyString)) {
			basicSystemConfigEntity.setTimingpushmargin(prefs.getInt(keyString, 0));
		}
		keyString = prefixKey("_CirclePush");
		if (prefs.contains(keyString)) {
			basicSystemConfigEntity.setCirclepush(prefs.getInt(keyString,0));
		}

		keyString=prefixKey("_MusicTimeLimit");
		if (prefs.contains(keyString)) {
			basicSystemConfigEntity.setMusictimelimit(prefs.getInt(keyString,60));
		}

		keyString=prefixKey("_StickLimit");
		if (prefs.contains(keyString)) {
			basicSystemConfigEntity.setMusicsticklimit(prefs.getInt(keyString, 10));
		}
		keyString=prefixKey("_RecordUploadMode");
		if (prefs.contains(keyString)) {
			basicSystemConfigEntity.setMusicupway(prefs.getInt(keyString, 3));
		}
		keyString=prefixKey("_PicSizeChang");
		if (prefs.contains(keyString)) {
			// The fallback constant is likewise unused once contains() succeeds; with no stored
			// key, picsize_chang keeps whatever BasicSystemConfigEntity sets itself.
			basicSystemConfigEntity.setPicsize_chang(prefs.getString(keyString, BasicSystemConfigEntity.PICTURE_CROP_STANDARD_1138));
		}
		keyString=prefixKey("_PicSizeFang");
		if (prefs.contains(keyString)) {
			basicSystemConfigEntity.setPicsize_zheng(prefs.getString(keyString, BasicSystemConfigEntity.PICTURE_CROP_STANDARD_640));
		}
		keyString=prefixKey("_pictureCount");
		if (prefs.contains(keyString)) {
			basicSystemConfigEntity.setPicturecount(prefs.getInt(keyString, 20));
		}

		keyString=prefixKey("_familyrecommendmusic");
		if (prefs.contains(keyString)) {
			basicSystemConfigEntity.setFamilyrecommendmusic(prefs.getInt(keyString, -1));
		}
		keyString=prefixKey("_bztopranking");
		if (prefs.contains(keyString)) {
			basicSystemConfigEntity.setBztopranking(prefs.getInt(keyString, -1));
		}
		keyString=prefixKey("_bznewranking");
		if (prefs.contains(keyString)) {
			basicSystemConfigEntity.setBznewranking(prefs.getInt(keyString, -1));
		}
		keyString=prefixKey("_hotmusic");
		if (prefs.contains(keyString)) {
			basicSystemConfigEntity.setHotmusic(prefs.getInt(keyString, -1));
		}
		keyString=prefixKey("_newestmusic");
		if (prefs.contains(keyString)) {
			basicSystemConfigEntity.setNewestmusic(prefs.getInt(keyString, -1));
		}
		keyString=prefixKey("_PhotoUpWay");
		if (prefs.contains(keyString)) {
			basicSystemConfigEntity.setPhotoupway(prefs.getInt(keyString, 2));
		}
		keyString=prefixKey("_RTMPServerMode");
		if (prefs.contains(keyString)) {
			basicSystemConfigEntity.setRoomuseway(prefs.getInt(keyString, 0));
		}
		keyString = prefixKey("_RemoteLogEnabled");
		// Booleans are read with getBoolean, matching the putBoolean calls in saveBasicConfig.
		if (prefs.contains(keyString)) {
			basicSystemConfigEntity.setEnablelog(prefs.getBoolean(keyString, false));
		}
		keyString=prefixKey("_isyanzheng");
		if (prefs.contains(keyString)) {
			basicSystemConfigEntity.setIsyanzheng(prefs.getBoolean(keyString, true));
		}
		keyString=prefixKey("_uplink");
		if (prefs.contains(keyString)) {
			basicSystemConfigEntity.setUplink(prefs.getString(keyString, ""));
		}
		keyString=prefixKey("_downlink");
		if (prefs.contains(keyString)) {
			basicSystemConfigEntity.setDownlink(prefs.getString(keyString, ""));
		}
		keyString=prefixKey("_rtmproomids");
		if (prefs.contains(keyString)) {
			basicSystemConfigEntity.setRtmproomids(prefs.getString(keyString, ""));
		}
		keyString=prefixKey("_RemoteLogRoomIds");
		if (prefs.contains(keyString)) {
			basicSystemConfigEntity.setRoomids(prefs.getString(keyString, ""));
		}
		keyString=prefixKey("_RemoteLogUserIds");
		if (prefs.contains(keyString)) {
			basicSystemConfigEntity.setUserids(prefs.getString(keyString, ""));
		}
		// 加载地区配置信息
		keyString = prefixKey("_FileCreateTime");
		// City keys share the "NetConfigPlatfrom" prefix with the basic keys, so each suffix must
		// stay unique across all three sub-entities.
		if (prefs.contains(keyString)) {
			cityBasicConfigEntity.setCityfilecreatetime(prefs.getString(
					keyString, ""));
		}
		keyString = prefixKey("_LocationFilePath");
		if (prefs.contains(keyString)) {
			cityBasicConfigEntity.setCityfilepath(prefs.getString(keyString,
					""));
		}
		// 加载歌手信息
		keyString = prefixKey("_singerid");
		if (prefs.contains(keyString)) {
			singerConfigEntity.setSingerid(prefs.getInt(keyString, -1));
		}
		// Stages the singer id, either the loaded value or the entity's default, on the shared
		// editor without committing. It reaches disk only when a later save method calls commit or
		// apply.
		editor.putInt(prefixKey("_singerid"), singerConfigEntity.getSingerid());
		keyString = prefixKey("_SingerInfoDbTime");
		if (prefs.contains(keyString)) {
			singerConfigEntity.setSingeraddtime(prefs.getString(keyString, ""));
		}
		keyString = prefixKey("_SingerInfoDbPath");
		if (prefs.contains(keyString)) {
			singerConfigEntity.setSingerfilepath(prefs
					.getString(keyString, ""));
		}

		// The returned entity always carries all three sub-entities, even when no keys exist.
		return systemConfigEntity;
	}

	/**
	 * 加载客户端本地配置信息
	 */
	private ListState loadLocalConfig() {
		// Mirrors saveLocalConfig key for key. When a key is missing the ListState default stays,
		// e.g. pageSize is not forced to the unused fallback 1.
		ListState localConfigInfo = new ListState();

		if (prefs.contains("LocalConfigPlatfrom_FBD_Sidebar_Ktv")) {
			localConfigInfo.setKey(prefs.getInt(
					"LocalConfigPlatfrom_FBD_Sidebar_Ktv", -1));
		}
		if (prefs.contains("LocalConfigPlatfrom_LocationFileTime")) {
			localConfigInfo.setName(prefs.getString(
					"LocalConfigPlatfrom_LocationFileTime", ""));
		}
		if (prefs.contains("LocalConfigPlatfrom_LocationFilePath")) {
			localConfigInfo.setImageUrl(prefs.getString(
					"LocalConfigPlatfrom_LocationFilePath", ""));
		}
		if (prefs.contains("LocalConfigPlatfrom_SingerInfoDbTime")) {
			localConfigInfo.setTitle(prefs.getString(
					"LocalConfigPlatfrom_SingerInfoDbTime", ""));
		}
		if (prefs.contains("LocalConfigPlatfrom_SingerInfoDbPath")) {
			localConfigInfo.setSubtitle(prefs.getString(
					"LocalConfigPlatfrom_SingerInfoDbPath", ""));
		}

		if (prefs.contains("LocalConfigPlatfrom_SingerFileState")) {
			localConfigInfo.setPage(prefs.getInt(
					"LocalConfigPlatfrom_SingerFileState", 0));
		}
		if (prefs.contains("LocalConfigPlatfrom_PushMessageEnable")) {
			localConfigInfo.setPageSize(prefs.getInt(
					"LocalConfigPlatfrom_PushMessageEnable", 1));
		}
		if (prefs.contains("LocalConfigPlatfrom_PushMessageType")) {
			localConfigInfo.setDescription(prefs.getString(
					"LocalConfigPlatfrom_PushMessageType", ""));
		}
		if (prefs.contains("LocalConfigPlatfrom_PushMessageLastId_a")) {
			localConfigInfo.setCount(prefs.getInt(
					"LocalConfigPlatfrom_PushMessageLastId_a", 0));
		}
		if (prefs.contains("LocalConfigPlatfrom_PushMessageLastId_b")) {
			localConfigInfo.setTotal(prefs.getInt(
					"LocalConfigPlatfrom_PushMessageLastId_b", 0));
		}
		if (prefs.contains("LocalConfigPlatfrom_AutoCheckTime_Month")) {
			localConfigInfo.setStatus(prefs.getInt(
					"LocalConfigPlatfrom_AutoCheckTime_Month", 0));
		}
		if (prefs.contains("LocalConfigPlatfrom_AutoCheckTime_Day")) {
			localConfigInfo.setLevel(prefs.getInt(
					"LocalConfigPlatfrom_AutoCheckTime_Day", 0));
		}
		if (prefs.contains("LocalConfigPlatfrom_ShowLKBox")) {
			localConfigInfo.setEnabled(prefs.getBoolean(
					"LocalConfigPlatfrom_ShowLKBox", false));
		}
		return localConfigInfo;
	}

	/**
	 * 加载定位信息
	 */
	private LocationInfo loadLocationInfo() {
		// Mirrors saveLocationInfo; the string fallbacks are null but are never reached because
		// each read is guarded by contains().
		LocationInfo locationInfo = new LocationInfo();

		if (prefs.contains("LocationInfo_Longitude")) {
			locationInfo.setLongitude(prefs.getFloat("LocationInfo_Longitude",
					0));
		}// 加载经度
		if (prefs.contains("LocationInfo_Latitude")) {
			locationInfo.setLatitude(prefs.getFloat("LocationInfo_Latitude", 0));
		}// 加载纬度
		if (prefs.contains("LocationInfo_Radius")) {
			locationInfo.setRadius(prefs.getFloat("LocationInfo_Radius", 0));
		}// 加载半径

		if (prefs.contains("LocationInfo_Province")) {
			locationInfo.setProvince(prefs.getString("LocationInfo_Province",
					null));
		}// 加载省份
		if (prefs.contains("LocationInfo_City")) {
			locationInfo.setCity(prefs.getString("LocationInfo_City", null));
		}// 加载城市
		if (prefs.contains("LocationInfo_Area")) {
			locationInfo.setArea(prefs.getString("LocationInfo_Area", null));
		}// 加载地区
		if (prefs.contains("LocationInfo_Addr")) {
			locationInfo.setAddr(prefs.getString("LocationInfo_Addr", null));
		}// 加载定位的地址

		if (prefs.contains("LocationInfo_TargetArea")) {
			locationInfo.setTargetArea(prefs.getInt("LocationInfo_TargetArea",
					0));
		}// 加载目标地区编码
		if (prefs.contains("LocationInfo_TargetCity")) {
			locationInfo.setTargetCity(prefs.getString(
					"LocationInfo_TargetCity", null));
		}// 加载目标城市
		if (prefs.contains("LocationInfo_TargetCityJC")) {
			locationInfo.setTargetCityJc(prefs.getString(
					"LocationInfo_TargetCityJC", null));
		}// 加载目标城市简称

		return locationInfo;
	}

	/**
	 * 加载软件状态配置文件
	 */
	public SessionState loadAppState() {
		// Builds the full session snapshot. Each part is loaded independently, so the order of the
		// setter calls below has no effect on the values.
		SessionState appState = new SessionState();

		// With no stored flag, as on a first run or after the preferences are cleared, the session
		// is enabled (true).
		boolean isEnabled = true;
		if (prefs.contains("FirstLoginSoftware")) {
			isEnabled = prefs.getBoolean("FirstLoginSoftware", true);
		}
		appState.setEnabled(isEnabled);

		// Stays 0 when "historyVerCode" has never been saved.
		int retryCount = 0;
		if (prefs.contains("historyVerCode")) {
			retryCount = prefs.getInt("historyVerCode", 0);
		}
		appState.setRetryCount(retryCount);

		// Version and welcome-picture data are read only under their fixed prefixes, so values
		// saved with other prefixes are not included.
		appState.setPrimaryConfig(loadVersionInfo());
		appState.setSecondaryConfig(loadWelcomePicture());

		appState.setDisplayConfig(loadBadgeInfo());

		// Calling loadSystemConfig here also stages the singer-id put on the shared editor.
		appState.setNetworkConfig(loadSystemConfigWrapper());
		appState.setStreamConfig(loadLocalConfig());
		appState.setMediaConfig(loadLocationInfo());

		return appState;
	}
}
