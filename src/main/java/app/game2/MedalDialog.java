/*
 * Keeps named long counters in a process-wide list of strings, each a key followed by its decimal
 * value, such as "rondas12". The list loads lazily on the first add or read, from a file whose
 * bytes are shifted per position by the scramble offsets and whose entries are separated by '|'.
 * The add and get methods only touch the in-memory list; saveEntries must be called to write it
 * back, encoded the same way.
 */
package app.game2;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.core.FileUtils;

public class MedalDialog {

	private static List<String> entries;
	// offsets added to each character when scrambling the stats file
	private static byte[] scrambleKey = {1,2,3,4,5};
	private static String statsFile = "statsBi";
	private static String gamesKey = "jug";
	private static String abcKey = "abc";
	private static String roundsKey = "rondas";
	private static String flashKey = "flash";
	private static String punKey = "pun";
	private static String unaKey = "una";
	private static String dosmKey = "dosm";
	private static String tresmKey = "tresm";

	private static void addToStat(Context appContext, int amount, String category) {
		try {
			long accum = 0;
			// entries becomes non-null after the first load, even if that load failed, so the file
			// is read at most once per process.
			if (entries==null) loadEntries(appContext);
			String foundEntry = findEntry(category);
			if (foundEntry!=null) {
				entries.remove(foundEntry);
				// Removing the category text leaves the number: adding 5 to an existing "pun10"
				// stores "pun15", appended at the end of the list.
				accum = Long.parseLong(foundEntry.replace(category, ""));
			}
			entries.add(category+String.valueOf(accum+amount));
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public static String encode(String textplain) {
		if (textplain==null) return null;
		String ret = textplain;
		byte[] bytes;
		try {
			bytes = textplain.getBytes("US-ASCII");
			for(int i=0; i<bytes.length; i++) {
				// Each byte is shifted by the offset for its position, cycling through the key,
				// and the modulo keeps it within 0 to 127.
				bytes[i] = (byte) ((bytes[i] + scrambleKey[i%scrambleKey.length]) % 128);
			}
			ret = new String(bytes,"US-ASCII");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static String decode(String textcrypt) {
		if (textcrypt==null) return null;
		String ret = textcrypt;
		byte[] bytes;
		try {
			bytes = textcrypt.getBytes("US-ASCII");
			for(int i=0; i<bytes.length; i++) {
				// Adding 128 before the modulo keeps the value non-negative: a stored 0 with
				// offset k becomes 128 - k.
				bytes[i] = (byte) ((bytes[i] - scrambleKey[i%scrambleKey.length] + 128) % 128);
			}
			ret = new String(bytes,"US-ASCII");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}

	private static String findEntry(String title) {
		Iterator<String> iterator = entries.iterator();
		while (iterator.hasNext()) {
			String entry = iterator.next();
			// Matches by prefix and returns the first entry that starts with the key.
			if (entry.startsWith(title)) return entry;
		}
		return null;
	}

	private static long readStat(Context appContext, String category) {
		try {
			if (entries==null) loadEntries(appContext);
			String foundEntry = findEntry(category);
			if (foundEntry!=null) return Long.parseLong(foundEntry.replace(category, ""));
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	private static void loadEntries(Context appContext) {
		entries = new ArrayList<String>();
		try {
			byte[] bytes = FileUtils.readBytes(appContext, statsFile);
			// An empty decoded file splits into one empty entry, which never matches a key.
			for(String line : decode(new String(bytes,"US-ASCII")).split("\\|"))
				entries.add(line);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public static void saveEntries(Context context) {
		StringBuffer buff = new StringBuffer();
		// Nothing is written if no stat was ever loaded or added.
		if (entries==null) return;
		for(int i=0; i<entries.size(); i++) {
			buff.append(entries.get(i));
			// Separators go only between entries, matching the split in loadEntries.
			if (i!=entries.size()-1) buff.append("|");
		}
		String data = encode(buff.toString());
		try {
			FileUtils.writeBytes(context, statsFile, data.getBytes("US-ASCII"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void addAbc(Context appContext) {
		addToStat(appContext, 1, abcKey);
	}
	public static void addDosm(Context appContext) {
		addToStat(appContext, 1, dosmKey);
	}
	public static void addPun(Context appContext, int rawScore) {
		addToStat(appContext, rawScore, punKey);
	}
	public static void addRounds(Context appContext) {
		addToStat(appContext, 1, roundsKey);
	}
	public static void addFlash(Context appContext) {
		addToStat(appContext, 1, flashKey);
	}
	public static void addJug(Context appContext) {
		addToStat(appContext, 1, gamesKey);
	}
	public static void addTresm(Context appContext) {
		addToStat(appContext, 1, tresmKey);
	}
	public static void addUna(Context appContext) {
		addToStat(appContext, 1, unaKey);
	}


	public static long getAbc(Context appContext) {
		return readStat(appContext, abcKey);
	}
	public static long getDosm(Context appContext) {
		return readStat(appContext, dosmKey);
	}
	public static long getTresm(Context appContext) {
		return readStat(appContext, tresmKey);
	}
	public static long getUna(Context appContext) {
		return readStat(appContext, unaKey);
	}
	public static long getPun(Context appContext) {
		return readStat(appContext, punKey);
	}
	public static long getRounds(Context appContext) {
		return readStat(appContext, roundsKey);
	}
	public static long getJug(Context appContext) {
		return readStat(appContext, gamesKey);
	}
	public static long getFlash(Context appContext) {
		return readStat(appContext, flashKey);
	}

}
