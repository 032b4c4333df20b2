/*
 * Mirrors the server's user record as Gson fills it: identity, profile, role, moderation state,
 * presence and settings. The role and guest checks derive from the rol and nickname strings.
 * equals and hashCode compare every field, so two snapshots of one user differ as soon as any
 * value changes.
 */
package com.dorvenor.chatvideo.model;

import java.util.Date;
import java.util.Objects;

/**
 * A user as the server sends it (Gson, field names are the JSON keys).
 */
public class Usuario {
    private String id;
    private String AAID;
    // Registered names begin with "@", guests with "guest".
    private String nickname;
    private String picURL;
    // ISO-3166 alpha-2 code.
    private String country;
    private int likes;
    // "#RRGGBB"
    private String colorMessage;
    // "user", "mod" or "admin"
    private String rol;
    private boolean verificado;
    private boolean silenciado;
    private Date silencedUntil;
    private boolean baneado;
    private boolean reportado;
    private int reportCount;
    private boolean live;
    private boolean online;
    // Whether the user takes video calls (MainActivity.callUser); on unless the server says otherwise.
    private boolean allowCalls = true;
    // Profile settings (PerfilActivity): private messages allowed, total seconds live.
    private boolean allowPM;
    private long liveTime;

    public Usuario() {
    }

    public String getId() {
        return id;
    }

    public String getAAID() {
        return AAID;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPicURL() {
        return picURL;
    }

    public String getCountry() {
        return country;
    }

    public int getLikes() {
        return likes;
    }

    public String getColorMessage() {
        return colorMessage;
    }

    public String getRol() {
        return rol;
    }

    /**
     * The constant comes first, so a null rol gives false rather than an exception; a user whose
     * rol is admin is not reported as mod.
     */
    public boolean isMod() {
        return "mod".equals(rol);
    }

    public boolean isAdmin() {
        return "admin".equals(rol);
    }

    public boolean isVerificado() {
        return verificado;
    }

    public boolean isSilenciado() {
        return silenciado;
    }

    public Date getSilencedUntil() {
        return silencedUntil;
    }

    public boolean isBaneado() {
        return baneado;
    }

    public boolean isReportado() {
        return reportado;
    }

    public int getReportCount() {
        return reportCount;
    }

    public boolean isLive() {
        return live;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isAllowCalls() {
        return allowCalls;
    }

    public boolean isAllowPM() {
        return allowPM;
    }

    public long getLiveTime() {
        return liveTime;
    }

    // A guest is a user whose nickname was given by the server, "guest...".
    public boolean isGuest() {
        // A null nickname is not a guest. For example, guest123 is a guest and @guest123 is not,
        // since only the start of the nickname is checked.
        return nickname != null && nickname.startsWith("guest");
    }

    /**
     * Compares every field, identity included, so a change in any one, such as likes going from 10
     * to 11, makes two copies of the same user unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Usuario usuario = (Usuario) o;
        return likes == usuario.likes && verificado == usuario.verificado && silenciado == usuario.silenciado
                && baneado == usuario.baneado && reportado == usuario.reportado
                && reportCount == usuario.reportCount && live == usuario.live && online == usuario.online
                && allowCalls == usuario.allowCalls && allowPM == usuario.allowPM && liveTime == usuario.liveTime
                && Objects.equals(id, usuario.id) && Objects.equals(AAID, usuario.AAID)
                && Objects.equals(nickname, usuario.nickname) && Objects.equals(picURL, usuario.picURL)
                && Objects.equals(country, usuario.country) && Objects.equals(colorMessage, usuario.colorMessage)
                && Objects.equals(rol, usuario.rol) && Objects.equals(silencedUntil, usuario.silencedUntil);
    }

    /**
     * Hashes exactly the fields that equals compares, so equal users always get equal hashes in
     * sets and maps.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, AAID, nickname, picURL, country, likes, colorMessage, rol, verificado, silenciado,
                silencedUntil, baneado, reportado, reportCount, live, online, allowCalls, allowPM, liveTime);
    }
}
