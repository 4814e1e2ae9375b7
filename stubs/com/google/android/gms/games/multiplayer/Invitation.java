// Stand-in for Google Play games' com.google.android.gms.games.multiplayer.Invitation: who invites,
// when (epoch ms), to which game variant and with which participants (inviter included).
package com.google.android.gms.games.multiplayer;

import java.util.ArrayList;

/**
 * Unlike the library, where Invitation is an interface that the service fills in, this stub is a
 * plain class built through its public constructor.
 */
public class Invitation {

    private final String invitationId;
    private final Participant inviter;
    private final long creationTimestamp;
    private final int variant;
    private final ArrayList<Participant> participants;

    public Invitation(String invitationId, Participant inviter, long creationTimestamp, int variant,
                      ArrayList<Participant> participants) {
        this.invitationId = invitationId;
        this.inviter = inviter;
        this.creationTimestamp = creationTimestamp;
        this.variant = variant;
        this.participants = participants;
    }

    public String getInvitationId() {
        return invitationId;
    }

    public Participant getInviter() {
        return inviter;
    }

    public long getCreationTimestamp() {
        return creationTimestamp;
    }

    public int getVariant() {
        return variant;
    }

    public ArrayList<Participant> getParticipants() {
        return participants;
    }
}
