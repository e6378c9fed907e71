// Stand-in for Play Games' Player: the signed-in player of the sign-in stand-in.
package com.google.android.gms.games;

public class Player {
    public String getDisplayName() {
        return "Player";
    }

    public String getIconImageUrl() {
        return null;
    }
}
