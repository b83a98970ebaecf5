/*
 * Builds in code a dialog with a text field above a list. Each edit filters the adapter supplied
 * by the subclass's createAdapter, and tapping a row hands that item to the registered listener
 * and closes the dialog. The adapter must implement Filterable, since it is cast to it. A null
 * filter is applied at once so the list fills before any typing. The arguments may carry a hint
 * for the field.
 */
package com.renrero.next.fragments;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.vk.core.fragments.BaseFragment2;
import com.vk.core.util.Screen;

public abstract class SearchDialogFragment<T> extends BaseFragment2{

	private ItemPickedListener<T> listener;
	private ListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// getDialog() is null when the fragment is shown embedded, so window settings apply only
		// in dialog mode. Resize mode keeps the list above the keyboard, and the window sits at
		// the top.
		if(getDialog()!=null){
			getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			getDialog().getWindow().setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		}

		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);

		EditText edittext=new EditText(getActivity());
		edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		if(getArguments()!=null && getArguments().containsKey("hint"))
			edittext.setHint(getArguments().getString("hint"));
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin=Screen.dp(10.0F);
		params.rightMargin=margin;
		params.leftMargin=margin;
		params.bottomMargin=margin;
		params.topMargin=margin;
		layout.addView(edittext, params);

		ListView listView = new ListView(getActivity());
		// Below API 14 the list gets an explicit white background and cache colour hint.
		if (Build.VERSION.SDK_INT < 14) {
			listView.setBackgroundColor(0xffffffff);
			listView.setCacheColorHint(0xffffffff);
		}
		layout.addView(listView);

		// A new adapter is made each time the view is created; the field keeps the latest one for
		// the filter and click callbacks.
		adapter=createAdapter();
		listView.setAdapter(adapter);

		edittext.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				((Filterable)adapter).getFilter().filter(s);
			}
		});
		((Filterable)adapter).getFilter().filter(null);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				// Unchecked cast: the adapter's items must be of type T.
				T city=(T)adapter.getItem(pos);
				if (listener != null) {
					listener.onItemPicked(city);
				}
				// The dialog closes even when no listener is set.
				SearchDialogFragment.this.dismiss();
			}
		});

		return layout;
	}

	public abstract ListAdapter createAdapter();

	/**
	 * The click handler reads this field at tap time, so it may be set before or after the view
	 * exists.
	 */
	public final void setListener(SearchDialogFragment.ItemPickedListener<T> listener) {
		this.listener = listener;
	}

	public interface ItemPickedListener<T> {
		void onItemPicked(T item);
	}

}
