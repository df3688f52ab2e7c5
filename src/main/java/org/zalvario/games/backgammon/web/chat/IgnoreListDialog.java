/*
 * Dialog for editing the ignore list. It loads the stored nicks, sorted, into rows shown by an
 * InteractiveArrayAdapter. Its add, remove and exit buttons change IgnoreList and that row list
 * together. Adding rejects an empty field, the current user's own name and names already stored.
 */
package org.zalvario.games.backgammon.web.chat;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.web.service.SessionService;

public class IgnoreListDialog extends DialogFragment {
	public static final String TAG = "IgnoreListDialog";
	InteractiveArrayAdapter adapter;

	/**
	 * Rows shared with the adapter. They must change together with IgnoreList and be followed by
	 * notifyDataSetChanged so the list on screen matches the store.
	 */
	final List<IgnorRow> rows = new ArrayList<IgnorRow>();
	EditText ed_add;
	View.OnClickListener onAdd = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			final String s = ed_add.getText().toString();
			if (s.length() == 0) {
				// do nothing
			} else {
				// Exact, case-sensitive comparison with the logged-in name; the warning toast is
				// centred.
				if (s.equals(SessionService.get().getCurrentUsername())) {
					Toast toast = Toast.makeText(getActivity(), R.string.web_chat_ignore_ignore_yourself, Toast.LENGTH_LONG);
		 			toast.setGravity(Gravity.CENTER, 0, 0);
		 			toast.show();
		 			return;
				}
				// The stored check ignores case, so "Bob" is refused when "bob" is already listed.
				if (IgnoreList.isNickOnIgnor(getActivity(), s)) {
					Toast.makeText(getActivity(), R.string.ignor_already_exists, Toast.LENGTH_LONG).show();
				} else {
					IgnoreList.addToIgnor(getActivity(), s);
					// Rows added here keep the typed case, whereas rows loaded from IgnoreList are
					// lowercase.
					rows.add(new IgnorRow(s, false));
					adapter.notifyDataSetChanged();
					ed_add.getText().clear();
				}
			}
		}
	};
	View.OnClickListener onRemove = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Deletes each row whose selected flag is set from both the store and the list. Walks
			// backward so removing a row does not shift the rows still to be checked.
			for (int i = rows.size() - 1; i >= 0; i--) {
				if (rows.get(i).selected) {
					IgnoreList.removeFromIgnor(getActivity(),
							rows.get(i).name);
					rows.remove(i);
				}
			}
			adapter.notifyDataSetChanged();
		}
	};

	View.OnClickListener onExit = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			IgnoreListDialog.this.dismiss();
		}
	};

	public IgnoreListDialog() {
	}
	
	public static IgnoreListDialog newInstance() {
		IgnoreListDialog f = new IgnoreListDialog();
        return f;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(true);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.ignor_dialog_layout, container,
				false);
		root.findViewById(R.id.bt_ignor_add).setOnClickListener(onAdd);
		root.findViewById(R.id.bt_ignor_del).setOnClickListener(onRemove);
		root.findViewById(R.id.bt_exit).setOnClickListener(onExit);
		// init runs before reading, since getIgnoreList returns an empty set while the database is
		// not open.
		IgnoreList.init(getActivity());
		List<String> nicks = new ArrayList<String>();

		nicks.addAll(IgnoreList.getIgnoreList(getActivity()));
		// The returned set has no order, so names are sorted alphabetically for display.
		Collections.sort(nicks);

		for (String name : nicks) {
			rows.add(new IgnorRow(name, false));
		}
		adapter = new InteractiveArrayAdapter(getActivity(), rows);
		((ListView) root.findViewById(R.id.list_ignor)).setAdapter(adapter);
		ed_add = (EditText) root.findViewById(R.id.ed_ignor_list);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		getDialog();
	}

	static public class IgnorRow {
		boolean selected;
		String name;

		public IgnorRow(String name, boolean selected) {
			this.selected = selected;
			this.name = name;
		}

		public boolean equals(IgnorRow obj) {
			return this.selected == obj.selected
					&& this.name.equals(obj.name);
		}

		@Override
		public int hashCode() {
			// Combines name and selected flag, so the same name hashes differently when selected
			// and when not.
			return 31 * name.hashCode() + (this.selected ? 0 : 1);
		}

	}

}
