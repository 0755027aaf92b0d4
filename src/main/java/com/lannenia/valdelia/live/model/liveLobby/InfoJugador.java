/*
 * Player entry read from JSON by Gson under one-letter keys. Equality and hashing use only the id,
 * so two entries with the same id but a different name or photo count as equal in sets and maps.
 */
package com.lannenia.valdelia.live.model.liveLobby;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import players.Favorite;

public class InfoJugador implements Serializable , Favorite {
    @SerializedName("n")
    public  String nombre;
    @SerializedName("f")
    public String foto;
    @SerializedName("i")
    public  Integer id;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InfoJugador that = (InfoJugador) o;
        return id.equals(that.id);
    }

    public  String getNombre() {
        return nombre;
    }


    public  String getFoto() {
        return foto;
    }

    public  Integer getId() {
        return id;
    }

    /**
     * Always returns null, because no country is carried in this object.
     */
    @Override
    public String getCountryCode() {
        return null;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
