package server;

import com.lannenia.valdelia.live.model.liveLobby.InfoSala;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One live room server in the public lobby (getOnlinePublicData): its name, which is the name of
 * its entry in the room server list (LiveService.connectToRoom), and the rooms it holds.
 */
public class ServerInfo implements Serializable {

    /**
     * A name, not a network address; it must match its entry in the room server list.
     */
    public String address;

    public List<InfoSala> salas = new ArrayList<>();
}
