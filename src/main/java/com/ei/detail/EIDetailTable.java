/*
 * Renders string table data under an optional title, with a subclass supplying headers and rows
 * through getTableHeaders and getTableRows. inflateAndFillView inflates the table shell and fills
 * its content holder once, or, in iterable mode, repeatedly until either getter returns null. The
 * header layout type decides which helper draws the headers. A TableRow header layout becomes a
 * column header row drawn by displayRows, and any other ViewGroup becomes stacked title and
 * subtitle lines drawn by displayHeaders. When the table is expandable, tapping the title toggles
 * the content holder's visibility.
 */
package com.ei.detail;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.ei.R;

import java.util.ArrayList;

public abstract class EIDetailTable extends EIDetailElement {
	protected View.OnClickListener onClickListener;
	
	protected ViewGroup tableContentHolderVG;
	
	protected String title;
	
	protected TextView titleTV;
	
	protected View inflatedView;
	
	/**
	 * These flags are boxed Booleans that are unboxed in inflateAndFillView and the click handler,
	 * so they must not be null.
	 */
	protected Boolean isExpendable;
	
	protected Boolean isExpended;
	
	/**
	 * Layout id 0 is passed up because this class inflates from getTableLayoutId instead. The
	 * table is not expandable and is shown expanded.
	 */
	public EIDetailTable(String title) {
		super(null, null, 0);
		this.title = title;
		this.isExpendable = false;
		this.isExpended = true;
	}

	public EIDetailTable(String title, Boolean isExpendable, Boolean isExpended) {
		super(null, null, 0);
		this.title = title;
		this.isExpendable = isExpendable;
		this.isExpended = isExpended;
	}
	
	/**
	 * A subclass returning true must make getTableHeaders or getTableRows eventually return null,
	 * because inflateAndFillView calls both in a loop until one does.
	 */
	public boolean isIterable() {
		return false;
	};

	@Override
	public View inflateAndFillView(LayoutInflater inflater, ViewGroup rootVG) {
		inflatedView = inflater.inflate(getTableLayoutId(), rootVG, false);
		titleTV = (TextView) inflatedView.findViewById(R.id.table_title_TV);
		// With a null title, the title view keeps the visibility set by its layout.
		if(title != null) {
			titleTV.setVisibility(View.VISIBLE);
			titleTV.setText(title);
		}
		tableContentHolderVG = (ViewGroup) inflatedView.findViewById(R.id.table_content_holder_VG);
		
		String[] headers = getTableHeaders();
		ArrayList<String[]> rows = getTableRows();
		if(isIterable()) {
			// Each pass appends another header and row block to the same holder. For example,
			// three non-null pairs followed by a null give three stacked sub-tables.
			while(headers != null && rows != null) {
				displayHeaders(inflater, tableContentHolderVG, headers);
				displayRows(inflater, tableContentHolderVG, rows, headers);

				headers = getTableHeaders();
				rows = getTableRows();
			}
		} else {
			// Single pass. Null headers skip displayHeaders, and null rows only skip the body.
			displayHeaders(inflater, tableContentHolderVG, headers);
			displayRows(inflater, tableContentHolderVG, rows, headers);
		}
		
		if(isExpendable) {
			titleTV.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					isExpended = !isExpended;
					onExpandStateChanged(isExpended, false);
				}
			});
		}
		
		// Applies the initial state once with onSetUp true, so overrides can tell set-up apart
		// from a user tap. Non-expandable tables keep the visibility their layout defines.
		if(isExpendable) {
			onExpandStateChanged(isExpended, true);
		}
		if(onInflateListener != null) onInflateListener.onElementInflated(this, inflatedView);
		return inflatedView;
	}
	
	/**
	 * This hook can be overridden. The base version ignores onSetUp and only shows or hides the
	 * content holder.
	 */
	public void onExpandStateChanged(boolean isExpanded, boolean onSetUp) {
		if(isExpanded) {
			tableContentHolderVG.setVisibility(View.VISIBLE);
		} else {
			tableContentHolderVG.setVisibility(View.GONE);
		}
	}

	private void displayRows(LayoutInflater inflater, ViewGroup holderVG, ArrayList<String[]> rows, String[] headers) {
		// Zero width with weight 1 shares the row width equally among cells, so three columns each
		// get a third.
		TableRow.LayoutParams layoutParamsForFirstItem = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1);
		TableRow.LayoutParams layoutParamsForOtherItems = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1);
		
		// We create the header part of the table
		ViewGroup
			vg = (ViewGroup) inflater.inflate(getHeaderRowLayoutId(), holderVG, false);
		ViewGroup tableRowVG = vg;
		TextView tv;
		// Only a TableRow header layout draws its headers here, as a column row. displayHeaders
		// handles every other layout, so the two helpers never both draw the headers.
		if(vg instanceof TableRow) {
			for(String header: headers) {
				tv = (TextView) inflater.inflate(getHeaderItemLayoutId(), tableRowVG, false);
				tv.setText(header);
				// The first column is found by reference equality with headers[0] and is
				// left-aligned; the other columns are right-aligned.
				if(header == headers[0]) {
					tv.setGravity(Gravity.LEFT);
					tableRowVG.addView(tv, layoutParamsForFirstItem);
				} else {
					tv.setGravity(Gravity.RIGHT);
					tableRowVG.addView(tv, layoutParamsForOtherItems);
				}
			}
			
			holderVG.addView(tableRowVG, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
		}
		
		if(rows != null) {
			for(String[] row: rows) {
				// Null rows are skipped. A row may have any length, and its cells map to columns
				// by position.
				if(row != null) {
					// We create row to contains items
					vg = (ViewGroup) inflater.inflate(getRowLayoutId(), holderVG, false);
					tableRowVG = vg;
					for(String item: row) {
						tv = (TextView) inflater.inflate(getItemLayoutId(), tableRowVG, false);
						tv.setText(item);
						if(item == row[0]) {
							tv.setGravity(Gravity.LEFT);
							tableRowVG.addView(tv, layoutParamsForFirstItem);
						} else {
							tv.setGravity(Gravity.RIGHT);
							tableRowVG.addView(tv, layoutParamsForOtherItems);
						}
					}
					holderVG.addView(tableRowVG, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
				}
			}
		}
	}
	
	/**
	 * Draws the headers as a vertical stack inside a non-TableRow header layout, with headers[0]
	 * first and the later entries below it.
	 */
	private void displayHeaders(LayoutInflater inflater, ViewGroup holderVG, String[] headers) {
		// We create the header part of the table
		if(headers != null) {
			ViewGroup vg = (ViewGroup) inflater.inflate(getHeaderRowLayoutId(), holderVG, false);
			ViewGroup tableRowVG = vg;
			TextView tv;
			if(vg instanceof TableRow == false) {
				for(String header: headers) {
					tv = (TextView) inflater.inflate(getHeaderItemLayoutId(), tableRowVG, false);
					tv.setText(header);
					// With a subtitle style, each later entry takes that style and loses its top
					// margin and padding. Otherwise, and always for headers[0], an entry in a
					// multi-entry header loses its bottom margin and padding instead, which pulls
					// the stacked lines together.
					if(header != headers[0] && getHeaderSubtitleStyle() != null) {
						tv.setTextAppearance(tv.getContext(), getHeaderSubtitleStyle());
						ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) tv.getLayoutParams();
						mlp.topMargin = 0;
						tv.setPadding(tv.getPaddingLeft(),
								0,
								tv.getPaddingRight(),
								tv.getPaddingBottom());
						tv.setLayoutParams(mlp);
					} else if (headers.length > 1 && tv.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
						ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) tv.getLayoutParams();
						mlp.bottomMargin = 0;
						tv.setPadding(tv.getPaddingLeft(),
								tv.getPaddingTop(),
								tv.getPaddingRight(),
								0);
						tv.setLayoutParams(mlp);
					}
					tableRowVG.addView(tv, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
				}
				
				holderVG.addView(tableRowVG, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
			}
		}
	}

	public abstract String[] getTableHeaders();

	public abstract ArrayList<String[]> getTableRows();

	/**
	 * These layout getters can be overridden. The table layout needs ids table_title_TV and
	 * table_content_holder_VG, and both item layouts must inflate to a TextView.
	 */
	public int getTableLayoutId() {
		return R.layout.lisa_table_layout;
	}
	
	public int getRowLayoutId() {
		return R.layout.lisa_table_row_layout;
	}
	
	public int getItemLayoutId() {
		return R.layout.lisa_table_item_layout;
	}
	
	public int getHeaderRowLayoutId() {
		return R.layout.lisa_table_header_row_layout;
	}
	
	public int getHeaderItemLayoutId() {
		return R.layout.lisa_table_header_item_layout;
	}

	@Override
	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	/**
	 * Null by default, which leaves subtitles with the header item layout's look. Return a style
	 * resource to restyle them.
	 */
	public Integer getHeaderSubtitleStyle() {
		return null;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	@Override
	public View getInflatedView() {
		return inflatedView;
	}
}
