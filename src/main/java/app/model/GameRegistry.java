/*
 * Keeps games in two maps, one for games with a server id and one for games known only by local
 * id. addGame moves a game into the server map once it has a server id and drops its local entry.
 * It also carries over the notified flag from the server entry it replaces.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class GameRegistry implements Serializable {

	protected Map<Long,Game> byServerId;
	
	protected Map<Long,Game> byLocalId;
	
	public GameRegistry() {
		this.byServerId = new HashMap<Long,Game>();
		this.byLocalId = new HashMap<Long,Game>();
	}
	
	public Game getByServerId(long id) {
		return this.byServerId.get(id);
	}

	public Collection<Game> getLocalGames() {
		return this.byLocalId.values();
	}
	
	public Game getByLocalId(long localId) {
		return this.byLocalId.get(localId);
	}

	/**
	 * Removes server-keyed games whose connection id equals type. They are collected first so the
	 * map is not changed while it is iterated.
	 */
	public void removeGamesByConnection(int type) {
		List<Game> remove = new ArrayList<Game>();
		for (Game game : byServerId.values()) {
			if (game.getServerId() != null && game.getConnection().getId() == type) {
				remove.add(game);
			}
		}
		
		for (Game game : remove) {
			byServerId.remove(game.getServerId());
		}
	}
	
	public void removeGamesOutsideLobby() {
		List<Game> remove = new ArrayList<Game>();
		for (Game game : byServerId.values()) {
			// Keeps only games whose connection id is 5.
			if (game.getServerId() != null && game.getConnection().getId() != 5) {
				remove.add(game);
			}
		}
		
		for (Game game : remove) {
			byServerId.remove(game.getServerId());
		}
	}
	
	public void addGame(Game game) {
		if (game.getServerId() != null) {		
			if (byServerId.get(game.getServerId()) != null) {
				if (byServerId.get(game.getServerId()).isNotified()) { // que sea una actualizacion
					game.setNotified(true);
				}
			}
			
			byServerId.put(game.getServerId(), game);
			
			// The local entry is removed by this game's own local id, so a local copy with a
			// different local id stays.
			if (byLocalId.get(game.getLocalId()) != null) {	
				byLocalId.remove(game.getLocalId());
			}
		} else {
			byLocalId.put(game.getLocalId(), game);	
		}
	}
	
	public Collection<Game> getAllGames() {
		// The HashSet merges the maps through Game.equals, so a game in both maps appears once.
		Collection<Game> games = new HashSet<Game>();
		games.addAll(byLocalId.values());
		games.addAll(byServerId.values());
		
		return games;
	}

}
