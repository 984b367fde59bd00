/*
 * Shows invitations in a RecyclerView with photo, name, gender and main diagnosis, plus a delete
 * icon and click callbacks. The source InviteProfile list is kept as given. makeDisplayList copies
 * the entries matching a name filter into displayList as PatientListItem objects, and binding and
 * the item count read only that list. Filtering through getFilter rebuilds it and refreshes the
 * whole view. Photos not held locally are fetched through AfPatientsAdapter, and each subscription
 * is added to the caller's CompositeDisposable so the caller can dispose them.
 */
package com.obvetix.catchme.catchme_common.request_management;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.io.BitmapsManager;
import com.brimemex.utility.utils.views.CustomImageViewCircularShape;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.af_patients.AfPatientsAdapter;
import com.obvetix.catchme.catchme_common.af_patients.PatientListItem;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

/**
 * Recycler view adapter listing patient invitations, filterable by name.
 */
public class PatientInvitationsAdapter extends RecyclerView.Adapter<PatientInvitationsAdapter.ViewHolder> implements Filterable
{
	/**
	 * Only VIEW_TYPE_FACE is stored on display items. onCreateViewHolder ignores viewType and
	 * always inflates the same layout.
	 */
	public static final int VIEW_TYPE_SIMPLE = 1, VIEW_TYPE_FACE = 2;

	private Context context;
	private ArrayList<InviteProfile> list;
	private ArrayList<PatientListItem> displayList;
	private LayoutInflater inflater;
	private CompositeDisposable compositeDisposable;

	private Callback<Void, PatientListItem> onPatientItemClick, invitationDeleteListener;
	
	public PatientInvitationsAdapter(Context ctx, ArrayList<InviteProfile> list, CompositeDisposable compositeDisposable)
	{
		super();
		context = ctx;
		this.list = list;
		displayList = new ArrayList<>();
		inflater = LayoutInflater.from(context);
		// An empty filter fills displayList with every invitation, since every string contains the
		// empty string.
		makeDisplayList("");

		this.compositeDisposable = compositeDisposable;
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return new ViewHolder(inflater.inflate(R.layout.fragment_top_general_view, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position)
	{
		// The click handlers below capture this item, so a recycled holder reports the item it
		// currently shows.
		final PatientListItem item = displayList.get(position);

		holder.textViewName.setText(item.firstName + ", " + item.lastName);
		holder.textViewGender.setText(item.gender);
		// Both null and the text "null" are shown as an empty diagnosis.
		if(item.mainDiagnosis != null && !item.mainDiagnosis.equals("null"))
		{
			holder.textViewMainDiagnosis.setText(item.mainDiagnosis);
		}
		else
		{
			holder.textViewMainDiagnosis.setText("");
		}

		// The share-info image slot is reused here as the delete icon.
		holder.imgUpload.setImageResource(R.mipmap.note_delete);
		holder.imgUpload.setVisibility(View.VISIBLE);

		// onPatientItemClick must be set before a row is tapped, because it is called without a
		// null check.
		holder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				onPatientItemClick.callback(item);
			}
		});

		// The delete listener is attached at bind time, so setting it later only affects rows
		// bound afterwards.
		if (invitationDeleteListener != null)
		{
			holder.imgUpload.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					invitationDeleteListener.callback(item);
				}
			});
		}

		// Photo data longer than 10 bytes is decoded directly. Shorter or absent data starts a
		// fetch by email address, and that subscription goes into the shared CompositeDisposable.
		if(item.photo != null && item.photo.length > 10)
		{
			holder.imgPhoto.setImageBitmap(BitmapsManager.getImage(item.photo));
		}
		else
		{
			compositeDisposable.add(AfPatientsAdapter.fetchPatientsPhoto(item.emailAddress, holder.imgPhoto, context));
		}
	}

	@Override
	public int getItemCount()
	{
		return displayList.size();
	}
	
	public static class ViewHolder extends RecyclerView.ViewHolder
	{
		CustomImageViewCircularShape imgPhoto;
		TextView textViewName, textViewGender, textViewMainDiagnosis;
		ImageView imgUpload;
		
		public ViewHolder(View itemView)
		{
			super(itemView);

			imgPhoto = itemView.findViewById(R.id.imgPatientPhoto);
			textViewName = itemView.findViewById(R.id.textViewName);
			textViewGender = itemView.findViewById(R.id.textViewGender);
			textViewMainDiagnosis = itemView.findViewById(R.id.textViewMainDianosis);
			imgUpload = itemView.findViewById(R.id.imgShareInfo);
		}
	}

	@Override
	public Filter getFilter()
	{
		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint)
			{
				// Filter calls this on a worker thread and publishResults on the main thread. The
				// list is rebuilt and the adapter is notified there.
				return null;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results)
			{
				makeDisplayList(constraint.toString());
				notifyDataSetChanged();
			}
		};
	}

	/**
	 * Clears and refills displayList without notifying the adapter; publishResults calls
	 * notifyDataSetChanged afterwards.
	 */
	public void makeDisplayList(String filter)
	{
		displayList.clear();
		// Matching is a case-insensitive substring test on first or last name. For example, filter
		// "An" becomes "an" and keeps both Anna Smith and Tom Brandt.
		filter = filter.toLowerCase();

		for (InviteProfile invite: list)
		{
			if (invite.firstName.toLowerCase().contains(filter) ||
					invite.lastName.toLowerCase().contains(filter))
			{
				displayList.add(new PatientListItem(invite.emailAddress, invite.firstName, invite.lastName, invite.gender,
						invite.mainDiagnosis, null, VIEW_TYPE_FACE, "", invite.accessLevel, true));
			}
		}
	}

	public Callback<Void, PatientListItem> getOnPatientItemClick()
	{
		return onPatientItemClick;
	}

	public void setOnPatientItemClick(Callback<Void, PatientListItem> onPatientItemClick)
	{
		this.onPatientItemClick = onPatientItemClick;
	}

	public Callback<Void, PatientListItem> getInvitationDeleteListener()
	{
		return invitationDeleteListener;
	}

	public void setInvitationDeleteListener(Callback<Void, PatientListItem> invitationDeleteListener)
	{
		this.invitationDeleteListener = invitationDeleteListener;
	}
}
