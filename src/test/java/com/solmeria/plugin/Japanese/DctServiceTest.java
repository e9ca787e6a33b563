/*
 * Drives DctService over its binder and fixes, as exact lists, how CandidateList ranks words in
 * each mode and how addUsDb and delUsDb change the user tables. A result reads as a header
 * followed by candidates. Index 0 is a miss counter or empty, index 1 is the default pick, index 2
 * is the input as typed, and the rest are ranked words. An empty input gives "0", "0" followed by
 * the words that came after the last entry.
 */
package com.solmeria.plugin.Japanese;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.RemoteException;

import com.solmeria.plugin.IDctService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.List;

/** DctService bound through the manifest's action, every call across IDctService's Proxy. */
@RunWith(RobolectricTestRunner.class)
public class DctServiceTest {
    private IDctService dct;

    @Before
    public void bind() throws Exception {
        dct = KeyboardExample.bind();
    }

    private List<String> find(String reading, int mode) throws RemoteException {
        return dct.CandidateList("", "", reading, 10, mode);
    }

    /** The words that followed the given reading-only entry. */
    private List<String> next(String previous) throws RemoteException {
        // A final argument of 1 marks the entry as the previous word, and the empty reading that
        // follows then asks for its followers.
        dct.addUsDb(previous, "", 0, 1);
        return find("", 0);
    }

    private static long tables(String db, String prefix) {
        String path = RuntimeEnvironment.getApplication().getDatabasePath(db).getPath();
        // Opened read-only on its own handle and closed by try-with-resources; the LIKE pattern
        // counts every sqlite_master entry whose name starts with the prefix.
        try (SQLiteDatabase opened = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY)) {
            return DatabaseUtils.longForQuery(opened, "select count(*) from sqlite_master where name like ?",
                    new String[] {prefix + "%"});
        }
    }

    @Test
    public void firstBindBuildsTheDictionariesAndTheUserTables() {
        assertFalse(dct instanceof IDctService.Stub);
        assertEquals(24, tables("jdict.db", "JPN"));
        assertEquals(173, tables("mydb.db", "JPN"));
        assertEquals(173, tables("userdb.db", "usTB"));
    }

    @Test
    public void normalModeOffersUserWordsThenPredictionThenKanjiWithTheInputAsDefault() throws Exception {
        dct.addUsDb("かんじ", "感じ", 2, 0);
        // Read as: empty counter, then かんじ as both default and input, then the reading itself, the
        // learned 感じ, the predictions かんじる and かんじょう, and last the kanji.
        assertEquals(asList("", "かんじ", "かんじ", "かんじ", "感じ", "かんじる", "かんじょう", "漢字", "幹事"),
                find("かんじ", 0));
    }

    @Test
    public void readingEndingInTZOrYAlsoLooksUpCJAndTheVowels() throws Exception {
        // もt yields both 持 and 用, while とz and かy each yield one kanji, and the typed input always
        // stays at index 2.
        assertEquals(asList("", "持", "もt", "持", "用"), find("もt", 0));
        assertEquals(asList("", "閉", "とz", "閉"), find("とz", 0));
        assertEquals(asList("", "買", "かy", "買"), find("かy", 0));
    }

    @Test
    public void kanjiModeLeavesOutReadingOnlyWordsAndPrediction() throws Exception {
        dct.addUsDb("かんじゅく", "", 0, 0);
        dct.addUsDb("かんじ", "幹事", 2, 0);
        // The reading-only かんじゅく and the bare reading are absent, and the learned 幹事 becomes the
        // default and leads the kanji.
        assertEquals(asList("", "幹事", "かんじ", "幹事", "漢字", "感じ"), find("かんじ", 1));
    }

    @Test
    public void kundokuModeOffersKanjiWhoseReadingIsOneLonger() throws Exception {
        assertEquals(asList("", "書", "か", "書", "買", "貸"), find("か", 2));
    }

    @Test
    public void typoFindsUserWordsWithOneCharacterWildcardedPreferringTheSameEnding() throws Exception {
        dct.addUsDb("かさ", "", 0, 0);
        dct.addUsDb("かさ", "", 0, 0);
        dct.addUsDb("かいと", "", 0, 0);
        // かと matches nothing directly, so the counter reads 1; かいと, which shares the final と,
        // ranks ahead of かさ even though かさ was added twice.
        assertEquals(asList("1", "かいと", "かと", "かいと", "かさ"), find("かと", 0));
    }

    @Test
    public void missCounterCountsCallsInARowWithNoHit() throws Exception {
        // Misses in a row count up, and a hit or an empty input starts the count over, so the next
        // miss reads 1 again.
        assertEquals("1", find("xq", 0).get(0));
        assertEquals("2", find("xq", 0).get(0));
        find("かんじ", 0);
        assertEquals("1", find("xq", 0).get(0));
        find("", 0);
        assertEquals("1", find("xq", 0).get(0));
    }

    @Test
    public void nextWordsAreThoseThatFollowedTheLastEntry() throws Exception {
        dct.addUsDb("ねこ", "猫", 2, 1);
        dct.addUsDb("かわいい", "可愛い", 2, 0);
        dct.addUsDb("ねこ", "猫", 2, 1);
        assertEquals(asList("0", "0", "可愛い"), find("", 0));
    }

    @Test
    public void followerSlotsHoldTheFiveNewestMostRecentFirst() throws Exception {
        for (String word : asList("あ", "い", "う", "え", "お")) {
            next("ねこ");
            dct.addUsDb(word, "", 0, 0);
        }
        // Five followers fill every slot newest first; re-entering う moves it to the front, and a
        // sixth word か pushes out the oldest, あ.
        assertEquals(asList("0", "0", "お", "え", "う", "い", "あ"), next("ねこ"));
        dct.addUsDb("う", "", 0, 0);
        assertEquals(asList("0", "0", "う", "お", "え", "い", "あ"), next("ねこ"));
        dct.addUsDb("か", "", 0, 0);
        assertEquals(asList("0", "0", "か", "う", "お", "え", "い"), next("ねこ"));
    }

    @Test
    public void learnedKanjiRanksFirstByItsCount() throws Exception {
        dct.addUsDb("かんじ", "感じ", 2, 0);
        dct.addUsDb("かんじ", "幹事", 2, 0);
        dct.addUsDb("", "幹事", 2, 0);
        // Adding 幹事 again with an empty reading still raises its count and lifts it above 感じ,
        // which was learned once.
        assertEquals(asList("", "幹事", "かんじ", "幹事", "感じ", "漢字"), find("かんじ", 1));
    }

    @Test
    public void deletingAWordRemovesItsRowAndItsFollowerSlots() throws Exception {
        dct.addUsDb("いぬ", "", 0, 0);
        dct.addUsDb("ねこ", "寝子", 3, 0);
        dct.addUsDb("ねこぜ", "", 0, 0);
        assertEquals(1, dct.delUsDb("", "寝子"));
        assertEquals(0, dct.delUsDb("", "寝子"));
        assertEquals(1, dct.delUsDb("", "ねこぜ"));
        assertEquals(0, dct.delUsDb("", "ねこぜ"));
        assertEquals(asList("0", "0"), next("いぬ"));
        assertEquals(1, dct.delUsDb("", ""));
    }

    @Test
    public void kanjiLearnedOrDeletedWithoutItsReadingLeavesNoCursorOpen() throws Exception {
        dct.addUsDb("ねこ", "猫", 2, 0);
        dct.addUsDb("", "猫", 2, 0);
        assertEquals(1, dct.delUsDb("", "猫"));
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            for (StackTraceElement at : open.getStackTrace()) {
                assertFalse(at.toString(), at.getClassName().equals("android.database.CursorWindow"));
            }
        }
    }

    @Test
    public void inputWithADoubleQuoteFindsTheUserWordAndLeavesTheMissCounter() throws Exception {
        dct.addUsDb("a\"b", "乙", 3, 0);
        find("xq", 0);
        List<String> got = find("a\"b", 1);
        // The quote does not break the lookup: 乙 is found, and index 0 still shows the 1 left by
        // the miss before it.
        assertEquals("1", got.get(0));
        assertEquals(asList("乙"), got.subList(3, got.size()));
    }

    @Test
    public void getDataAnswersTheDisplaySettings() throws Exception {
        assertEquals(asList("", "", "#485258", "#D2D2D2", "10", "3", "", "", "", ""), dct.GetData());
    }
}
