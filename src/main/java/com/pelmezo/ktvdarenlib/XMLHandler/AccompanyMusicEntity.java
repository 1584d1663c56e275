/*
 * Binds an XML record whose root element is BzMusicModel to a plain bean through the Simple XML
 * library, which fills the annotated private fields directly and leaves the getters and setters as
 * plain accessors for the rest of the app. No @Element gives a name, so each element name is taken
 * from its field name, case included, and renaming a field changes which element it reads. The
 * class implements Serializable and holds only ints and Strings, so an instance can travel whole
 * through Java serialization.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.model.IUnconfusable;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * strict = false lets the record carry elements that have no matching field; they are skipped
 * instead of failing the read.
 */
@Root(name = "BzMusicModel", strict = false)
public class AccompanyMusicEntity implements IUnconfusable, Serializable {
    /**
     * BzId is the only required element: a record without it makes the Simple deserializer throw
     * rather than return an object.
     */
    @Element
    private int BzId;

    @Element(required = false)
    private String BzCaption;

    /**
     * An optional int element that is absent stays 0, so a missing value can't be told apart from
     * an explicit 0; the same holds for every optional int below.
     */
    @Element(required = false)
    private int BzSinger1;

    /**
     * An optional String element that is absent stays null, so callers must null-check these
     * values before use.
     */
    @Element(required = false)
    private String BzSingerName1;

    /**
     * The element read here is SingerHeader1, spelled exactly like the field with no Bz prefix;
     * slots 2 to 4 follow the same pattern.
     */
    @Element(required = false)
    private String SingerHeader1;

    @Element(required = false)
    private int BzSinger2;

    @Element(required = false)
    private String BzSingerName2;

    @Element(required = false)
    private String SingerHeader2;

    @Element(required = false)
    private int BzSinger3;

    @Element(required = false)
    private String BzSingerName3;

    @Element(required = false)
    private String SingerHeader3;

    @Element(required = false)
    private int BzSinger4;

    @Element(required = false)
    private String BzSingerName4;

    @Element(required = false)
    private String SingerHeader4;

    @Element(required = false)
    private String BzAddUser;

    @Element(required = false)
    private String BzPath;

    @Element(required = false)
    private int BzZTrack;

    @Element(required = false)
    private int BzYTrack;

    /**
     * lyricversion is read as text while bzversion below is read as an int, so a non-numeric
     * bzversion value fails the whole read while lyricversion accepts any text.
     */
    @Element(required = false)
    private String lyricversion;

    @Element(required = false)
    private int bzversion;

    @Element(required = false)
    private int lyrictype;

    public int getBzId() {
        return BzId;
    }

    public String getBzCaption() {
        return BzCaption;
    }

    public int getBzSinger1() {
        return BzSinger1;
    }

    public String getBzSingerName1() {
        return BzSingerName1;
    }

    public String getSingerHeader1() {
        return SingerHeader1;
    }

    public int getBzSinger2() {
        return BzSinger2;
    }

    public String getBzSingerName2() {
        return BzSingerName2;
    }

    public String getSingerHeader2() {
        return SingerHeader2;
    }

    public int getBzSinger3() {
        return BzSinger3;
    }

    public String getBzSingerName3() {
        return BzSingerName3;
    }

    public String getSingerHeader3() {
        return SingerHeader3;
    }

    public int getBzSinger4() {
        return BzSinger4;
    }

    public String getBzSingerName4() {
        return BzSingerName4;
    }

    public String getSingerHeader4() {
        return SingerHeader4;
    }

    public String getBzAddUser() {
        return BzAddUser;
    }

    public String getBzPath() {
        return BzPath;
    }

    public int getBzZTrack() {
        return BzZTrack;
    }

    public int getBzYTrack() {
        return BzYTrack;
    }

    public String getLyricversion() {
        return lyricversion;
    }

    public int getBzversion() {
        return bzversion;
    }

    public int getLyrictype() {
        return lyrictype;
    }

    /**
     * Setters change only this in-memory copy; nothing goes back to XML unless a caller serializes
     * the object again.
     */
    public void setBzId(int value) {
        BzId = value;
    }

    public void setBzCaption(String value) {
        BzCaption = value;
    }

    public void setBzSinger1(int value) {
        BzSinger1 = value;
    }

    public void setBzSingerName1(String value) {
        BzSingerName1 = value;
    }

    public void setSingerHeader1(String value) {
        SingerHeader1 = value;
    }

    public void setBzSinger2(int value) {
        BzSinger2 = value;
    }

    public void setBzSingerName2(String value) {
        BzSingerName2 = value;
    }

    public void setSingerHeader2(String value) {
        SingerHeader2 = value;
    }

    public void setBzSinger3(int value) {
        BzSinger3 = value;
    }

    public void setBzSingerName3(String value) {
        BzSingerName3 = value;
    }

    public void setSingerHeader3(String value) {
        SingerHeader3 = value;
    }

    public void setBzSinger4(int value) {
        BzSinger4 = value;
    }

    public void setBzSingerName4(String value) {
        BzSingerName4 = value;
    }

    public void setSingerHeader4(String value) {
        SingerHeader4 = value;
    }

    public void setBzAddUser(String value) {
        BzAddUser = value;
    }

    public void setBzPath(String value) {
        BzPath = value;
    }

    public void setBzZTrack(int value) {
        BzZTrack = value;
    }

    public void setBzYTrack(int value) {
        BzYTrack = value;
    }

    public void setLyricversion(String lyricversion) {
        this.lyricversion = lyricversion;
    }

    public void setBzversion(int bzversion) {
        this.bzversion = bzversion;
    }

    public void setLyrictype(int lyrictype) {
        this.lyrictype = lyrictype;
    }

}
