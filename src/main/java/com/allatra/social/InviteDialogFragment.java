package com.allatra.social;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allatra.gameengine.R;
import com.google.android.gms.games.multiplayer.Invitation;

import java.text.DateFormat;
import java.util.Date;

/**
 * Shows a received invitation: who invites, to how many players and when. Join accepts it and
 * Decline declines it through SocialServices; either closes the dialog.
 */
public class InviteDialogFragment extends DialogFragment {

	Invitation mInvite;
	SocialServices mSocialServices;

	public static InviteDialogFragment newInstance(Invitation invite, SocialServices socialServices) {
		InviteDialogFragment f = new InviteDialogFragment();
		f.mInvite = invite;
		f.mSocialServices = socialServices;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The invitation and the services are not parcelable, so the fragment keeps them across a
		// rotation instead of being rebuilt without them.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.invite_dialog_fragment, container, false);
		getDialog().setTitle("Game Invitation");

		((TextView) view.findViewById(R.id.inviteText)).setText(
				mInvite.getInviter().getDisplayName() + " invites you to a game.");
		// The participants include the inviter.
		((TextView) view.findViewById(R.id.invite_numplayers)).setText(
				"Players: " + mInvite.getParticipants().size());
		((TextView) view.findViewById(R.id.invite_date)).setText(
				"Sent " + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
						.format(new Date(mInvite.getCreationTimestamp())));

		view.findViewById(R.id.joined).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mSocialServices.acceptInvitation(mInvite);
				dismiss();
			}
		});
		view.findViewById(R.id.declineButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mSocialServices.declineInvitation(mInvite);
				dismiss();
			}
		});
		return view;
	}
}
