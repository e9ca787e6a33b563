/*
 * Runs an Android bound service that turns Japanese input into conversion candidates and learns
 * from the user's choices. When bound, it copies two bundled read-only dictionaries out of split
 * asset files, creates a user dictionary of 173 tables if that file is missing, opens all three,
 * and returns the IDctService stub. CandidateList reads the user dictionary, the phrase dictionary
 * and the kana-kanji dictionary in that order. addUsDb records picks, usage counts and follower
 * lists, and delUsDb removes entries. The binder fields preKana and preKanji link each addUsDb
 * call to the next, and to CandidateList's empty-input reply. onBind must run before any binder
 * call, because it sets every database field.
 */
package com.solmeria.plugin.Japanese;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.os.RemoteException;

import com.solmeria.plugin.IDctService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DctService extends Service {
    /**
     * The helpers are built when the field is initialised; the database handles are opened from
     * them only in onBind.
     */
    MySQLiteHelper DBHlp = new MySQLiteHelper(this);
    MySQLiteHelper0 DBHlp0 = new MySQLiteHelper0(this);
    MySQLiteHelperu DBHlpu = new MySQLiteHelperu(this);
    /**
     * rDB answers kana/kanji queries on tables JPN1..JPN24, rDB0 answers queries on the jpn
     * column, and uDB reads the user tables usTB0..usTB172. The write paths close uDB before
     * taking a writable handle, so each of them must reopen it afterwards.
     */
    SQLiteDatabase rDB, rDB0, uDB;
    /**
     * onBind sets these before calling copyDB and copyDB0, which read dbf and dbf0.
     */
    File dbf, dbf0, dbfu;

    /**
     * Builds the dictionary file at dbf by appending asset parts byte for byte; onBind calls it
     * only when the file does not exist yet.
     */
    private void copyDB() {
        File rf = dbf.getParentFile();
        // A non-directory sitting at the parent path is deleted, so that mkdirs can create the
        // folder in its place.
        if(!rf.isDirectory()) rf.delete();
        if(!rf.exists()) rf.mkdirs();

        InputStream is = null;
        OutputStream os = null;
        try {
            os = new FileOutputStream(dbf);
        } catch (FileNotFoundException e) {
        }

        try {
            // Parts jdictqs1.db through jdictqs4.db are written in ascending order into one
            // stream; the result is only a valid database if they are joined in this order.
            for(int ii=1; ii<5; ii++) {
                String infName = "jdictqs" + ii + ".db";
                is = getResources().getAssets().open(infName);
                byte[] buf = new byte[1024];
                int bytesRead;
                while((bytesRead = is.read(buf)) != -1) {
                    os.write(buf, 0, bytesRead);
                }
                is.close();
            }

            os.flush();
            os.close();
        } catch (IOException e) {
            // Removing the partial file makes dbf.exists() false again, so the next onBind retries
            // the whole copy instead of opening a truncated database.
            dbf.delete();
            throw new RuntimeException(e);
        }
    }

    /**
     * Same procedure as copyDB, joining the two parts kndct1.db and kndct2.db into dbf0.
     */
    private void copyDB0() {
        File rf = dbf0.getParentFile();
        if(!rf.isDirectory()) rf.delete();
        if(!rf.exists()) rf.mkdirs();

        InputStream is = null;
        OutputStream os = null;
        try {
            os = new FileOutputStream(dbf0);
        } catch (FileNotFoundException e) {
        }

        try {
            for(int ii=1; ii<3; ii++) {
                String infName = "kndct" + ii + ".db";
                is = getResources().getAssets().open(infName);
                byte[] buf = new byte[1024];
                int bytesRead;
                while((bytesRead = is.read(buf)) != -1) {
                    os.write(buf, 0, bytesRead);
                }
                is.close();
            }
            os.flush();
            os.close();
        } catch (IOException e) {
            dbf0.delete();
            throw new RuntimeException(e);
        }
    }

    private final IDctService.Stub myBinder = new IDctService.Stub() {
        // kk counts consecutive lookups whose kana-kanji search found nothing; a hit or an empty
        // input resets it to 0, and it is reported as text in slot 0.
        int kk = 0;
        // preKana/preKanji hold the reading and kanji of the last committed entry. addUsDb writes
        // them, and both the empty-input branch of CandidateList and the follower update in
        // addUsDb read them.
        String com = "", preKana = "", preKanji = "";

        // Result layout: slot 0 holds kk (or "0"), slot 1 the preferred conversion, slot 2 the
        // input echoed back, and candidates start at index 3. Each source is deduplicated with
        // contains, and the list never grows past sNum+2 entries. cFlag 0 allows all sources, 1
        // drops kana-only user rows and the phrase table, and 2 or more also narrows the
        // kana-kanji search.
        @Override
        public List<String> CandidateList(String pf, String cf, String inp, int sNum, int cFlag) {
            List<String> rsl = new ArrayList<String>();
            // Empty input means nothing is being typed. The reply is "0","0" followed by the
            // stored followers of the last committed entry.
            if(inp.equals("")) {
                kk = 0;
                com = "";
                rsl.add("0");
                rsl.add("0");
                if(!preKana.equals("")) {
                    // words that followed the previous entry
                    String qry = "select * from usTB" + getN(preKana.charAt(0)) +
                            " where cr = ? and kj = ?";
                    // Columns 3..7 are af1..af5 under the create statement in onBind; only the
                    // non-empty slots are offered.
                    Cursor rslC = uDB.rawQuery(qry, new String[] {preKana, preKanji});
                    if(rslC.getCount() > 0) {
                        rslC.moveToFirst();
                        if(!rslC.getString(3).equals("")) rsl.add(rslC.getString(3));
                        if(!rslC.getString(4).equals("")) rsl.add(rslC.getString(4));
                        if(!rslC.getString(5).equals("")) rsl.add(rslC.getString(5));
                        if(!rslC.getString(6).equals("")) rsl.add(rslC.getString(6));
                        if(!rslC.getString(7).equals("")) rsl.add(rslC.getString(7));
                    }
                    rslC.close();
                }
                return rsl;
            }
            // Doubling a quote sets ex=1, and every query that binds inp is then skipped; the
            // user-dictionary query below binds orgInp instead.
            int ex = 0;
            String orgInp = inp;
            rsl.add("");
            rsl.add("");
            rsl.add("");
            if(inp.contains("\"")) {
                inp = inp.replaceAll("\"", "\"\"");
                ex = 1;
            }

            // user dictionary
            if(cFlag < 2) {
                // Prefix match on the reading, with the most-used entries first (c holds the usage
                // count).
                String qry = "select cr, kj from usTB" + getN(inp.charAt(0)) + " where cr like ? order by c desc limit " + sNum;
                Cursor rslC = uDB.rawQuery(qry, new String[] {orgInp + "%"});
                if(rslC.getCount() > 0) {
                    rslC.moveToFirst();
                    do {
                        String cr = rslC.getString(0), kj = rslC.getString(1);
                        // An empty kj marks a kana-only entry, which is offered only when cFlag is
                        // 0; entries with kanji are always offered as the kanji.
                        if(kj.equals("")) {
                            if(cFlag == 0 && !rsl.contains(cr)) {
                                if(rsl.size() < sNum+2) rsl.add(cr);
                                else break;
                            }
                        } else {
                            if(!rsl.contains(kj)) {
                                if(rsl.size() < sNum+2) rsl.add(kj);
                                else break;
                            }
                        }
                    } while (rslC.moveToNext());
                }
                rslC.close();
            }

            if(cFlag == 0 && ex == 0) {
                // Same prefix match against the phrase tables in rDB0, ordered by f and ranked
                // after user entries.
                String qry = "select jpn from JPN" + getN(inp.charAt(0)) + " where jpn like ? order by f limit " + sNum;
                Cursor rslC = rDB0.rawQuery(qry, new String[] {inp + "%"});
                if(rslC.getCount() > 0) {
                    rslC.moveToFirst();
                    do {
                        if(!rsl.contains(rslC.getString(0))) {
                            if(rsl.size() < sNum+2) rsl.add(rslC.getString(0));
                            else break;
                        }
                    } while (rslC.moveToNext());
                }
                rslC.close();
            }

            // kana-kanji dictionary
            if(ex == 0) {
                // The table is chosen by the first kana of the input; the last character decides
                // which match is used.
                int nc = getX(inp.charAt(0));
                char cc = inp.charAt(inp.length()-1);
                String qry;
                Cursor rslC;
                List<String> qArgs = new ArrayList<String>();
                qArgs.add(inp + "%");
                // The range tests exclude ASCII A–Z and a–z. So with cFlag ≥ 2 and a kana-final
                // input such as "かな", only readings of length 3 that start with "かな" are returned.
                if(cFlag >= 2 && (cc <= '@' || cc >= '[') && (cc <= '`' || cc >= '{')) {
                    // input does not end in a latin letter: readings exactly one character longer
                    qry = "select kanji from JPN" + nc +
                            " where kana like ? and length(kana) = " + (inp.length() + 1) + " limit " + sNum;
                } else {
                    String orq;
                    // A trailing romaji letter widens the search. "かt" also matches "かc%"; "かz"
                    // matches "かj%"; "きy" adds "きa%" through "きo%", giving one pattern per vowel.
                    if(cc == 't') {
                        //ち->ち,ちゃ,ちゅ,ちょ
                        orq = " or kana like ?";
                        qArgs.add(inp.substring(0,inp.length()-1) + "c%");
                    } else if(cc == 'z') {
                        //じ->じ,じゃ,じゅ,じょ
                        orq = " or kana like ?";
                        qArgs.add(inp.substring(0,inp.length()-1) + "j%");
                    } else if(cc == 'y') {
                        orq = " or kana like ?" +
                                " or kana like ?" +
                                " or kana like ?" +
                                " or kana like ?" +
                                " or kana like ?";
                        qArgs.add(inp.substring(0,inp.length()-1) + "a%");
                        qArgs.add(inp.substring(0,inp.length()-1) + "i%");
                        qArgs.add(inp.substring(0,inp.length()-1) + "u%");
                        qArgs.add(inp.substring(0,inp.length()-1) + "e%");
                        qArgs.add(inp.substring(0,inp.length()-1) + "o%");
                    } else {
                        orq = "";
                    }
                    qry = "select kanji from JPN" + nc +
                            " where kana like ? " + orq + " limit " + sNum;
                }
                // The ? placeholders and qArgs always agree in number: 1, 2 or 6.
                rslC = rDB.rawQuery(qry, qArgs.toArray(new String[0]));
                if(rslC.getCount() > 0) {
                    rslC.moveToFirst();
                    do {
                        if(!rsl.contains(rslC.getString(0))) {
                            if (rsl.size() < sNum + 2) rsl.add(rslC.getString(0));
                            else break;
                        }
                    } while (rslC.moveToNext());
                }
                rslC.close();

                // Only this path updates kk; when ex is 1 the counter keeps its previous value.
                if(rsl.size() > 3) kk = 0;
                else kk++;
                if(rsl.size() > 3) {
                    // If the raw input itself came back as a candidate, it is moved to index 3 and
                    // also placed in slot 1, so the unconverted form leads.
                    int np = rsl.indexOf(inp);
                    if (np > 0) {
                        if (rsl.get(1).equals("")) {
                            rsl.set(1, inp);
                            rsl.remove(np);
                            rsl.add(3, inp);
                        }
                    } else if (rsl.get(1).equals("")) {
                        // Otherwise slot 1 takes the first candidate. Slot 0 stays "" on this
                        // return.
                        rsl.set(1, rsl.get(3));
                    }
                    rsl.set(2, inp);
                    return rsl;
                }
            }

            // Reached when the kana-kanji search found nothing (or was skipped). With cFlag
            // nonzero the reply carries no candidates and echoes the input in slots 1 and 2.
            if(cFlag != 0) {
                rsl.set(0, "" + kk);
                rsl.set(1, inp);
                rsl.set(2, inp);
                return rsl;
            }

            // fuzzy search in the user dictionary with one character replaced by a wildcard
            com = inp;
            String base;
            if(inp.length() > 1) {
                if(inp.contains(com)) base = com;
                else if (inp.length() < com.length()) base = inp;
                else base = com.substring(0,com.length()-1);
            } else base = "";
            search: {
                if(ex == 0 && !base.equals("") && base.length() < 6) {
                    // Replaces one character with a wildcard, starting from the last. For "abcd"
                    // the patterns are "abc%", "ab%d", "a%cd" and "%bcd"; the last one starts with
                    // '%', so getN sends it to usTB172.
                    for(int ii=0; ii<base.length(); ii++) {
                        String ins = inp.substring(0,base.length()-1-ii) + "%" + inp.substring(base.length()-ii,inp.length());
                        String qry = "select distinct cr from usTB" + getN(ins.charAt(0)) +
                                " where upper(cr) like upper(?) order by c desc limit " + sNum;
                        Cursor rslC = uDB.rawQuery(qry, new String[] {ins + "%"});
                        if(rslC.getCount() > 0) {
                            rslC.moveToFirst();
                            do {
                                String cand = rslC.getString(0);
                                if(!rsl.contains(cand)) {
                                    if(rsl.size() < sNum+2) rsl.add(cand);
                                    else break;
                                }
                            } while (rslC.moveToNext());
                        }
                        rslC.close();
                        // The labelled break leaves both loops as soon as any candidate has been
                        // found.
                        if(rsl.size() > 3) break search;
                    }
                }
                // This runs when base is "", that is, for a one-character input. For "a" the
                // single pattern is "%", which matches every reading in usTB172.
                if(base.length() < inp.length()) {
                    for(int ii=0; ii<inp.length()-base.length(); ii++) {
                        String ins = inp.substring(0,base.length()+ii) + "%" + inp.substring(base.length()+1+ii,inp.length());
                        String qry = "select distinct cr from usTB" + getN(ins.charAt(0)) +
                                " where upper(cr) like upper(?) order by c desc limit " + sNum;
                        // Turning doubled quotes back into single ones makes the bound pattern
                        // match the stored text.
                        Cursor rslC = uDB.rawQuery(qry, new String[] {ins.replace("\"\"", "\"") + "%"});
                        if(rslC.getCount() > 0) {
                            rslC.moveToFirst();
                            do {
                                String cand = rslC.getString(0);
                                if(!rsl.contains(cand)) {
                                    if(rsl.size() < sNum+2) rsl.add(cand);
                                    else break;
                                }
                            } while (rslC.moveToNext());
                        }
                        rslC.close();
                        if(rsl.size() > 3) break;
                    }
                }
            }

            // The list is full. If the first candidate does not end with the same character as the
            // input, the first later candidate that does is moved to index 3. For example, with
            // input "kan" and candidates [kai, kan2n] the second one is moved to the front.
            if(rsl.size() > sNum + 1) {
                rsl.set(0, "" + kk);
                int tmp = -1;
                if(!rsl.get(3).substring(rsl.get(3).length()-1).equals(inp.substring(inp.length()-1))) {
                    for (int ii = 4; ii < rsl.size(); ii++) {
                        if(rsl.get(ii).substring(rsl.get(ii).length()-1).equals(inp.substring(inp.length()-1))) {
                            tmp = ii;
                            break;
                        }
                    }
                    if(tmp > -1) {
                        // Inserting at 3 shifts the original entry to tmp+1, so that index is the
                        // one removed.
                        rsl.add(3,rsl.get(tmp));
                        rsl.remove(tmp+1);
                    }
                }
                if(rsl.get(1).equals("")) rsl.set(1,rsl.get(3));
                rsl.set(2,inp);
                return rsl;
            }
            // Last resort: a case-insensitive prefix match of the whole input in the user tables,
            // followed by the same reordering as above.
            if(!base.equals("")) {
                String qry = "select distinct cr from usTB" + getN(base.charAt(0)) +
                        " where upper(cr) like upper(?) order by c desc limit " + sNum;
                Cursor rslC = uDB.rawQuery(qry, new String[] {base.replace("\"\"", "\"") + "%"});
                if(rslC.getCount() > 0) {
                    rslC.moveToFirst();
                    do {
                        String cand = rslC.getString(0);
                        if(!rsl.contains(cand)) {
                            if(rsl.size() < sNum+2) rsl.add(cand);
                            else break;
                        }
                    } while (rslC.moveToNext());
                }
                rslC.close();
            }
            if(rsl.size() > 3) {
                rsl.set(0, "" + kk);
                int tmp = -1;
                if(!rsl.get(3).substring(rsl.get(3).length()-1).equals(inp.substring(inp.length()-1))) {
                    for (int ii = 4; ii < rsl.size(); ii++) {
                        if(rsl.get(ii).substring(rsl.get(ii).length()-1).equals(inp.substring(inp.length()-1))) {
                            tmp = ii;
                            break;
                        }
                    }
                    if(tmp > -1) {
                        rsl.add(3,rsl.get(tmp));
                        rsl.remove(tmp+1);
                    }
                }
                if(rsl.get(1).equals("")) rsl.set(1,rsl.get(3));
                rsl.set(2,inp);
                return rsl;
            }
            // Nothing matched anywhere, so slot 0 carries the miss count and slots 1 and 2 echo
            // the input.
            rsl.set(0, "" + kk);
            rsl.set(1, inp);
            rsl.set(2, inp);
            return rsl;
        }

        // Records a committed conversion: pf is the reading and cf the kanji ("" for kana only).
        // pair==1 only remembers the pair. Otherwise the matching user row's count is raised or a
        // new row is inserted, and the entry is pushed to the front of the previous entry's
        // follower list.
        @Override
        public void addUsDb(String pf, String cf, int cFlag, int pair) throws RemoteException {
            if(pair == 1) {
                preKana = pf;
                preKanji = cf;
                return;
            }
            // cFlag 3 with no kanji has nothing to record.
            if(cFlag == 3 && cf.equals("")) return;
            String orgPf = pf;
            String orgCf = cf;
            boolean ex = false;
            // ex is set only for a quote in the reading. When it is set, the follower update and
            // the final preKana/preKanji assignment are both skipped.
            if(pf.contains("\"")) {
                pf = pf.replaceAll("\"", "\"\"");
                ex = true;
            }
            if(cf.contains("\"")) cf = cf.replaceAll("\"", "\"\"");
            String sv = "";
            String qry, whe;
            String[] wheArgs;
            Cursor rslC;
            // cFlag above 1 stores a kanji entry, matched on kj alone. The else branch stores a
            // kana-only entry, matched on cr with an empty kj.
            if(cFlag > 1) {
                if(cFlag == 2 && pf.equals("")) {
                    // A kanji with no reading takes the reading of the first user row holding that
                    // kanji, scanning tables 0..172 in order.
                    for(int ii=0; ii<173; ++ii) {
                        qry = "select cr,kj from usTB" + ii +
                                " where kj = ?";
                        rslC = uDB.rawQuery(qry, new String[] {cf});
                        if(rslC.getCount() > 0) {
                            rslC.moveToFirst();
                            pf = rslC.getString(0);
                            rslC.close();
                            break;
                        }
                        rslC.close();
                    }
                }
                sv = cf;
                whe = " where kj = ?";
                wheArgs = new String[] {orgCf};
            } else {
                cf = "";
                sv = pf;
                whe = " where cr = ? and kj = ''";
                wheArgs = new String[] {orgPf};
            }
            // svArg is the text as received, without doubled quotes; it is the form written into
            // the af columns.
            String svArg = wheArgs[0];
            // Without a reading there is no table to write to, so only the previous-entry pair is
            // updated.
            if(pf.equals("")) {
                preKana = orgPf;
                preKanji = cf;
                return;
            }
            int ai = getN(pf.charAt(0));
            qry = "select cr,kj,c from usTB" + ai + whe;
            rslC = uDB.rawQuery(qry, wheArgs);
            int rslCount;
            String rslCr;
            // rslCount doubles as a flag: -1 means no row exists yet; otherwise it holds the
            // stored count c.
            if((rslCount = rslC.getCount()) > 0) {
                rslC.moveToFirst();
                rslCr = rslC.getString(0);
                rslCount = rslC.getInt(2);
            } else {
                rslCr = orgPf;
                rslCount = -1;
            }
            rslC.close();
            // uDB is closed before the writable handle is taken, and it is reopened at 454.
            uDB.close();
            SQLiteDatabase wDB = DBHlpu.getWritableDatabase();
            // An existing entry only has its usage count incremented, e.g. a c of 4 becomes 5.
            if(rslCount > -1) wDB.execSQL("update usTB" + ai + " set c = " + (rslCount+1) + whe, wheArgs);
            else {
                if(cFlag == 2) {
                    // 読み登録
                    for(int ii=1; ii<25; ++ii) {
                        qry = "select kana,kanji from JPN" + ii +
                                " where kanji = ?";
                        rslC = rDB.rawQuery(qry, new String[] {cf});
                        if(rslC.getCount() > 0) {
                            rslC.moveToFirst();
                            rslCr = rslC.getString(0);
                            rslC.close();
                            break;
                        }
                        rslC.close();
                    }
                }
                // A new row starts with count 1 and no followers.
                ContentValues cv = new ContentValues();
                cv.put("cr", rslCr);
                cv.put("kj", cf);
                cv.put("c", 1);
                cv.put("af1", "");
                cv.put("af2", "");
                cv.put("af3", "");
                cv.put("af4", "");
                cv.put("af5", "");
                wDB.insert("usTB" + ai, null, cv);
            }

            wDB.close();
            uDB = DBHlpu.getReadableDatabase();

            if(ex) return;

            // remember this entry as a follower of the previous one
            if(!preKana.equals("")) {
                int pi = getN(preKana.charAt(0));
                qry = "select * from usTB" + pi +
                        " where cr = ? and kj = ?";
                rslC = uDB.rawQuery(qry, new String[] {preKana, preKanji});
                int preCount;
                String af1, af2, af3, af4, af5;
                if(rslC.getCount() > 0) {
                    rslC.moveToFirst();
                    preCount = rslC.getInt(2);
                    af1 = rslC.getString(3);
                    af2 = rslC.getString(4);
                    af3 = rslC.getString(5);
                    af4 = rslC.getString(6);
                    af5 = rslC.getString(7);
                } else {
                    preCount = -1;
                    af1 = af2 = af3 = af4 = af5 = "";
                }
                rslC.close();
                uDB.close();
                SQLiteDatabase vDB = DBHlpu.getWritableDatabase();
                ContentValues aft = new ContentValues();
                // af1..af5 form a most-recent-first list with no repeats. The new follower goes
                // into af1, the older ones move down one slot, and the old copy of sv is cleared.
                // For example, [A,B,C,"",""] with a new D becomes [D,A,B,C,""]. Nothing is written
                // if sv is already in af1.
                if(preCount > -1) {
                    if(!sv.equals(af1)) {
                        // af1 is free: sv takes it, and its earlier slot, if any, is cleared.
                        if(af1.equals("")) {
                            if(sv.equals(af2)) {
                                aft.put("af1", svArg);
                                aft.put("af2", "");
                            } else if(sv.equals(af3)) {
                                aft.put("af1", svArg);
                                aft.put("af3", "");
                            } else if(sv.equals(af4)) {
                                aft.put("af1", svArg);
                                aft.put("af4", "");
                            } else if(sv.equals(af5)) {
                                aft.put("af1", svArg);
                                aft.put("af5", "");
                            } else {
                                aft.put("af1", svArg);
                            }
                        } else if(af2.equals("")) {
                            aft.put("af1", svArg);
                            aft.put("af2", af1);
                            if(sv.equals(af3)) {
                                aft.put("af3", "");
                            } else if(sv.equals(af4)) {
                                aft.put("af4", "");
                            } else if(sv.equals(af5)) {
                                aft.put("af5", "");
                            }
                        } else if(af3.equals("")) {
                            aft.put("af1", svArg);
                            aft.put("af2", af1);
                            // sv was already in af2, so writing af1=sv and af2=old af1 is simply a
                            // swap.
                            if(sv.equals(af2)) {
                            } else if(sv.equals(af4)) {
                                aft.put("af3", af2);
                                aft.put("af4", "");
                            } else if(sv.equals(af5)) {
                                aft.put("af3", af2);
                                aft.put("af5", "");
                            } else {
                                aft.put("af3", af2);
                            }
                        } else if(af4.equals("")) {
                            aft.put("af1", svArg);
                            aft.put("af2", af1);
                            if(sv.equals(af2)) {
                            } else if(sv.equals(af3)) {
                                aft.put("af3", af2);
                            } else if(sv.equals(af5)) {
                                aft.put("af3", af2);
                                aft.put("af4", af3);
                                aft.put("af5", "");
                            } else {
                                aft.put("af3", af2);
                                aft.put("af4", af3);
                            }
                        } else {
                            aft.put("af1", svArg);
                            aft.put("af2", af1);
                            if(sv.equals(af2)) {
                            } else if(sv.equals(af3)) {
                                aft.put("af3", af2);
                            } else if(sv.equals(af4)) {
                                aft.put("af3", af2);
                                aft.put("af4", af3);
                            } else {
                                aft.put("af3", af2);
                                aft.put("af4", af3);
                                aft.put("af5", af4);
                            }
                        }
                        vDB.update("usTB" + pi, aft, "cr = ? and kj = ?", new String[] {preKana, preKanji});
                    }
                } else {
                    // The previous entry has no row yet, so one is created with this follower in
                    // af1.
                    ContentValues cv = new ContentValues();
                    cv.put("cr", preKana);
                    cv.put("kj", preKanji);
                    cv.put("c", 1);
                    cv.put("af1", svArg);
                    cv.put("af2", "");
                    cv.put("af3", "");
                    cv.put("af4", "");
                    cv.put("af5", "");
                    vDB.insert("usTB" + pi, null, cv);
                }
                vDB.close();
                uDB = DBHlpu.getReadableDatabase();
            }
            // preKana takes the stored reading and preKanji the kanji, which is "" for a kana-only
            // entry, so the next call links to this one.
            preKana = rslCr;
            preKanji = cf;
        }

        // Deletes a user entry. Returns 1 when something was deleted or cf is empty, and 0 when no
        // matching entry exists. pri is the reading used to locate the table of a kanji entry.
        @Override
        public int delUsDb(String pri, String cf) throws RemoteException {
            if(cf.equals("")) return 1;
            String orgCf = cf;
            int ex = 0;
            if(cf.contains("\"")) {
                cf = cf.replaceAll("\"", "\"\"");
                ex = 1;
            }
            String qry, aft = "";
            String[] args;
            Cursor rslC;
            int cnt, ai = 0;
            // A first character at or above U+4E00, the start of the CJK ideograph block, marks a
            // kanji entry; anything lower is treated as a reading.
            if(cf.charAt(0) >= '\u4E00') {
                if(pri.equals("")) {
                    // With no reading given, it is taken from the first user row holding this
                    // kanji, scanning tables 0..172.
                    for(int ii=0; ii<173; ++ii) {
                        qry = "select cr,kj from usTB" + ii +
                                " where kj = ?";
                        rslC = uDB.rawQuery(qry, new String[] {cf});
                        if(rslC.getCount() > 0) {
                            rslC.moveToFirst();
                            pri = rslC.getString(0);
                            rslC.close();
                            break;
                        }
                        rslC.close();
                    }
                    if(pri.equals("")) return 0; //該当無し
                }
                ai = getN(pri.charAt(0));
                // Every row in that table with this kanji is deleted, whatever its reading.
                qry = "select * from usTB" + ai + " where kj = ?";
                aft = "delete from usTB" + ai + " where kj = ?";
            } else {
                // The existence check counts any row with this reading, including kanji rows, but
                // the delete removes only the kana-only row.
                ai = getN(cf.charAt(0));
                qry = "select cr from usTB" + ai + " where cr = ?";
                aft = "delete from usTB" + ai + " where cr = ? and kj = ''";
            }
            args = new String[] {orgCf};
            rslC = uDB.rawQuery(qry, args);
            cnt = rslC.getCount();
            rslC.close();
            if(cnt == 0) return 0;
            uDB.close();
            SQLiteDatabase wDB = DBHlpu.getWritableDatabase();
            wDB.execSQL(aft, args);
            // Any follower slot in any table that named the deleted text is blanked, so it is not
            // suggested again.
            if(ex == 0) {
                for(int ii=0; ii<173; ++ii) {
                    wDB.execSQL("update usTB"+ii+" set af1 = '' where af1 = ?", args);
                    wDB.execSQL("update usTB"+ii+" set af2 = '' where af2 = ?", args);
                    wDB.execSQL("update usTB"+ii+" set af3 = '' where af3 = ?", args);
                    wDB.execSQL("update usTB"+ii+" set af4 = '' where af4 = ?", args);
                    wDB.execSQL("update usTB"+ii+" set af5 = '' where af5 = ?", args);
                }
            }
            wDB.close();
            uDB = DBHlpu.getReadableDatabase();
            return 1;
        }

        // Returns the same ten fixed strings on every call; no service state is read.
        @Override
        public List<String> GetData() throws RemoteException {
            List<String> rsl = new ArrayList<String>();
            rsl.add("");
            rsl.add("");
            rsl.add("#485258");
            rsl.add("#D2D2D2");
            rsl.add("10");
            rsl.add("3");
            rsl.add("");
            rsl.add("");
            rsl.add("");
            rsl.add("");
            return rsl;
        }

        // user table index: hiragana 0-85, katakana 86-171, anything else 172
        private int getN(char cc) {
            // Examples: 'あ' U+3042 maps to 1 and 'ア' U+30A2 maps to 87. 12363 is 0x304B, so
            // katakana lands 86 places after the hiragana range.
            if(cc > '\u3040' && cc < '\u3097') return cc - '\u3041';
            else if(cc > '\u30A0' && cc < '\u30F7') return cc - 12363;
            // ASCII, kanji and the '%' wildcard all fall into table 172.
            return 172;
        }

        // dictionary table number for the first kana of the reading
        private int getX(char cc) {
            // Covers tables 2..24, the range that addUsDb scans when it looks up a reading.
            switch(cc) {
                case 'う': case 'え': case 'お': return 2;
                case 'か': return 3;
                case 'き': return 4;
                case 'が': case 'ぎ': case 'く': case 'ぐ': return 5;
                case 'け': case 'げ': return 6;
                case 'こ': return 7;
                case 'ご': case 'さ': case 'ざ': return 8;
                case 'し': return 9;
                case 'じ': return 10;
                case 'す': case 'ず': case 'せ': return 11;
                case 'ぜ': case 'そ': case 'ぞ': return 12;
                case 'た': case 'だ': return 13;
                case 'ち': case 'ぢ': case 'つ': case 'づ': return 14;
                case 'て': case 'で': return 15;
                case 'と': case 'ど': return 16;
                case 'な': case 'に': case 'ぬ': case 'ね': return 17;
                case 'の': case 'は': case 'ば': case 'ぱ': return 18;
                case 'ひ': case 'び': case 'ぴ': return 19;
                case 'ふ': case 'ぶ': case 'ぷ': case 'へ': case 'べ': case 'ぺ': return 20;
                case 'ほ': case 'ぼ': case 'ぽ': case 'ま': return 21;
                case 'み': case 'む': case 'め': case 'も': return 22;
                case 'や': case 'ゆ': case 'よ': case 'ら': return 23;
                case 'り': case 'る': case 'れ': case 'ろ': case 'わ': case 'を': case 'ん': return 24;
                // Any character not listed, such as 'あ', 'い', katakana or latin letters, falls to
                // table 1.
                default: return 1;
            }
        }
    };
    /**
     * Prepares the three database files, opens the read handles and hands out the single shared
     * stub, so every binding client sees the same preKana/preKanji state.
     */
    @Override
    public IBinder onBind(Intent intent) {
        dbf = getDatabasePath("jdict.db");
        // The copy runs only when the file is absent; a failed copy deletes its partial output, so
        // it runs again next time.
        if(!dbf.exists()) copyDB();
        dbf0 = getDatabasePath("mydb.db");
        if(!dbf0.exists()) copyDB0();
        dbfu = getDatabasePath("userdb.db");
        // Each of the 173 tables holds cr (reading), kj (kanji, "" for kana-only rows), c (usage
        // count) and af1..af5 (followers, most recent first). Table indices follow getN.
        if(!dbfu.exists()) {
            SQLiteDatabase wDB = DBHlpu.getWritableDatabase();
            for(int ii=0; ii<173; ++ii) {
                wDB.execSQL("create table usTB" + ii +
                        "(cr text not null, kj text not null, c integer not null, af1 text not null, af2 text not null, af3 text not null, af4 text not null, af5 text not null);");
            }
        }
        // The handles are opened only after the copies, so that they open complete files.
        rDB = DBHlp.getReadableDatabase();
        rDB0 = DBHlp0.getReadableDatabase();
        uDB = DBHlpu.getReadableDatabase();
        return myBinder;
    }
}
