package com.pelmezo.ktvdaren.activities.family;

/**
 * Kinds of album change.
 */
public enum AlbumAction{
	ADD_ALBUM,//添加相册
	DELELE_ALBUM,//删除相册
	ADD_PHOTO,//添加照片
	DELETE_PHOTO,//删除照片
	MOVE_PHOTO,//移动照片
	SET_HEAD,//设置封面
	SET_THEME,//设置主题
	DELETE_ALL;//删除所有信息
}
