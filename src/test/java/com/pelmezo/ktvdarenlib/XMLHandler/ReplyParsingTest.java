/*
 * Feeds literal XML replies through the SAX handlers and through the reflective XmlParser and
 * XmlListParser, then checks the models they produce. Most cases go through the helper parse,
 * which runs the util XmlParser over a handler and returns that same handler, so its getters hold
 * the results. The song-detail and hot-song cases instead use this package's XmlParser.parseXml
 * and XmlListParser, which map element names onto entity classes. Several replies are indented or
 * contain escaped ampersands, which a SAX parser may report across several characters calls, so
 * every value has to be read whole.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdarenlib.model.AccompanyTrack;
import com.pelmezo.ktvdarenlib.model.HotMusicEntity;
import com.pelmezo.ktvdarenlib.model.HotMusicRootEntity;
import com.pelmezo.ktvdarenlib.model.MessageItem;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.helpers.DefaultHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Server replies parsed into the models the screens show: song search, song detail, hot songs, and the
 * other handlers' replies whose text comes indented or in pieces. */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class ReplyParsingTest {

    @Test
    public void songSearchReplyBecomesTracks() {
        // The song name holds &amp;amp;, which XML decodes to the text &amp;, and the track shows
        // a single &. The singer field's trailing ==55 is cut off, leaving the name with its ==A.
        String reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?><tagAccompannysOrSingerOrClass>"
                + "<BzMusicTotal>42</BzMusicTotal>"
                + "<tagAccompannys><BzSongID>101</BzSongID><BzSongName>\u6708\u4eae &amp;amp; \u6211</BzSongName>"
                + "<SingerId>5</SingerId><SingerName1>\u5f20\u4e09==A==55</SingerName1>"
                + "<BzSongPath>2015/song101.mp3</BzSongPath><BzZTrack>1</BzZTrack><BzYTrack>2</BzYTrack>"
                + "<lyricversion>[lrc:3][tsl:7]</lyricversion>"
                + "<SingerHeader>http://img.example/head/5 a.jpg</SingerHeader></tagAccompannys>"
                + "<tagAccompannys><BzSongID>102</BzSongID><BzSongName>B</BzSongName></tagAccompannys>"
                + "</tagAccompannysOrSingerOrClass>";
        // This is the util XmlParser, not this package's class of the same name, hence the full
        // name.
        AccompanimentXmlHandler handler = new com.pelmezo.ktvdarenlib.util.XmlParser<AccompanimentXmlHandler>()
                .parse(new AccompanimentXmlHandler(), reply.getBytes(StandardCharsets.UTF_8));

        // The total, 42, comes from BzMusicTotal, while the list holds only the two songs present
        // in the page.
        assertEquals(42, handler.getTotal());
        List<AccompanyTrack> tracks = handler.getAccompaniments();
        assertEquals(2, tracks.size());
        AccompanyTrack first = tracks.get(0);
        assertEquals(101, first.getBzId());
        assertEquals("\u6708\u4eae & \u6211", first.getCaption());
        assertEquals("\u5f20\u4e09==A", first.getSingerName());
        // The file name is the last path segment without its extension, so 2015/song101.mp3 gives
        // song101.
        assertEquals("song101", first.getFileName());
        assertEquals(2, first.getYTrack());
        // Of the two pairs in lyricversion, [lrc:3] and [tsl:7], the track keeps tsl with version
        // 7.
        assertEquals("tsl", first.getLyricTypeName());
        assertEquals(7, first.getLyricVersion());
        // The space in the singer's head URL comes back encoded as +.
        assertEquals("http://img.example/head/5+a.jpg", first.getResource().getFullUrl());
        // a field the second song lacks is not carried over from the first
        assertEquals("", tracks.get(1).getSingerName());
        assertNull(tracks.get(1).getResource());
    }

    @Test
    public void anIndentedClassPageListsItsClasses() {
        // The newlines and indentation between tags must not end up in the values.
        String reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<bzclassinfo>\n  <bzclassdata>\n"
                + "    <title>\u5206\u7c7b\u70b9\u6b4c</title>\n    <bzclass>\n      <classid>11</classid>\n"
                + "      <classname>\u70ed\u95e8\u4f34\u594f</classname>\n    </bzclass>\n  </bzclassdata>\n</bzclassinfo>";
        // The title becomes the first group's name, and classid and classname become the id and
        // title of that group's first item.
        BzClassInfoHandler handler = parse(new BzClassInfoHandler(), reply);

        assertEquals("\u5206\u7c7b\u70b9\u6b4c", handler.getBzClassData().getGroup(0).getName());
        assertEquals(11, handler.getBzClassData().getItem(0, 0).getSongId());
        assertEquals("\u70ed\u95e8\u4f34\u594f", handler.getBzClassData().getItem(0, 0).getTitle());
    }

    @Test
    public void aShopEventKeepsItsWholeRuleAddress() {
        // The &amp; in the rule URL must come back as one & inside the value, and the URL is read
        // through getLyrics.
        String reply = "<?xml version=\"1.0\"?><root><Total>1</Total><tagChildActivity><ActivityId>902</ActivityId>"
                + "<ActivityName>Duets &amp; Friends</ActivityName>"
                + "<RuleUrl>http://www.karaoke-app.example/rule.aspx?id=902&amp;shop=601</RuleUrl></tagChildActivity></root>";
        ChildActivityHandler handler = parse(new ChildActivityHandler(), reply);

        assertEquals("Duets & Friends", handler.getActivities().get(0).getTitle());
        assertEquals("http://www.karaoke-app.example/rule.aspx?id=902&shop=601", handler.getActivities().get(0).getLyrics());
    }

    @Test
    public void aKeywordWithAnAmpersandIsPromptedWhole() {
        String reply = "<?xml version=\"1.0\"?><root><TotalNum>1</TotalNum>"
                + "<tagKeyWords><KeyWordName>Rock &amp; Roll</KeyWordName></tagKeyWords></root>";
        KeyWordHandler handler = parse(new KeyWordHandler(), reply);

        assertEquals("Rock & Roll", handler.getKeyWords().get(0).getText());
    }

    @Test
    public void songDetailReplyBecomesATrackWithTheFirstNamedSinger() {
        // BzSingerName1 is empty, so the track takes singer 2 with id 22 and the SingerHeader2
        // image; the Unknown element is ignored. BzPath is cut down to the part after BzMusic/,
        // and lyrictype 1 reads as lrc.
        String reply = "<BzMusicModel><BzId>7</BzId><BzCaption>Song</BzCaption><BzSinger1>1</BzSinger1>"
                + "<BzSingerName1></BzSingerName1><BzSinger2>22</BzSinger2><BzSingerName2>Two</BzSingerName2>"
                + "<SingerHeader2>http://img.example/s/22.jpg</SingerHeader2><Unknown>x</Unknown>"
                + "<BzPath>http://bzmusic.songsite.example/BzMusic/a/7.mp3</BzPath><lyricversion>4</lyricversion>"
                + "<lyrictype>1</lyrictype></BzMusicModel>";
        // parseXml fills an AccompanyMusicEntity by element name, and AccompanyTrack then derives
        // its singer, path and lyric fields from that entity.
        AccompanyTrack track = new AccompanyTrack(
                XmlParser.parseXml(AccompanyMusicEntity.class, reply.getBytes(StandardCharsets.UTF_8)));

        assertEquals(7, track.getBzId());
        assertEquals(22, track.getSingerId());
        assertEquals("Two", track.getSingerName());
        assertEquals("http://img.example/s/22.jpg", track.getResource().toString());
        assertEquals("a/7.mp3", track.getPath());
        assertEquals(4, track.getLyricVersion());
        assertEquals("lrc", track.getLyricTypeName());
        // without its required id the reply gives no entity
        assertNull(XmlParser.parseXml(AccompanyMusicEntity.class, "<BzMusicModel><BzCaption>S</BzCaption></BzMusicModel>"));
    }

    @Test
    public void hotSongListBecomesEntitiesAndABrokenReplyIsFlagged() {
        // A %d template, so the two songs differ only in MusicId.
        String song = "<UserMusicModel><Userid>3</Userid><UserHead>http://img.example/u/3.jpg</UserHead>"
                + "<ThemePic200>t200.jpg</ThemePic200><ThemePic320>t320.jpg</ThemePic320><ThemePic>t.jpg</ThemePic>"
                + "<MusicName>Hot</MusicName><StickOrder>0</StickOrder><IsLocal>false</IsLocal><MusicId>%d</MusicId>"
                + "<MusicTail>mp3</MusicTail><FlowerCount>9</FlowerCount></UserMusicModel>";
        // The entities sit under matches and the count under total; the empty extra element after
        // them must not disturb parsing.
        String reply = "<ClassConvertOfUserMusicModel><total>12</total><matches>" + String.format(song, 501)
                + String.format(song, 502) + "</matches><extra/></ClassConvertOfUserMusicModel>";
        // Parsing happens in the constructor, and isParsed then tells whether a list was read.
        XmlListParser<HotMusicEntity, HotMusicRootEntity> parser =
                new XmlListParser<HotMusicEntity, HotMusicRootEntity>(HotMusicRootEntity.class, reply.getBytes(StandardCharsets.UTF_8));

        assertTrue(parser.isParsed());
        assertEquals(12, parser.getTotal());
        assertEquals(2, parser.getEntities().size());
        HotMusicEntity first = parser.getEntities().get(0);
        assertEquals(501, first.getMusicId());
        assertEquals(9, first.getFlowerCount());
        assertEquals("http://img.example/u/3.jpg", first.getUserHead().getFullUrl());
        assertEquals(502, parser.getEntities().get(1).getMusicId());

        // Input that is not XML counts as provided but not parsed.
        XmlListParser<HotMusicEntity, HotMusicRootEntity> broken =
                new XmlListParser<HotMusicEntity, HotMusicRootEntity>(HotMusicRootEntity.class, "<html>".getBytes(StandardCharsets.UTF_8));
        assertTrue(broken.isProvided());
        assertFalse(broken.isParsed());
    }

    @Test
    public void indentedRecommendListIsReadWhole() {
        // The total of 2 is read from its own element, not from the list, which holds only one
        // item.
        RecommendContentHandler handler = parse(new RecommendContentHandler(), "<tagDetailClass>\n  <Total>2</Total>\n"
                + "  <tagRecommendContent><RecommendContentid>101</RecommendContentid>"
                + "<RecommendContentname>A</RecommendContentname></tagRecommendContent>\n</tagDetailClass>");

        assertEquals(2, handler.getTotal());
        assertEquals(1, handler.getRecommends().size());
        assertEquals("A", handler.getRecommends().get(0).getLabel());
    }

    @Test
    public void rankItemWithMoreRemarkNamesThanContentsIsKept() {
        // Two remark names but only one content: the item is still kept.
        RecommendDetailHandler handler = parse(new RecommendDetailHandler(), "<tagDetailClass><tagRecommendContent>"
                + "<RecommendContentid>501</RecommendContentid><RecommendContentname>A</RecommendContentname>"
                + "<remarkcontent><NewsReMarkerName>x</NewsReMarkerName><NewsReMarkerName>y</NewsReMarkerName>"
                + "<NewsReMarkeContent>c</NewsReMarkeContent></remarkcontent></tagRecommendContent></tagDetailClass>");

        assertEquals(1, handler.getRecommends().size());
        assertEquals("A", handler.getRecommends().get(0).getTitle());
    }

    @Test
    public void indentedSystemRemarksKeepTheirFields() {
        // CommentsPublishTime comes back through getAvatarUrl, and the indentation must not split
        // it.
        SystemInfoRemarkHandler handler = parse(new SystemInfoRemarkHandler(), "<root>\n"
                + "  <SystemInfoRemarkTotal>1</SystemInfoRemarkTotal>\n  <tagSystemInfoRemark>\n"
                + "    <CommentsID>7</CommentsID>\n    <CommentsPublishTime>2024/05/01</CommentsPublishTime>\n"
                + "  </tagSystemInfoRemark>\n</root>");

        assertEquals(1, handler.getRemarks().size());
        assertEquals(7, handler.getRemarks().get(0).getId());
        assertEquals("2024/05/01", handler.getRemarks().get(0).getAvatarUrl());
    }

    @Test
    public void indentedNewsReplyIsReadWhole() {
        // The handler appends into the list the caller passes rather than into one of its own.
        List<MessageItem> news = new ArrayList<MessageItem>();
        UserDynamicNewsHandler handler = parse(new UserDynamicNewsHandler(news), "<tagUserDynamicNews>\n"
                + "  <commentTotalCount>1</commentTotalCount>\n  <tagUserDynamicNewInfo>"
                + "<commentUserNick>B</commentUserNick></tagUserDynamicNewInfo>\n</tagUserDynamicNews>");

        assertEquals(1, handler.getCommentTotal());
        assertEquals(1, news.size());
        assertEquals("B", news.get(0).getSenderName());
    }

    @Test
    public void shakeSongNameWithAnEscapedCharacterIsKeptWhole() {
        UserSongsHandler handler = parse(new UserSongsHandler(), "<tagGetUserSongsList><tagGetUserSongs>"
                + "<SongID>505</SongID><SongName>Rock &amp; Roll</SongName></tagGetUserSongs></tagGetUserSongsList>");

        assertEquals("Rock & Roll", handler.getSongList().get(0).getName());
    }

    /**
     * Returns the handler it was given, so each case reads its results straight off it.
     */
    private static <T extends DefaultHandler> T parse(T handler, String reply) {
        return new com.pelmezo.ktvdarenlib.util.XmlParser<T>().parse(handler, reply.getBytes(StandardCharsets.UTF_8));
    }
}
