package bible.darby.francais;

import java.util.Locale;

/**
 * Process-wide state shared by the database helper and the screens.
 */
public class AppState {
    /** Decode key for the stored texts, from the "mdelisFerai" preference. */
    public static String textKey = "DEFAULT";
    /** Same preference value as textKey, as read by the Home screen. */
    public static String translation = "DEFAULT";
    /** Set once the bundled database is copied or upgraded. */
    public static boolean databaseReady;
    /** Number of retries made by BibleDatabaseHelper.getRandomBlessing. */
    public static int blessingAttempts;

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
