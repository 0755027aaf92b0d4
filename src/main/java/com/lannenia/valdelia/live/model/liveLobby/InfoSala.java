/*
 * Room summary read from JSON under short keys. It holds the language, the official flag, round
 * progress, capacity, state, the player list and the server that hosts the room. Identity is the
 * numeric id alone: equals compares only id, and hashCode folds it into an int. A copy of a room
 * received again with changed fields still matches the earlier copy.
 */
package com.lannenia.valdelia.live.model.liveLobby;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import server.ServerInfo;

public class InfoSala implements Serializable
{
    @SerializedName("l")
    public int idiomaId;
    @SerializedName("o")
    public int isOficial;
    @SerializedName("r")
    public int ronda;
    @SerializedName("mr")
    public int maxRondas;
    @SerializedName("m")
    public int max;
    @SerializedName("e")
    public int estado;
    @SerializedName("i")
    public long id;
    /**
     * Starts as an empty list, so a payload without "j" does not leave it null, since Gson runs
     * the field initializer through the implicit no-arg constructor. setJugadores stores the
     * caller's list itself and does not copy it.
     */
    @SerializedName("j")
    public List<InfoJugador> jugadores=new ArrayList<>();
    @SerializedName("is")
    public ServerInfo infoServer;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InfoSala infoSala = (InfoSala) o;
        return id == infoSala.id;
    }

    public int getEstado() {
        return estado;
    }

    public long getId() {
        return id;
    }

    public int getIdiomaId() {
        return idiomaId;
    }

    public ServerInfo getInfoServer() {
        return infoServer;
    }

    public int getIsOficial() {
        return isOficial;
    }

    public List<InfoJugador> getJugadores() {
        return jugadores;
    }

    public int getMax() {
        return max;
    }

    public int getMaxRondas() {
        return maxRondas;
    }

    public int getRonda() {
        return ronda;
    }

    @Override
    public int hashCode() {
        // Reduces the long id modulo Integer.MAX_VALUE so it fits in an int. For example, id
        // 2147483649 gives 2, and a negative id gives a negative or zero hash. Equal ids always
        // produce equal hashes, which keeps this consistent with equals.
        return(int) (id % Integer.MAX_VALUE);
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIdiomaId(int idiomaId) {
        this.idiomaId = idiomaId;
    }

    public void setInfoServer(ServerInfo infoServer) {
        this.infoServer = infoServer;
    }

    public void setIsOficial(int isOficial) {
        this.isOficial = isOficial;
    }

    public void setJugadores(List<InfoJugador> jugadores) {
        this.jugadores = jugadores;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setMaxRondas(int maxRondas) {
        this.maxRondas = maxRondas;
    }

    public void setRonda(int ronda) {
        this.ronda = ronda;
    }
}
