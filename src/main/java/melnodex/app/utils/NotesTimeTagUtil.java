package melnodex.app.utils;

import melnodex.app.bean.CustomerNotesV3;
import melnodex.app.bean.NoteInfoV3;

import java.util.List;

/**
 * Groups a timeline by day: the first note of each day gets the time tag shown above it, the others
 * none. Lists run oldest first.
 */
public class NotesTimeTagUtil {

	/** Customer notes, by update_time (what CustomerNotesV3Adapter shows). */
	public static void setNotesTimeData(List<CustomerNotesV3> notes) {
		String lastDay = null;
		for (CustomerNotesV3 note : notes) {
			String day = day(note.getUpdate_time());
			note.setShowTime(!day.equals(lastDay));
			lastDay = day;
		}
	}

	/** Fast records, by create_time (what ConvenientlyInputAdapter shows). */
	public static void setConvenientlyTimeData(List<NoteInfoV3> infos) {
		String lastDay = null;
		for (NoteInfoV3 info : infos) {
			String day = day(info.getCreate_time());
			info.setShowTime(!day.equals(lastDay));
			lastDay = day;
		}
	}

	/** "yyyy-MM-dd" of a "yyyy-MM-dd HH:mm[:ss]" time. */
	private static String day(String time) {
		return time == null || time.length() < 10 ? String.valueOf(time) : time.substring(0, 10);
	}
}
