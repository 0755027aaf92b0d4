package actions;

/**
 * Dialog ids for Activity.showDialog. The LAN connection dialogs lead to one another: a back or
 * next step names the dialog it opens.
 */
public final class ActionIds {

    public static final int CONNECTIVITY = 1;
    public static final int SERVER_CHOICE = 2;
    public static final int BLUETOOTH = 3;
    public static final int WIFI_CLIENT = 4;
    public static final int ROOM_SELECT_DIALOG = 5;

    /**
     * Each alias equals the dialog it opens, so a step and its target always resolve to the same
     * id; renumbering a base id moves its aliases with it.
     */
    public static final int WIFI = SERVER_CHOICE;
    public static final int BACK = CONNECTIVITY;
    public static final int SERVER_CHOICE_BACK = CONNECTIVITY;
    public static final int ROOM_SELECT = ROOM_SELECT_DIALOG;
    public static final int ROOM_SELECT_BACK = SERVER_CHOICE;
    public static final int MANUAL_IP = WIFI_CLIENT;

    /** Dialogs of the game screens, beside their medals (8) and stopped-by (10) dialogs. */
    public static final int ROUND_DIALOG = 9;
    /**
     * Kept apart from 8, 9 and 10 so showDialog tells these dialogs apart.
     */
    public static final int DIALOG_PROGRESS = 12;

    private ActionIds() {
    }
}
