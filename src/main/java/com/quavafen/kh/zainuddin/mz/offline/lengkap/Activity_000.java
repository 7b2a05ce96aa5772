/*
 * Launcher screen that shows each class name in R.array.activity_000_classes as one row of a
 * one-column list and opens the screen the user taps. onCreate reads the array once. The adapter
 * uses that same array for the row count and for each row's ComponentName. Each row's label comes
 * from ActivityKeys.getSourceName by position, which falls back to the raw class name when the
 * manifest has no such activity.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/*
	Activity pelancar: senarai skrin dalam R.array.activity_000_classes, buka skrin yang dipilih
 */
public class Activity_000 extends AppCompatActivity {

	@Override
	protected void onCreate (final Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		setContentView (R.layout.activity_000);

		// Read once and captured by the adapter, so the list does not change while this screen
		// lives.
		final String[] classNames = getResources().getStringArray (R.array.activity_000_classes);
		final RecyclerView recyclerView = (RecyclerView) findViewById (R.id.recycler);
		recyclerView.setLayoutManager (new ColumnGridLayoutManager (this, 1));
		recyclerView.setAdapter (new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder (final ViewGroup parent, final int viewType) {
				// ViewHolder is abstract, so an empty anonymous subclass wraps the inflated row.
				// onBindViewHolder casts itemView to TextView, so the row layout's root must be a
				// TextView.
				return new RecyclerView.ViewHolder (LayoutInflater.from (parent.getContext())
					.inflate (R.layout.activity_000_item, parent, false)) {};
			}

			@Override
			public void onBindViewHolder (final RecyclerView.ViewHolder holder, final int position) {
				// The adapter position doubles as the source id, so one index picks both the class
				// opened here and the label set below.
				final ComponentName component = new ComponentName (Activity_000.this, classNames[position]);
				((TextView) holder.itemView).setText (ActivityKeys.getSourceName (Activity_000.this, position));
				holder.itemView.setOnClickListener (new View.OnClickListener() {
					@Override
					public void onClick (final View view) {
						// Explicit intent naming the listed class. A class that is not declared in
						// the manifest makes startActivity throw.
						startActivity (new Intent().setComponent (component));
					}
				});
			}

			@Override
			public int getItemCount() {
				return classNames.length;
			}
		});
	} //end onCreate
} //end Activity_000
