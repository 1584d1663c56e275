/*
 * A song record built from two kinds of server JSON: fromJson reads catalogue entries and
 * fromSearchJson reads search results. Each one splits the song number into a name and an
 * extension through setFileName. getImage falls back to a singer picture built from the first
 * singer when no image was given, which is always the case for search results.
 */
package com.pelmezo.ktvdarenlib.model.song;

import com.pelmezo.ktvdarenlib.image.ImageSource;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Song {
    private String title;
    private String name;
    private String singers;
    private String category;
    private String language;
    private ImageSource image;
    private String type;
    private String extension;
    private String fileName;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSingers(String singers) {
        this.singers = singers;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * A stored image wins. Otherwise the picture is built from the fixed singer-image base and the
     * first singer plus .jpg: singers X,Y gives X.jpg, and no singer gives null.
     */
    public ImageSource getImage() {
        ImageSource src = this.image;
        if (src == null){
            String singer = getFirstSinger();
            src = "".equals(singer) ? null :
                    ImageSource.create(
                            "http://media.example/SingerImage/", singer + ".jpg");
        }

        return src;
    }

    public void setImage(ImageSource image) {
        this.image = image;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
        // Splits at the last dot: a.b.mp4 gives name a.b and extension mp4. A name with no dot
        // keeps the whole name and gets an empty extension, and null changes only fileName.
        if (fileName != null){
            int idx = fileName.lastIndexOf('.');
            if (idx < 0){
                setName(fileName);
                setExtension("");
            } else {
                setName(fileName.substring(0, idx));
                setExtension(fileName.substring(idx + 1));
            }
        }
    }

    public String getFirstSinger(){
        String singer;
        if (singers == null){
            singer = "";
        } else {
            int idx = singers.indexOf(',');
            // Takes the text before the first comma. A comma at index 0 fails idx > 0, so ,B
            // returns the whole ,B.
            singer = idx > 0 ? (singers.substring(0, idx)) : singers;
        }

        return singer;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public static Song fromJson(JSONObject obj){
        if (obj == null) return null;

        Song ret = new Song();
        // Missing keys fall back to empty strings, so the file name is split even when absent,
        // giving an empty name and an empty extension.
        ret.setFileName(obj.optString("music_no", ""));
        ret.setTitle(obj.optString("music_name", ""));
        ret.setSingers(obj.optString("singer", ""));
        ret.setLanguage(obj.optString("language", ""));
        ret.setType(obj.optString("music_type", ""));
        ret.setImage(ImageSource.parse(obj.optString("pic", "")));
        ret.setCategory(obj.optString("music_cate", ""));
        return ret;
    }

    public static ArrayList<Song> listFromJson(JSONArray array){
        // Null or empty input gives null rather than an empty list. Entries that are not JSON
        // objects are skipped, so an array holding only such entries gives an empty list.
        if (array == null) return null;
        int c = array.length();
        if (c == 0) return null;

        ArrayList<Song> songs = new ArrayList<>(c);
        for (int i = 0; i < c; i ++){
            JSONObject obj = array.optJSONObject(i);
            if (obj == null) continue;

            Song song = fromJson(obj);
            if (song == null) continue;

            if (songs == null) songs = new ArrayList<>();
            songs.add(song);
        }

        return songs;
    }

    public static Song fromSearchJson(JSONObject obj){
        if (obj == null) return null;

        Song ret = new Song();
        // Search results use other keys (musicno, musicname, style) and carry no type or picture.
        ret.setFileName(obj.optString("musicno", ""));
        ret.setTitle(obj.optString("musicname", ""));
        ret.setSingers(obj.optString("singer", ""));
        ret.setLanguage(obj.optString("language", ""));
        ret.setCategory(obj.optString("style", ""));
        if ("".equals(ret.getFirstSinger())){
        }
        return ret;
    }

    public static ArrayList<Song> listFromSearchJson(JSONArray array){
        // Follows the same rules as listFromJson, but builds each song with fromSearchJson.
        if (array == null) return null;
        int c = array.length();
        if (c == 0) return null;

        ArrayList<Song> songs = new ArrayList<>(c);
        for (int i = 0; i < c; i ++){
            JSONObject obj = array.optJSONObject(i);
            if (obj == null) continue;

            Song song = fromSearchJson(obj);
            if (song == null) continue;

            if (songs == null) songs = new ArrayList<>();
            songs.add(song);
        }

        return songs;
    }
}
