package game.lan;

import app.game.PlayerProfile;

/**
 * The player on this device: the name and photo shown to others, the id the game host or live
 * server gave it, and the address of the LAN host to join.
 */
public class ActivePlayer {

    /**
     * App-private text file of the LAN game's categories, one per line.
     */
    public static final String CATEGORIES_FILE = "categorias.txt";

    private static ActivePlayer instance;

    private String name;
    private String photo;
    private String id;
    private String host;
    private PlayerProfile profile;
    private boolean pendingLogin;

    /**
     * Created on first call and then shared for the rest of the process.
     */
    public static ActivePlayer getInstance() {
        if (instance == null) {
            instance = new ActivePlayer();
        }
        return instance;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The id as the live room's number for this player; null while none is numeric.
     */
    public Integer getPlayerId() {
        // Integer.valueOf throws NumberFormatException on null as well as on bad text, so both
        // cases return null.
        try {
            return Integer.valueOf(id);
        } catch (NumberFormatException e) {
            // For example, "42" gives 42, while "abc" or a number above Integer.MAX_VALUE gives
            // null.
            return null;
        }
    }

    /**
     * Address of the LAN host the Wi-Fi client connects to.
     */
    public String getHost() {
        return host;
    }

    /**
     * This sets the same field that getHost returns.
     */
    public void setServerAddress(String host) {
        this.host = host;
    }

    public PlayerProfile getProfile() {
        return profile;
    }

    public void setProfile(PlayerProfile profile) {
        this.profile = profile;
    }

    /**
     * Set while a menu action waits for the player to give a name.
     */
    public boolean isPendingLogin() {
        return pendingLogin;
    }

    public void setPendingLogin(boolean pendingLogin) {
        this.pendingLogin = pendingLogin;
    }
}
