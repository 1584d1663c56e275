/*
 * Holds one gift as read from JSON, with fastjson names mapping the JSON keys onto the fields,
 * plus three static checks on whether the gift can be used, bought or presented. Use depends on
 * the nested GiftFunction list: it must hold at most one function, and that function's object ID
 * must lie in OBJ_ID_MIN..OBJ_ID_MAX. Several setters take raw strings and convert them. Image
 * strings go through ImageSource.parse, comma-separated coordinates go through MiscUtils, and a
 * JSON tag string supplies the type that decides buying.
 */
package com.pelmezo.ktvdarenlib.model;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼品实体
 * 
 * 
 */
public class GoodsEntity implements IUnconfusable{

	
	public final static int FREE_GOODS_START_ID = 1000000;//免费礼物id从1000000开始
	
	/**
	 * Returns true only for a non-null list with at most one entry, where that entry passes
	 * isFunctionSurpported. An empty list returns true because the loop has nothing to reject. For
	 * example, two functions give false, and one function with objId 2 gives false because it is
	 * outside 1..1. A null entity throws NullPointerException.
	 */
	public static boolean isUsingSurpported(GoodsEntity entity)
	{
		if(entity.giftFunctionList != null)
		{
			if(entity.giftFunctionList.size()>1)
			{
				return false;
			}
			else
			{
				for(GiftFunction f : entity.giftFunctionList)
				{
					if(!GiftFunction.isFunctionSurpported(f))
					{
						return false;
					}
				}
				return true;
			}
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Only type 1 is buyable. The type comes from setType or from the "type" key in setGifttag,
	 * and the default of 0 means not buyable.
	 */
	public static boolean isBuyingSurpported(GoodsEntity entity){
		if(entity.getType()==1){
			return true;
		}else{
			return false;
		}
		
	}

	/**
	 * Every entity may be presented; the argument is not examined.
	 */
	public static boolean isPresentingSurpported(GoodsEntity entity){
		return true;
	}
	
	/**
	 * One use-target entry of a gift. fastjson fills it through the JSONField names, and
	 * isFunctionSurpported decides whether the gift owning it is usable.
	 */
	public static class GiftFunction implements IUnconfusable{
		
		/**
		 * MIN and MAX both equal OBJ_ID_SONG (1), so the range check accepts object ID 1 alone.
		 */
		public static final int OBJ_ID_MIN = 1;
		public static final int OBJ_ID_SONG = 1;
		public static final int OBJ_ID_MAX = 1;
		
		@com.alibaba.fastjson.annotation.JSONField(name = "funcid")
		public int functionID;		//功能ID
		@com.alibaba.fastjson.annotation.JSONField(name = "giftuseobjectname")
		public String objFunction;	//使用对象名称
		@com.alibaba.fastjson.annotation.JSONField(name = "objectid")
		public int objId;				//使用对象ID
		@com.alibaba.fastjson.annotation.JSONField(name = "funcvalue")
		public int functionValue;	//功能取值
		@com.alibaba.fastjson.annotation.JSONField(name = "funcdesc")
		public String functionDesc;	//功能描述
		
		
		/**
		 * Bounds are inclusive. An unset objId of 0 fails, as does any ID above 1.
		 */
		public static boolean isFunctionSurpported(GiftFunction func)
		{
			if(func.objId<OBJ_ID_MIN||func.objId>OBJ_ID_MAX)
			{
				return false;
			}
			return true;
		}
		
		public void setFunctionID(int functionID) {
			this.functionID = functionID;
		}
		public void setFunctionValue(int functionValue) {
			this.functionValue = functionValue;
		}
		public void setFunctionDesc(String functionDesc) {
			this.functionDesc = functionDesc;
		}
		public void setObjFunction(String objFunction) {
			this.objFunction = objFunction;
		}
		public void setObjId(int objId) {
			this.objId = objId;
		}
		
	}

	@com.alibaba.fastjson.annotation.JSONField(name = "giftid")
	private int id;					// 礼物ID
	@com.alibaba.fastjson.annotation.JSONField(name = "giftname")
	private String name;				// 礼物名称
	@com.alibaba.fastjson.annotation.JSONField(name = "giftimg")
	private transient ImageSource sectionURL; 
	@com.alibaba.fastjson.annotation.JSONField(name = "giftmoney")
	private int price;		// 礼物价格
	@com.alibaba.fastjson.annotation.JSONField(name = "giftstory")
	private String story;		// 礼物故事	
	private int geID;		// 礼物分类id
	@com.alibaba.fastjson.annotation.JSONField(name = "giftfunction")
	private transient List<GiftFunction> giftFunctionList=new LinkedList<GiftFunction>();	// 礼物对应的使用对象表
	private transient ImageSource imgURL;//礼物图片
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public ImageSource getImgURL() {
		return imgURL;
	}
	public void setImgURL(ImageSource imgURL) {
		this.imgURL = imgURL;
	}
	
	/**
	 * Parses the string into imgURL; sectionURL is filled instead by setSectionimg.
	 */
	public void setGiftimg(String image){
		this.imgURL = ImageSource.parse(image);
	}
	
	public ImageSource getSectionURL() {
		return sectionURL;
	}
	public void setSectionURL(ImageSource sectionURL) {
		this.sectionURL = sectionURL;
	}

	public void setSectionimg(String image){
		this.sectionURL = ImageSource.parse(image);
	}
	
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public String getStory() {
		return story;
	}
	public void setStory(String story) {
		this.story = story;
	}
	public int getGeID() {
		return geID;
	}
	public void setGeID(int geID) {
		this.geID = geID;
	}
	/**
	 * Appends to whatever list is currently held. After setObjFunction(null) this throws
	 * NullPointerException, while getOneObjFunction returns null.
	 */
	public void addObjFunction(GiftFunction objFunction){
		giftFunctionList.add(objFunction);
	}
	
	/**
	 * Returns null for a null list or an index at or past the end. A negative index is not
	 * checked, so LinkedList.get throws IndexOutOfBoundsException.
	 */
	public GiftFunction getOneObjFunction(int index){
		if(giftFunctionList==null||index>=giftFunctionList.size()){
			return null;
		}
		else{
			return giftFunctionList.get(index);
		}
	}
	
	/**
	 * Stores the caller's list reference itself, so later changes by either side are seen by both,
	 * and addObjFunction adds to the caller's list.
	 */
	public void setObjFunction(List<GiftFunction> objFunction){
		giftFunctionList=objFunction;
	}
	@Override
	public String toString(){
		// Fields are joined without separators, so a gift with id 5 named Rose starts as
		// "GoodsEntity:[id = 5name = Rose".
		return "GoodsEntity:[id = "+id+
				"name = "+name+
				"imgURL = "+imgURL+
				"sectionURL = "+sectionURL+
				"price = "+price+
				"story = "+story+
				"geID = "+geID+
				"objsFunction = "+giftFunctionList+
				"]";
	}
	/**
	 * isBuyingSurpported treats the value 1 as buyable.
	 */
	private int type;			//礼物类型
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}

	@com.alibaba.fastjson.annotation.JSONField(name = "countposition")
	private float[] countPosition;		//礼物面板显示坐标
	public float[] getCountPosition() {
		return countPosition;
	}
	/**
	 * Hands the string and the "," separator to MiscUtils.splitToFloats and keeps the resulting
	 * array; no string form is stored.
	 */
	public void setCountPosition(String pos) {
		countPosition = MiscUtils.splitToFloats(pos, ",");
	}
	private int[] usablePosition;		//礼物使用显示坐标
	public int[] getUsablePosition() {
		return usablePosition;
	}
	public void setUsablePosition(String pos) {
		usablePosition = MiscUtils.splitToInts(pos, ",");
	}
	
	private int countSize;				//礼物面板显示字体大小
	public int getCountSize() {
		return countSize;
	}
	public void setCountSize(int countSize) {
		this.countSize = countSize;
	}
	private int usableSize;			//礼物使用字体大小
	public int getUsableSize() {
		return usableSize;
	}
	public void setUsableSize(int usableSize) {
		this.usableSize = usableSize;
	}

	private int countColor;				//礼物面板显示字体颜色
	public int getCountColor() {
		return countColor;
	}
	public void setCountColor(int countColor) {
		this.countColor = countColor;
	}
	private int usableColor;			//礼物使用字体颜色
	public int getUsableColor() {
		return usableColor;
	}
	public void setUsableColor(int usableColor) {
		this.usableColor = usableColor;
	}
	
	@com.alibaba.fastjson.annotation.JSONField(name = "uselimit")
	private int useLimit;				//礼物使用次数限制
	public int getUseLimit() {
		return useLimit;
	}
	public void setUseLimit(int useLimit) {
		this.useLimit = useLimit;
	}
	
	private int giveLimit;				//礼物赠送限制
	public int getGiveLimit() {
		return giveLimit;
	}
	public void setGiveLimit(int giveLimit) {
		this.giveLimit = giveLimit;
	}
	/**
	 * Delegates to setObjFunction, so both setters store the same reference.
	 */
	public void setGiftFunctionList(List<GiftFunction> giftFunctionList) {
		setObjFunction(giftFunctionList);
	}
	public List<GiftFunction> getGiftFunctionList() {
		return giftFunctionList;
	}
	
	/**
	 * Reads the tag as a JSON object and takes "type" with optInt, which gives 0 when the key is
	 * missing or not numeric. Malformed JSON only prints the stack trace and leaves the type
	 * unchanged.
	 */
	public void setGifttag(String tag){
		try {
			JSONObject jobj = new JSONObject(tag);
			setType(jobj.optInt("type"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	
	
	
}
