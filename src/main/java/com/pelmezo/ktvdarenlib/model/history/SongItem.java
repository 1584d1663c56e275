/*
 * Holds one song row inside a SongHistory: its name, language, category text, number string and
 * singer image, plus index and type values. Every member is a plain accessor.
 */
package com.pelmezo.ktvdarenlib.model.history;

import com.pelmezo.ktvdarenlib.image.ImageSource;

import java.io.Serializable;

public class SongItem implements Serializable {

    private int index;

    private int type;

    private String name;

    private String language;

    private String cate;

    /**
     * Kept as text rather than as an int, so leading zeros and any non-digit characters survive
     * unchanged.
     */
    private String number;

    private ImageSource singer;

    public void setIndex(int index) {
        this.index = index;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSinger(ImageSource singer) {
        this.singer = singer;
    }

    public ImageSource getSinger() {
        return singer;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public String getCate() {
        return cate;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
