package bible.darby.francais;

/**
 * State shared by the list screens: the decode key used when their rows are drawn, and the
 * counters each screen resets when it opens.
 */
public class ListState {
    public static String textKey = "DEFAULT";
    public static int counter;
    public static int y;
    public static int screenState;
    public static int selectedIndex;
    public static int screenMode;
}
